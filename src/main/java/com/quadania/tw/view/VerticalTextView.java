/*
 * TextView that draws its single laid-out text rotated a quarter turn clockwise. Measuring runs
 * with the width and height specs swapped, so the text is laid out along the height. Drawing then
 * rotates that layout into place.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排文字：整行文字旋转 90 度显示（横屏拍照的水印）
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context) {
		super(context);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		// The layout draws straight from this paint, so the current text colour and state are
		// copied in by hand because super.onDraw is not called.
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		canvas.save();
		// Moving the origin to the right edge and then rotating 90 degrees clockwise makes the
		// text run top to bottom inside the view's bounds.
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
