/*
 * Vertical index bar that draws its labels in equal slots over its height and maps a touch's Y to
 * a slot. On a press, or a move into a new slot, it highlights that slot and reports its label. On
 * release or cancel it clears the highlight and reports the end. mSelectIndex is shared by drawing
 * and touch handling and is -1 when nothing is pressed.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：按住滑动时报告所在字母，抬起时报告结束
 */
public class SortIndexView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String str);

		void onTouchAssortUP();
	}

	/**
	 * Labels run top to bottom in this order, with 29 of them sharing the height.
	 */
	private static final String[] INDEX = { "↑", "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener mListener;
	private int mSelectIndex = -1;

	public SortIndexView(Context context) {
		this(context, null);
	}

	public SortIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each slot is the height divided by the label count, so 580 px gives 20 px slots.
		float itemHeight = getHeight() / (float) INDEX.length;
		for (int i = 0; i < INDEX.length; i++) {
			mPaint.setColor(i == mSelectIndex ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
			// The baseline sits three quarters of the way down each slot, so the text roughly
			// fills it.
			canvas.drawText(INDEX[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 580, Y 250 gives 250/580 × 29 = 12.5, truncated to 12, which is K.
		// Dragging past the ends gives slots out of range, which are ignored below.
		int index = (int) (event.getY() / getHeight() * INDEX.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reports only when the slot changes, so moving within one slot fires once.
			if (index >= 0 && index < INDEX.length && index != mSelectIndex) {
				mSelectIndex = index;
				if (mListener != null) {
					mListener.onTouchAssortListener(INDEX[index]);
				}
				invalidate();
			}
			// Returning true on the press keeps the move and release events coming.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Set back to -1 so that onDraw shows no highlight.
			mSelectIndex = -1;
			if (mListener != null) {
				mListener.onTouchAssortUP();
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
