/*
 * Identity interpolator that returns the input fraction unchanged, giving constant-speed motion.
 */
package com.quadania.tw.animator;

import android.view.animation.Interpolator;

public class PageScrollInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float v) {
		return v;
	}
}
