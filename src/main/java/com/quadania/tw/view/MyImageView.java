/*
 * ImageView that uses the width spec for both dimensions, so it comes out square when the parent
 * sets its width.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片：高度等于宽度（图片选择网格）
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 120 px wide cell in a grid becomes 120 by 120.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
