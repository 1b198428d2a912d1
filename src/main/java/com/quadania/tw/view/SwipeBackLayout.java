/*
 * FrameLayout that wraps page content; content reports through the OnScrollViewLeftClick callback
 * whether it is scrolled to its far left edge.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 网页外层布局；网页告诉它当前是否滚在最左边（可右滑返回）
 */
public class SwipeBackLayout extends FrameLayout {

	public interface OnScrollViewLeftClick {
		/** 内容已滚到最左边 */
		boolean onScrollViewLeft();
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
