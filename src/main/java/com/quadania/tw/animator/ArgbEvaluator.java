package com.quadania.tw.animator;

import android.animation.TypeEvaluator;
import android.content.Context;

import com.quadania.tw.R;
import com.quadania.tw.utils.LogUtils;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {
	/**
	 * Evaluates alpha and red only; green and blue are always zero in interpolated results.
	 */
	private Context mContext;
	private int color_ca0000;
	private int color_333333;

	public ArgbEvaluator(Context context) {
		mContext = context;

		color_ca0000 = mContext.getResources().getColor(R.color.tw_red);
		color_333333 = mContext.getResources().getColor(R.color.tw_black);

	}

	/**
	 * This function returns the calculated in-between value for a color
	 * interpolation; startValue and endValue are unboxed to int.
	 */
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return evaluate(fraction, ((Integer) startValue).intValue(),
				((Integer) endValue).intValue());
	}

	/**
	 * This function returns the calculated in-between value for a color
	 * interpolation, interpolating only the alpha and red channels
	 */
	public Object evaluate(float fraction, int startInt, int endInt) {
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;

		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;

		// Targets equal to the two resource colors snap to that color at every fraction.
		if (endInt == color_ca0000) {
			return color_ca0000;
		} else if (endInt == color_333333) {
			return color_333333;
		} else {
			int alpha = startA + (int) ((endA - startA) * fraction);
			int red = startR + (int) ((endR - startR) * fraction);
			LogUtils.i("MainActivity ArgbEvaluator endR:" + endR);
			// Red is clamped to at least 0xc0. Example: start red 0x33, end red 0xca, fraction 0.5
			// gives 0x7e, raised to 0xc0.
			if (red < 0xc0) {
				red = 0xc0;
			}
			return ((alpha) << 24) | (red << 16);
		}
	}
}
