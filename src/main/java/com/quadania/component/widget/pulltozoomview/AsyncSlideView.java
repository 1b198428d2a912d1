/*
 * A LinearLayout that decides whether to take a touch gesture away from its children, using a
 * sliding view and a root view looked up by id among its own descendants. The sliding view's
 * height decides readiness. Where a move lands inside the root view then decides whether
 * interception starts. Nothing is intercepted unless isAsyncSlidingEnable returns true.
 */
package com.quadania.component.widget.pulltozoomview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 支持同步滑动的基类
 * 
 * 
 * 使用注意：子view必须先添加好，就是先调用addView方法
 * 
 * 
 */
public class AsyncSlideView extends LinearLayout implements IAsyncSlide {
	// 开启同步滑动的某些操作的开关
	private boolean mAsyncSlidingEnable = false;
	// 同步滑动判断标志
	private boolean mCanAsyncSliding;
	// 同步滑动高度
	private int mSlidingHeight;

	/**
	 * A move must land inside this view's global visible rectangle before interception starts;
	 * while it is null, interception never starts.
	 */
	private View mSlidingRootView;
	/**
	 * Its current height is compared with the tallest height seen so far to decide readiness.
	 */
	private View mSlidingView;

	public interface OnSlidingListener {
		public boolean onSlidingIn();

		public boolean onSlidingOut();
	}

	public AsyncSlideView(Context context) {
		super(context);
	}

	public AsyncSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 此方法必须先调用addView方法，加入子view后调用
	 * */
	public void setSlidingView(final int id) {
		// findViewById only searches this view and its descendants, so the child must already be
		// added or the call throws.
		View slidingView = findViewById(id);
		if (slidingView == null) {
			throw new IllegalArgumentException(
					"can not find view that id = " + id);
		} else {
			mSlidingView = slidingView;
			updateView();
		}
	}

	public void setmSlidingRootView(final int id) {
		View slidingRootView = findViewById(id);
		if (slidingRootView == null) {
			throw new IllegalArgumentException(
			"can not find view that id = " + id);
		} else {
			mSlidingRootView = slidingRootView;
			updateView();
		}
	}

	private void updateView() {

	}

	@Override
	public View getSlidingView() {
		return mSlidingView;
	}

	@Override
	public View getSlidingRootView() {
		return mSlidingRootView;
	}

	@Override
	public boolean isAsyncSlidingEnable() {
		return mAsyncSlidingEnable;
	}

	/**
	 * 判断Slind部分是否已经出现
	 */
	@Override
	public boolean isReadyForSlidingStart() {
		if (mSlidingView != null) {
			int slidingHeight = mSlidingView.getHeight();
			// mSlidingHeight only grows and holds the peak height; ready means visible but shorter
			// than that peak, e.g. peak 300 and current 120 gives true, while 300 or 0 gives
			// false.
			if (slidingHeight > mSlidingHeight)
				mSlidingHeight = slidingHeight;
			if (slidingHeight > 0 && slidingHeight < mSlidingHeight)
				return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isAsyncSlidingEnable()) {
			int action = event.getAction();
			// Up or cancel ends the gesture and clears the flag, so the next gesture starts
			// undecided.
			if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_UP) {
				mCanAsyncSliding = false;
				return false;
			}

			// Once a move has set the flag, later moves skip this block and keep returning true
			// until up or cancel.
			if (action == MotionEvent.ACTION_DOWN || !mCanAsyncSliding) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A down that arrives while already ready leaves the gesture to the children.
					if (isReadyForSlidingStart()) {
						mCanAsyncSliding = false;
						return false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (isReadyForSlidingStart()) {
						float y = event.getRawY(), x = event.getRawX();
						// 仅当触点落在根视图可见区域内时才开始同步滑动
						if(null != mSlidingRootView){
							Rect slideRect = new Rect();
							mSlidingRootView.getGlobalVisibleRect(slideRect);
							// Raw screen coordinates are tested against the rectangle with strict
							// bounds, so a touch exactly on an edge does not count.
							boolean isnear = y > slideRect.top && y < slideRect.bottom && x > slideRect.left && x < slideRect.right;
							if(isnear)
								mCanAsyncSliding = true;
						}
					}
					break;

				default:
					break;
				}
			}
			return mCanAsyncSliding;
		}
		return false;
	}
}
