/*
 * Interpolates linearly between two numbers, then divides by the constructor's spToDp; e.g. 10 to
 * 20 at fraction 0.5 with factor 2 gives 7.5.
 */
package com.quadania.tw.animator;

import android.animation.TypeEvaluator;

public class FloatEvaluator implements TypeEvaluator<Number> {

	private float spToDp = 1.0f;

	public FloatEvaluator(float spToDp) {
		this.spToDp = spToDp;
	}

	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float start = startValue.floatValue();
		return (start + fraction * (endValue.floatValue() - start)) / spToDp;
	}

}
