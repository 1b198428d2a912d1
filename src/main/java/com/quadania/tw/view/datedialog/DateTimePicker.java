/*
 * Custom view that combines a seven-day date wheel, an hour wheel and a minute wheel stepped by a
 * given interval with today, cancel, clear, delete and ok buttons. The day lives in mDate, while
 * hour and minute are kept in mHour and mMinute and merged into mDate only by getLongDate when a
 * finishing button is pressed. Every wheel change calls onDateTimeChanged so the owning dialog can
 * refresh its title. The finishing buttons pass the merged millis to the listener given through
 * setOnDateTimeSetListener. The date wheel is re-centred on mDate after each move, keeping three
 * days on either side.
 */
package com.quadania.tw.view.datedialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.quadania.tw.R;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.view.CustomNumberPicker;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout implements View.OnClickListener {

    private DateTimePickerDialog.OnDateTimeSetListener mOnDateTimeSetListener;

    /**
     * Labels for the date wheel, with index 3 holding mDate's day; refilled in place by
     * updateDateControl.
     */
    private String[] mDateDisplayValues = new String[7];

    private final CustomNumberPicker mDateSpinner;
    private final CustomNumberPicker mHourSpinner;
    private final CustomNumberPicker mMinuteSpinner;

    private Button btn_date_today;
    private Button btn_date_cancle;
    private Button btn_date_clear;
    private Button btn_date_delete;
    private Button btn_date_ok;

    private Calendar mDate;

    /**
     * Labels for the minute wheel, each an index times the interval and possibly repeated; see the
     * constructor.
     */
    private String[] mMinuteArray;

    /**
     * Selected minute; like mHour it is written into mDate only by getLongDate.
     */
    private int mMinute;

    private int mHour;

    private Context mContext;

    public DateTimePicker(Context context, Calendar calendar, Boolean isClearShow, boolean isDeleteShow, int internalMinute) {
        super(context);

        mContext = context;

        // The caller's Calendar is kept by reference, so changes made here are seen by the dialog
        // that passed it.
        mDate = calendar;
        mMinute = mDate.get(Calendar.MINUTE);
        mHour = mDate.get(Calendar.HOUR_OF_DAY);

        inflate(context, R.layout.date_all_dialog, this);

        btn_date_today = (Button) findViewById(R.id.btn_date_today);
        btn_date_cancle = (Button) findViewById(R.id.btn_date_cancle);
        btn_date_clear = (Button) findViewById(R.id.btn_date_clear);
        btn_date_delete = (Button) findViewById(R.id.btn_date_delete);
        btn_date_ok = (Button) findViewById(R.id.btn_date_ok);

        btn_date_today.setOnClickListener(this);
        btn_date_cancle.setOnClickListener(this);
        btn_date_clear.setOnClickListener(this);
        btn_date_delete.setOnClickListener(this);
        btn_date_ok.setOnClickListener(this);

        mDateSpinner = (CustomNumberPicker) findViewById(R.id.np_date);
        mDateSpinner.setMinValue(0);
        mDateSpinner.setMaxValue(6);
        updateDateControl();
        mDateSpinner.setDescendantFocusability(
                CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDateSpinner
                .setOnValueChangedListener(mOnDateChangedListener);

        mHourSpinner = (CustomNumberPicker) findViewById(R.id.np_hour);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setValue(mHour);
        mHourSpinner.setDescendantFocusability(
                CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

        // internalMinute must be 1 to 60: 0 throws on division, and above 60 leaves no entries.
        // width is the number of steps per hour; at 4 or fewer (interval 15 or more) the list is
        // doubled with repeating labels, e.g. interval 15 gives 0,15,30,45,0,15,30,45.
        int width = 60/internalMinute;
        int length = width;
        if(width<=4){
            length = width*2;
        }

        mMinuteArray = new String[length];
        mMinuteSpinner = (CustomNumberPicker) findViewById(R.id.np_minute);
        mMinuteSpinner.setMaxValue(length-1);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setValue(mMinute/internalMinute);
        for (int i = 0; i < length; i++) {
            if(width<=4){
                mMinuteArray[i] = "" + i%width * internalMinute;
            }else {
                mMinuteArray[i] = "" + i * internalMinute;
            }
        }
        // Reads the label back so mMinute and mDate hold the rounded-down value: minute 37 with
        // interval 15 selects index 2, labelled 30.
        mMinute= Integer.parseInt(mMinuteArray[mMinute/internalMinute]);
        mDate.set(Calendar.MINUTE, mMinute);

        mMinuteSpinner.setDisplayedValues(mMinuteArray);

        mMinuteSpinner.setDescendantFocusability(
                CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinuteSpinner
                .setOnValueChangedListener(mOnMinuteChangedListener);

        // Clear and delete are hidden unless requested; hiding delete also hides its divider.
        if (!isClearShow) {
            btn_date_clear.setVisibility(View.GONE);
        }

        if(!isDeleteShow){
            findViewById(R.id.delete_dilver).setVisibility(View.GONE);
            btn_date_delete.setVisibility(View.GONE);
        }
    }

    //更新日期控件
    private void updateDateControl() {
        // Starts four days back and adds one day before each label, so entries 0 to 6 span mDate
        // minus 3 to mDate plus 3.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mDate.getTimeInMillis());
        cal.add(Calendar.DAY_OF_YEAR, -4);
        // The same array is filled in place and passed again, so it is cleared first to give the
        // later set call a different value.
        mDateSpinner.setDisplayedValues(null);
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            String str=(String) DateFormat.format("MM.dd EEEE",cal);
            // Today's weekday name is replaced by the today label; replaceToToday matches only
            // Chinese weekday names, so other locales keep the weekday.
            if(DateUtils.isToday(cal.getTimeInMillis())){
                str = replaceToToday(str," 今  天 ");
            }
            mDateDisplayValues[i] = str;
        }

        mDateSpinner.setDisplayedValues(mDateDisplayValues);
        // Returning to the middle after each rebuild lets the wheel scroll without end, since each
        // move has already been applied to mDate.
        mDateSpinner.setValue(3);
        mDateSpinner.invalidate();

        // Compares day strings, so the today button is disabled and greyed whenever mDate falls on
        // the current day, whatever its hour.
        if ((DateUtils.getFromatDateFromLong(Calendar.getInstance().getTimeInMillis()))
                .equals(DateUtils.getFromatDateFromLong(mDate.getTimeInMillis()))) {
            btn_date_today.setClickable(false);
            btn_date_today.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
        } else {
            btn_date_today.setClickable(true);
            btn_date_today.setTextColor(mContext.getResources().getColor(R.color.tw_black));
        }
    }

    /**
     * 日期监听
     */
    private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Shifts mDate by the distance scrolled (3 to 5 adds two days), then rebuilds the
            // labels around the new day.
            mDate.add(Calendar.DATE, newVal - oldVal);
            updateDateControl();
            onDateTimeChanged();
        }
    };

    /**
     * 小时监听
     */
    private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Only the field changes; mDate's hour is left as it was until getLongDate.
            mHour = mHourSpinner.getValue();
            onDateTimeChanged();
        }
    };

    /**
     * 分钟监听
     */
    private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Uses the label rather than the index, so doubled lists give the real minute: index 5
            // with interval 15 yields 15.
            mMinute= Integer.parseInt(mMinuteArray[mMinuteSpinner.getValue()]);
            onDateTimeChanged();
        }
    };

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a set listener is attached.
        if (mOnDateTimeSetListener != null) {
            switch (view.getId()) {
                case R.id.btn_date_today:
                    // Resets mDate to now but leaves the hour and minute wheels and fields alone,
                    // so the reported time keeps the chosen hour and minute; the title refreshes
                    // before the labels are rebuilt.
                    mDate.setTimeInMillis(System.currentTimeMillis());
                    onDateTimeChanged();
                    updateDateControl();
                    break;
                case R.id.btn_date_cancle:
                case R.id.btn_date_clear:
                // Each finishing button passes the same merged millis; the receiver tells them
                // apart by view id.
                case R.id.btn_date_ok:
                    mOnDateTimeSetListener.OnDateTimeSet(view, getLongDate());
                    break;
                case R.id.btn_date_delete:
                    mOnDateTimeSetListener.OnDateTimeSet(view, getLongDate());
                    break;
                default:
                    break;
            }
        }
    }

    public static interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
    }

    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        mOnDateTimeChangedListener = callback;
    }

    /**
     * Reports mDate's day with the separate hour and minute fields, since mDate's own time fields
     * may lag behind the wheels.
     */
    private void onDateTimeChanged() {
        if (mOnDateTimeChangedListener != null) {
            mOnDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                    mDate.get(Calendar.DAY_OF_MONTH), mHour, mMinute);
        }
    }

    public void setOnDateTimeSetListener(DateTimePickerDialog.OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    private long getLongDate() {
        // Writes hour and minute into mDate before reading it; seconds and milliseconds keep
        // whatever mDate already held.
        mDate.set(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH), mHour, mMinute);
        return mDate.getTimeInMillis();
    }

    private long getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), mHour, mMinute);
        return c.getTimeInMillis();
    }

    /**
     * Swaps the first Chinese weekday name found for str1; a string containing none comes back
     * unchanged.
     */
    private String replaceToToday(String str,String str1){
        if(str.contains("星期一")){
            str = str.replace("星期一",str1);
        }else if(str.contains("星期二")){
            str = str.replace("星期二",str1);
        }else if(str.contains("星期三")){
            str = str.replace("星期三",str1);
        }else if(str.contains("星期四")){
            str = str.replace("星期四",str1);
        }else if(str.contains("星期五")){
            str = str.replace("星期五",str1);
        }else if(str.contains("星期六")){
            str = str.replace("星期六",str1);
        }else if(str.contains("星期日")){
            str = str.replace("星期日",str1);
        }
        return str;
    }
}
