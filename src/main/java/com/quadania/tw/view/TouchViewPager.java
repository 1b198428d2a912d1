/*
 * A ViewPager that can block paging in two ways. setNoScroll(true) makes it ignore touches and
 * never intercept them. With touchable false, it swallows touches whose screen position lies
 * strictly inside a bound rectangle.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {

	private boolean touchable;
	private Rect mRect;
	/**
	 * Starts empty, and touchable starts false, so nothing is swallowed until setTouchBoundRect is
	 * called.
	 */
	private Rect mBoundRect = new Rect();
	private Boolean noScroll;

	public TouchViewPager(Context context) {
		super(context);
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setTouchBoundRect(Rect rect) {
		// Copies the values, so later edits to the caller's Rect have no effect; the Rect returned
		// by getTouchBoundRect is the live one.
		mBoundRect.set(rect);
	}

	public Rect getTouchBoundRect() {
		return mBoundRect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// an unset flag counts as scrolling allowed
		if (Boolean.TRUE.equals(noScroll)) {
			return false;
		}
		if (this.mRect == null) {
			this.mRect = new Rect();
			getGlobalVisibleRect(mRect);
		}

		if (!touchable) {
			// Raw coordinates are relative to the screen, so the bound rect must use screen
			// coordinates; points on its edges count as outside.
			float y = event.getRawY();
			float x = event.getRawX();
			if (y > mBoundRect.top && y < mBoundRect.bottom && x > mBoundRect.left && x < mBoundRect.right) {
				// Consumed here without reaching ViewPager, so no page drag starts inside the
				// rectangle.
				return true;
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (Boolean.TRUE.equals(noScroll)) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public Boolean getNoScroll() {
		return noScroll;
	}

	public void setNoScroll(Boolean noScroll) {
		this.noScroll = noScroll;
	}
}
