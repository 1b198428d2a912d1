/*
 * NumberPicker that sets its input field's text size to 16sp as the field is added, so every
 * picker using it shows the same size.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 日期时间选择中的滚轮：统一字号
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the EditText child gets the size; other children are left as they were added.
		if (child instanceof EditText) {
			((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}
}
