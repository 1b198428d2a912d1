/*
 * Lets a ViewPager's touch paging be switched on and off; the flag is checked in both touch hooks
 * on every event.
 */
package com.fenvelin.cal.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class NoChangeViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoChangeViewPager(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, the && stops before the superclass sees the event, so no drag starts
        // and children keep the gesture.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
