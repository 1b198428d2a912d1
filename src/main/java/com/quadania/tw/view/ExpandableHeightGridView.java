/*
 * Grid that measures all of its rows and, unless told otherwise, stays out of focus so that a list
 * row containing it still receives clicks. With an invalid-position listener set, touches on empty
 * space are consumed. A release there is passed to the listener, and the listener's return value
 * becomes the result. setTWFocusable(false) lets all other touches fall through to the parent.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部行的 GridView；点在格子以外的空白处时交给 OnTouchInvalidPositionListener
 */
public class ExpandableHeightGridView extends GridView {

	/** 点在没有格子的位置 */
	public interface OnTouchInvalidPositionListener {
		/** 返回 true 表示已处理 */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener mOnTouchInvalidPositionListener;
	/** false 时不抢焦点也不处理触摸，触摸交给父视图（例如列表项的点击） */
	private boolean mTWFocusable = true;
	/** 默认不抢焦点：在列表项里时列表项照常收到点击，格子仍由自己处理 */
	{ setFocusable(false); }

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mOnTouchInvalidPositionListener = listener;
	}

	public void setTWFocusable(boolean focusable) {
		mTWFocusable = focusable;
		// Focusable and clickable change together with the flag, so turning it back on lets the
		// grid take focus and taps again.
		setFocusable(focusable);
		setClickable(focusable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnTouchInvalidPositionListener != null) {
			// Empty space is any point with no cell, such as the space after the last cell in a
			// partly filled row.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION) {
				// Only the release reaches the listener. Press and move on empty space are
				// consumed so that the release still arrives here.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					return mOnTouchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
				}
				return true;
			}
		}
		// Returning false on the press means the rest of this gesture is not sent here.
		if (!mTWFocusable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
