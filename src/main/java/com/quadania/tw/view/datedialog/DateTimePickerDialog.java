/*
 * AlertDialog whose content is a DateTimePicker and whose title shows the current choice with
 * weekday, date, year and time. It hands its own Calendar to the picker. The picker's change
 * callback writes year, month, day, hour and minute back into that Calendar, sets seconds to zero,
 * and redraws the title. Button handling stays in the picker, and setOnDateTimeSetListener only
 * forwards the callback to it.
 */
package com.quadania.tw.view.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog{

	private Calendar mDate = Calendar.getInstance();

	private DateTimePicker mDateTimePicker;

	private OnDateTimeSetListener mOnDateTimeSetListener;

	/**
	 * Behaves like the five-argument constructor with the delete button always hidden.
	 */
	public DateTimePickerDialog(Context context, long date, boolean isClearShow, int internalMinute) {
		super(context);
		mDate.setTimeInMillis(date);
		mDateTimePicker = new DateTimePicker(context, mDate,isClearShow,false, internalMinute);
		setView(mDateTimePicker);
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
					@Override
					public void onDateTimeChanged(DateTimePicker view, int year,
							int month, int day, int hour, int minute) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DAY_OF_MONTH, day);
						mDate.set(Calendar.HOUR_OF_DAY, hour);
						mDate.set(Calendar.MINUTE, minute);
						mDate.set(Calendar.SECOND, 0);
						updateTitle(mDate.getTimeInMillis());
					}
				});
		updateTitle(mDate.getTimeInMillis());
	}

	public DateTimePickerDialog(Context context, long date, boolean isClearShow,
								boolean isDeleteShow,int internalMinute) {
		super(context);
		// Set before the picker is built, because the picker reads its start day, hour and minute
		// from this Calendar.
		mDate.setTimeInMillis(date);
		mDateTimePicker = new DateTimePicker(context, mDate,isClearShow,isDeleteShow, internalMinute);
		setView(mDateTimePicker);
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
					@Override
					public void onDateTimeChanged(DateTimePicker view, int year,
												  int month, int day, int hour, int minute) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DAY_OF_MONTH, day);
						mDate.set(Calendar.HOUR_OF_DAY, hour);
						mDate.set(Calendar.MINUTE, minute);
						mDate.set(Calendar.SECOND, 0);
						updateTitle(mDate.getTimeInMillis());
					}
				});
		updateTitle(mDate.getTimeInMillis());
	}

	private void updateTitle(long date) {
		int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		// android.text.format.DateUtils formats the millis for the device locale using the flags
		// above.
		setTitle(DateUtils.formatDateTime(getContext(), date, flag));
	}

	public static interface OnDateTimeSetListener {
		void OnDateTimeSet(View view, long date);
	}

	/**
	 * Must be called before the user presses a button, since the picker ignores clicks while it
	 * has no listener.
	 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
		mDateTimePicker.setOnDateTimeSetListener(mOnDateTimeSetListener);
	}

}
