/*
 * Lets the user pick a start date and an end date, then returns them as "start,end" in the result
 * extra "time" when the confirm menu item is tapped. Tapping either row opens pickDate, whose
 * dialog date picker reports each change to MyOnDateChangedListener, and onSet then stores the
 * chosen date. The two dates are kept in order: a start later than the end moves the end to it,
 * and the reverse. An all-zero date from the dialog clears that field.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomDateDialog;

import java.util.Calendar;

public class SpecifiedTimeActivity extends BaseActionBarActivity  implements
        View.OnClickListener {

    LinearLayout lin_start;
    LinearLayout lin_end;
    TextView text_start;
    TextView text_end;

    private static final int PICKER_TYPE_START = 0;
    private static final int PICKER_TYPE_END = 1;
    private static final int PICKER_TYPE_ALL = 2;

    /**
     * Formatted dates that are returned; an empty or null value means that side has not been
     * chosen.
     */
    private String mEndDateStr;
    private String mStartDateStr;
    /**
     * Millisecond times of the chosen dates, where 0 means unset; they set the picker's starting
     * day and are compared to keep start no later than end.
     */
    private long startTime;
    private long endTime;

    private CustomDateDialog dialog;
    /**
     * Last date reported by the picker in the open dialog, formatted; pickDate empties it so a
     * value from an earlier dialog is not reused.
     */
    private String dateString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specified_time, true);
        setTitle(R.string.specified_time);
        initView();
        initData();
    }

    private void initView() {
        lin_start = (LinearLayout) findViewById(R.id.lin_start);
        lin_end = (LinearLayout) findViewById(R.id.lin_end);
        text_start = (TextView) findViewById(R.id.text_start);
        text_end = (TextView) findViewById(R.id.text_end);

        initHandler();
    }

    private void initData() {

    }

    private void initHandler() {
        lin_start.setOnClickListener(this);
        lin_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_start:
                pickDate(PICKER_TYPE_START);
                break;
            case R.id.lin_end:
                pickDate(PICKER_TYPE_END);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sure_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.action_sure:
                // Both dates are required; otherwise a toast is shown and the screen stays open.
                if(TextUtils.isEmpty(mStartDateStr) || TextUtils.isEmpty(mEndDateStr)) {
                    ToastUtils.show(this, "请先选择时间", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("time",mStartDateStr + "," + mEndDateStr);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }



    DatePicker.OnDateChangedListener MyOnDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Calendar.getInstance keeps the current time of day, and set changes only the date;
            // monthOfYear is zero-based, as Calendar expects.
            Calendar cale = Calendar.getInstance();
            cale.set(year, monthOfYear, dayOfMonth);
            if(dialog != null) {
                dialog.updateTitle(cale.getTimeInMillis());
            }
            dateString = DateUtils.getFromatDateFromLong(cale.getTimeInMillis());
        }
    };

    private void pickDate(final int type) {
        dateString = "";
        long currentTime = 0 ;
        if (type == PICKER_TYPE_END) {
            currentTime = endTime;
        } else {
            currentTime = startTime;
        }
        Calendar c = Calendar.getInstance();
        // An unset side (0) opens the picker on today's date.
        if (currentTime > 0) {
            c.setTimeInMillis(currentTime);
        }

        final int initYear = c.get(Calendar.YEAR);
        final int initMonth = c.get(Calendar.MONTH);
        final int initDay = c.get(Calendar.DAY_OF_MONTH);

        dialog = new CustomDateDialog(mContext,
                new CustomDateDialog.ICustomDateListener() {
                    @Override
                    public void onCreate(DatePicker aDatePicker) {
                        aDatePicker.init(initYear, initMonth, initDay, MyOnDateChangedListener);
                    }

                    @Override
                    public void onSet(String aDateString, int aYear, int aMonth, int aDay) {
                        // A year, month and day of zero is treated as a request to clear the field
                        // for this picker type.
                        if (aYear == 0 && aMonth == 0 && aDay == 0) {
                            if (type == PICKER_TYPE_START) {
                                mStartDateStr = "";
                                startTime = 0;
                                text_start.setText(mStartDateStr);
                            } else if (type == PICKER_TYPE_END) {
                                mEndDateStr = "";
                                endTime = 0;
                                text_end.setText(mEndDateStr);
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            // The chosen day keeps the current hour and has minutes and seconds
                            // set to zero.
                            calendar.set(aYear, aMonth, aDay, calendar.get(Calendar.HOUR_OF_DAY), 0,
                                    0);
                            if (type == PICKER_TYPE_START) {
                                // Uses the change listener's text when it holds more than one
                                // character; otherwise the dialog's own date string is used.
                                if(dateString.length() > 1){
                                    mStartDateStr = dateString;
                                    text_start.setText(dateString);
                                }else {
                                    mStartDateStr = aDateString;
                                    text_start.setText(aDateString);
                                }
                                startTime = calendar.getTimeInMillis();
                                // E.g. with the end on the 10th, picking the 12th as start moves
                                // the end to the same time and reformats its text from it.
                                if (endTime > 0 && startTime > endTime) {
                                    endTime = startTime;
                                    mEndDateStr = DateUtils.getFromatDateFromLong(endTime);
                                    text_end.setText(mEndDateStr);
                                }
                            } else if (type == PICKER_TYPE_END) {
                                if(dateString.length() > 1){
                                    mEndDateStr = dateString;
                                    text_end.setText(dateString);
                                }else {
                                    mEndDateStr = aDateString;
                                    text_end.setText(aDateString);
                                }
                                endTime = calendar.getTimeInMillis();
                                // Mirror of the start case: an end earlier than the start pulls
                                // the start back to the end.
                                if (startTime > 0 && startTime > endTime) {
                                    startTime = endTime;
                                    mStartDateStr = DateUtils.getFromatDateFromLong(startTime);
                                    text_start.setText(mStartDateStr);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
        // The dialog title shows the starting date before the user changes anything.
        final Calendar cale = Calendar.getInstance();
        cale.set(initYear, initMonth, initDay);
        dialog.updateTitle(cale.getTimeInMillis());
        dialog.show();
    }

}
