/*
 * EditText whose input filters are replaced by a single length filter that caps the text at
 * MAX_LENGTH characters.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制字数的输入框（签到备注），最多 MAX_LENGTH 个字
 */
public class LimitedEditText extends EditText {

	public static final int MAX_LENGTH = 100;

	public LimitedEditText(Context context) {
		this(context, null);
	}

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super has read the attributes, so it replaces any filter set from XML.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
	}
}
