/*
 * Hour-and-minute time picker dialog that passes its arguments straight to TimePickerDialog and
 * only sets the title to the select-time string.
 */
package com.quadania.tw.view;

import android.app.TimePickerDialog;
import android.content.Context;

import com.quadania.tw.R;

/**
 * 选择时、分的对话框（提醒时间）
 */
public class CustomHourAndMinPickerDialog extends TimePickerDialog {

	public CustomHourAndMinPickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		setTitle(R.string.select_time);
	}
}
