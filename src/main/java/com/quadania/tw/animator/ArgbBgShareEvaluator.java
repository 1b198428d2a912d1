package com.quadania.tw.animator;

import android.animation.TypeEvaluator;
import android.content.Context;

import com.quadania.tw.R;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbBgShareEvaluator implements TypeEvaluator {
	/**
	 * Evaluates only the alpha channel; red, green and blue are always returned as zero.
	 */
	private Context mContext;
	private int color_00000000;
	private int color_70000000;

	public ArgbBgShareEvaluator(Context context) {
		mContext = context;

		// The two resource colors are read once here, so later resource changes are not picked up.
		color_00000000 = mContext.getResources().getColor(R.color.tw_null);
		color_70000000 = mContext.getResources().getColor(
				R.color.color_70000000);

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
	 * interpolation, interpolating only the alpha channel
	 */
	public Object evaluate(float fraction, int startInt, int endInt) {
		int startA = (startInt >> 24) & 0xff;
		int endA = (endInt >> 24) & 0xff;

		// If the target matches a resource color, that color is returned for every fraction, so
		// there is no gradual fade.
		if (endInt == color_70000000) {
			return color_70000000;
		} else if (endInt == color_00000000) {
			return color_00000000;
		} else {
			// Example: start alpha 0x00, end alpha 0x70, fraction 0.5 gives alpha 0x38 and the
			// color 0x38000000.
			int alpha = startA + (int) ((endA - startA) * fraction);
			return ((alpha) << 24);
		}
	}
}
