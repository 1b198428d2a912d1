/*
 * Shows a date picker in a styled dialog and reports the result through ICustomDateListener. The
 * listener's onCreate gets the picker once the layout is inflated, so the starting date is set
 * there. OK sends the picked date as text plus its parts, and Clear sends an empty string and
 * zeros. Each button then calls dismiss, which ends in onFinish. A title given through updateTitle
 * before the views exist is held and applied in onCreate.
 */
package com.quadania.tw.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quadania.tw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期的对话框：确定返回所选日期，清除返回 0 年 0 月 0 日
 */
public class CustomDateDialog extends Dialog implements View.OnClickListener {

	public interface ICustomDateListener {
		/** 对话框建好后调用，用来设置日期选择器的初始日期和监听 */
		void onCreate(DatePicker datePicker);

		/** date 为 yyyy-MM-dd，月份从 0 开始；清除时 date 为空、年月日都为 0 */
		void onSet(String date, int year, int month, int day);

		/** 对话框关闭 */
		void onFinish();
	}

	private final ICustomDateListener mListener;
	private DatePicker mDatePicker;
	private TextView mTitle;
	/**
	 * Title text is kept here so that a call to updateTitle made before onCreate still shows once
	 * the views exist.
	 */
	private CharSequence mPendingTitle;

	public CustomDateDialog(Context context, ICustomDateListener listener) {
		super(context, R.style.CustomDateDialog);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_date);
		mTitle = (TextView) findViewById(R.id.text_title);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		((Button) findViewById(R.id.btn_date_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_date_clear)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_date_cancel)).setOnClickListener(this);
		if (mPendingTitle != null) {
			mTitle.setText(mPendingTitle);
		}
		// Called after the views are bound, so the listener gets a ready picker and can set its
		// starting date and change listener.
		mListener.onCreate(mDatePicker);
	}

	/** 标题显示该日期，如 2016年05月20日 星期五 */
	public void updateTitle(long time) {
		mPendingTitle = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date(time));
		if (mTitle != null) {
			mTitle.setText(mPendingTitle);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_date_ok) {
			// Clearing focus makes the picker commit a value still being typed into one of its
			// fields before the values are read.
			mDatePicker.clearFocus();
			int year = mDatePicker.getYear();
			int month = mDatePicker.getMonth();
			int day = mDatePicker.getDayOfMonth();
			// The picker's month is zero-based, so it is shifted by one only in the string.
			// Picking the 20th of the fifth month in 2016 gives "2016-05-20", with month passed as
			// 4.
			String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
			mListener.onSet(date, year, month, day);
		} else if (id == R.id.btn_date_clear) {
			mListener.onSet("", 0, 0, 0);
		}
		// Every button closes the dialog, Cancel included.
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the dialog is dismissed, so for OK and Clear onFinish comes after onSet.
		mListener.onFinish();
	}
}
