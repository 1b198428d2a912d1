/*
 * ViewPager whose touch handling catches IllegalArgumentException thrown by the base class during
 * multi-finger gestures, so the exception does not escape the pager.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager：吞掉多指缩放图片时 ViewPager 抛出的 IllegalArgumentException（pointerIndex out of range）
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// Reporting the event as not consumed ends this event's handling without a crash; the
			// pager simply ignores that one event.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}
}
