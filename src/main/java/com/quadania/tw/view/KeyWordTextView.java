/*
 * CustomTextView with only the one- and two-argument constructors; it adds no behavior of its own.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 搜索结果中的文字（名字、说明、消息），@标记换成名字
 */
public class KeyWordTextView extends CustomTextView {

	public KeyWordTextView(Context context) {
		super(context);
	}

	public KeyWordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
