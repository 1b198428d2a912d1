/*
 * Exposes a "height" getter and setter over a wrapped view so a property animator can tween the
 * view's layout height frame by frame.
 */
package com.quadania.tw.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 包一个视图，给属性动画提供 "height" 属性（展开/收起列表项的操作菜单）
 */
public class ViewWrapper {

	private View mTarget;

	public View getViewTarget() {
		return mTarget;
	}

	public void setViewTarget(View target) {
		mTarget = target;
	}

	public int getHeight() {
		// This reads the layout-params height, not the measured height, so a WRAP_CONTENT view
		// reports -2 and a MATCH_PARENT view reports -1.
		return mTarget == null ? 0 : mTarget.getLayoutParams().height;
	}

	public void setHeight(int height) {
		if (mTarget != null) {
			ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
			lp.height = height;
			mTarget.setLayoutParams(lp);
		}
	}
}
