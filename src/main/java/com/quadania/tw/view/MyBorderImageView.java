/*
 * ImageView that draws a one-pixel light gray rectangle along its edges after the image itself.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带一像素浅灰边框的图片
 */
public class MyBorderImageView extends ImageView {

	private final Paint mBorderPaint = new Paint();

	public MyBorderImageView(Context context) {
		this(context, null);
	}

	public MyBorderImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(1);
		mBorderPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Right and bottom are width minus 1 and height minus 1, so in a 100 by 100 view the box
		// runs from 0 to 99 and its lines fall on the last pixel column and row.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mBorderPaint);
	}
}
