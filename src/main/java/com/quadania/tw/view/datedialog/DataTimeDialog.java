/*
 * Opens one of three pickers based on a format pattern and reports the choice as a string through
 * OnDataTimeSelectListener. A full date-time pattern builds a DateTimePickerDialog with one-minute
 * steps. A time-only pattern opens TimePickerDialog, and a date pattern (or none) opens
 * CustomDateDialog around a DatePicker. A start value is parsed only when its length matches the
 * pattern: 19 characters for date-time, 10 for date. An empty string means no value: cancel or
 * clear in the button-driven pickers, or an all-zero date in the date picker.
 */
package com.quadania.tw.view.datedialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.quadania.tw.R;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.view.CustomDateDialog;

import java.util.Calendar;

/**
 * DataTimePicker选择器
 */
public class DataTimeDialog {
    /**
     * Static, so it holds only the most recently built date dialog; the change listener below
     * reads this field rather than a local.
     */
    private static CustomDateDialog dialog;

    /**
     * A null or empty type falls back to the date picker; any type other than the three patterns
     * opens nothing, and the listener is never called.
     */
    public static void getDataTime(Context context, String type, String initState,
                                   final OnDataTimeSelectListener listener) {
        if (TextUtils.isEmpty(type) || type.equals("yyyy/MM/dd")) {
            showDateDialog(context, initState, listener);
        } else if (type.equals("yyyy/MM/dd HH:mm:ss")) {
            showDateTimeDialog(context, initState, listener);
        } else if (type.equals("HH:mm:ss")) {
            showTimeDialog(context, initState, listener);
        }
    }

    public static void showDateTimeDialog(Context context, String initState,
                                          final OnDataTimeSelectListener listener) {
        long initDate = System.currentTimeMillis();
        // Only the length is checked ("yyyy/MM/dd HH:mm:ss" has 19 characters); any other length
        // keeps the current time as the start value.
        if (!TextUtils.isEmpty(initState) && initState.length() == 19) {
            initDate = DateUtils.getDateToLongHMS(initState);
        }
        boolean isClearShow = false;
        // After the start time come isClearShow true, isDeleteShow taken from the local
        // isClearShow (false) and a one-minute step, so clear is shown and delete is hidden.
        final DateTimePickerDialog dialog = new DateTimePickerDialog(context, initDate,
                true, isClearShow, 1);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void OnDateTimeSet(View view, long date) {
                long time = 0;
                // time stays 0 for every button except today and ok, so only those reach the
                // formatted callback below; cancel and clear report an empty string instead, and
                // the dialog is dismissed in all cases.
                switch (view.getId()) {
                    case R.id.btn_date_today:
                        // Moves one hour ahead and zeroes the minute field, leaving seconds as
                        // they were: 14:37:25 becomes 15:00:25.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 0);
                        time = cal.getTimeInMillis();
                        break;
                    case R.id.btn_date_cancle:
                        listener.dataTimeSelected("");
                        break;
                    case R.id.btn_date_clear:
                        listener.dataTimeSelected("");
                        break;
                    case R.id.btn_date_ok:
                        time = date;
                        break;
                }

                if (time > 0) {
                    listener.dataTimeSelected(DateUtils.getFormatDetailDate2(time));
                }

                dialog.dismiss();
            }

        });
        dialog.show();
    }

    public static void showTimeDialog(Context context, String initState, OnDataTimeSelectListener listener) {
        new TimePickerDialog(context, initState, listener).show();
    }

    public static void showDateDialog(final Context context, String initState,
                                      final OnDataTimeSelectListener listener) {
        long initDate = System.currentTimeMillis();
        // "yyyy/MM/dd" is 10 characters; a parsed value of 0 or less is ignored below and today is
        // used.
        if (!TextUtils.isEmpty(initState) && initState.length() == 10) {
            initDate = DateUtils.formatDateToLong2(initState);
        }
        Calendar c = Calendar.getInstance();
        if (initDate > 0) {
            c.setTimeInMillis(initDate);
        }
        final int initYear = c.get(Calendar.YEAR);
        final int initMonth = c.get(Calendar.MONTH);
        final int initDay = c.get(Calendar.DAY_OF_MONTH);
        dialog = new CustomDateDialog(context, new CustomDateDialog.ICustomDateListener() {
            @Override
            public void onCreate(DatePicker datePicker) {
                datePicker.init(initYear, initMonth, initDay, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);

                        // The field is assigned only after the CustomDateDialog constructor
                        // returns, so a change arriving before that finds it null and skips the
                        // title update.
                        if (dialog != null) {
                            dialog.updateTitle(calendar.getTimeInMillis());
                        }

                    }
                });
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSet(String date, int year, int month, int day) {
                // All three values being zero is treated as a cleared date and reported as an
                // empty string.
                if(year==0&&month==0&&day==0){
                    listener.dataTimeSelected("");
                }else {
                    Calendar c = Calendar.getInstance();
                    // month is 0-based as Calendar expects; the hour comes from the current clock
                    // while minutes and seconds are zeroed, so a pick made at 14:37 yields
                    // 14:00:00 on the chosen day.
                    c.set(year, month, day,c.get(Calendar.HOUR_OF_DAY),0,0);
                    long time = c.getTimeInMillis();
                    if (time > 0) {
                        listener.dataTimeSelected(DateUtils.getFromatDateFromLong(time));
                    }
                }
            }
        });
        // Seeds the title with the start date before showing, since the change listener runs only
        // when the picker's date changes.
        Calendar calendar = Calendar.getInstance();
        calendar.set(initYear, initMonth, initDay);
        dialog.updateTitle(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Receives the formatted choice, or an empty string when nothing was chosen.
     */
    public interface OnDataTimeSelectListener {
        void dataTimeSelected(String dataTime);
    }

}
