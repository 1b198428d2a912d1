/*
 * Draws a month or week grid of dates as a custom View and turns taps, holds and long presses on
 * its cells into listener callbacks. setMonthView or setWeekView fills the flat cell array mData
 * and the row count, then invalidates. onDraw and resolveTouchedDate both read that array as rows
 * of seven, so one of those setters must run before the view is drawn or touched. onDraw colours
 * each cell from the current date, the selected date held by CalendarUtils and the event map.
 * setWeekViewColorChange and setIsWeekView change only the fade and colour state that onDraw uses.
 * getRowIndexOfDay and getWeekViewDate let the parent find which row to scroll to or which week
 * was touched.
 */
package com.fenvelin.cal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.cal.R;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.data.CustomEvent;
import com.fenvelin.cal.data.EventItem;
import com.fenvelin.cal.data.SyncEvent;
import com.fenvelin.cal.util.CalendarUtils;
import com.fenvelin.cal.util.SelectDateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 继承自View，并通过设置方法改变其内部状态，被动等待日期选择，绘制相关日历。
 * 
 */
public class CalendarWidgetChild extends View {

    /** 日历一行包含的天数 */
    public static final int COLUMN_COUNT = 7;

    private static final String TAG = "CalendarView";

    /**
     * Fixed row count that sizes rows in onDraw and bounds the row argument of setWeekView,
     * whatever the current month needs.
     */
    private static final int WEEK_ROW_COUNT = 6;

    /**
     * Rows actually in use; both createCalendarData overloads and setWeekView rewrite it. It sets
     * the length of mData and the bounds of every grid loop, so it must stay in step with the
     * array.
     */
    public int MONTH_ROW_COUNT = 6; // 月份的行数

    private CalendarItem mUpActionTarget;

    /**
     * Cell under the finger at ACTION_DOWN; a tap counts only when the ACTION_UP cell equals it,
     * and getWeekViewDate reads it, so it must be non-null there.
     */
    private CalendarItem mDownActionTarget;

    /**
     * Looked up by CalendarItem key in onDraw, so matches depend on CalendarItem's equals and
     * hashCode.
     */
    private HashMap<CalendarItem, EventItem> mEvents;

    private OnCalendarDateSelectedListener mListener;

    private final TextPaint mPaint;

    private final Rect mRect;

    /**
     * 记录当前正在展示的月份，CalendarData拓展七天为一行放入一维数组
     */
    private CalendarItem[] mData;

    private final int mMainColor;

    private final int mAltColor;

    private final int[] mDotColors;

    private final int mDividerColor;

    /**
     * Horizontal gap between columns in pixels; mNewDividerWidth is the vertical gap between rows
     * and is recomputed on every draw.
     */
    private int mDividerWidth;
    private int mNewDividerWidth;

    private final float mEventLineWidth;

    private final int mEventDotRadius;

    private final int mEventDotPadding;

    private int mYear;

    private int mMonth;

    private int mDate;

    /**
     * Whether mData was laid out by setWeekView; getRowIndexOfDay relies on it, while mNewIsWeek
     * only steers colours and setIsWeekView can flip it without rebuilding data.
     */
    private boolean mIsWeekView;

    /*
     * 要翻滚到的日历是第几行
     */
    private int mWeekRow;

    private final boolean mDividerVisible = true;

    public boolean mNewIsWeek = true;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view, and the long-press runnable runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Wall-clock times of the last down and up events; their difference decides whether a tap is
     * reported as a hold.
     */
    long keyDownTime = 0;

    long keyUpTime = 0;

    /**
     * 长按手指事件runnable,移动手指或手指抬起则移除此runnable
     */
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after ACTION_DOWN unless ACTION_UP, ACTION_CANCEL or a move onto another
            // cell removed it first.
            if (mDownActionTarget != null && mListener != null) {
                Log.e(TAG, "LONG PRESSED " + mDownActionTarget.toString());
                mListener.onCalendarDateLongPressed(mDownActionTarget);
            }
        }
    };

    /**
     * Caches paint settings, colours and sizes from resources. mRect receives the bounds of the
     * glyph "1", whose height later serves as circle radius and vertical text offset. mEvents
     * starts with one entry holding two custom and two sync events until setEvents replaces the
     * whole map.
     */
    public CalendarWidgetChild(Context context, int row) {
        super(context);
        mPaint = new TextPaint();
        mPaint.setTextSize(getResources().getDimension(R.dimen.calendar_date_text_size));
        mPaint.setColor(0xffdbdbdb);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRect = new Rect();
        mPaint.getTextBounds("1", 0, 1, mRect);
        mMainColor = getResources().getColor(R.color.calendar_view_main_textcolor);
        mAltColor = getResources().getColor(R.color.calendar_view_alt_textcolor);
        mDotColors = new int[] {getResources().getColor(R.color.date_select_bg_color),
                getResources().getColor(R.color.calendar_view_dot_color_2),
                getResources().getColor(R.color.calendar_view_dot_color_3),};
        mDividerColor = getResources().getColor(R.color.calendar_view_transparent_divider_color);
        mDividerWidth = getResources().getDimensionPixelOffset(R.dimen.calendar_view_divider_width);
        mEventLineWidth = getResources().getDimension(R.dimen.calendar_view_event_line_width);
        mEventDotRadius = getResources().getDimensionPixelSize(R.dimen.calendar_view_dot_radius);
        mEventDotPadding = getResources().getDimensionPixelSize(R.dimen.calendar_view_dot_padding);
        mEvents = new HashMap<CalendarItem, EventItem>();
        EventItem eitem = new EventItem();
        ArrayList<CustomEvent> clist = new ArrayList<CustomEvent>();
        clist.add(new CustomEvent());
        clist.add(new CustomEvent());
        eitem.addCustomEvent(clist);
        ArrayList<SyncEvent> slist = new ArrayList<SyncEvent>();
        slist.add(new SyncEvent());
        slist.add(new SyncEvent());
        eitem.addSyncEvent(slist);
        mEvents.put(new CalendarItem(2014, 10, 22), eitem);
    }
    
    public void setEvents(HashMap<CalendarItem, EventItem> events) {
        // The map is kept by reference; its contents show at the next redraw, which this method
        // does not request.
        mEvents = events;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so the view keeps receiving the rest of each gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                keyDownTime = Calendar.getInstance().getTimeInMillis();
                mDownActionTarget = resolveTouchedDate(event.getX(), event.getY());
                if (mDownActionTarget != null) {
                    // Only a press that lands on a cell arms the long-press timer.
                    mHandler.postDelayed(mLongPressRunnable, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
                keyUpTime = Calendar.getInstance().getTimeInMillis();
                mUpActionTarget = resolveTouchedDate(event.getX(), event.getY());
                if (mUpActionTarget != null && mDownActionTarget != null
                        && mDownActionTarget.equals(mUpActionTarget) && mListener != null) {
                    // A hold longer than 500 ms is reported with true. Because the long-press
                    // runnable has usually run by then, a long hold that ends on the same cell
                    // yields both onCalendarDateLongPressed and onCalendarDateSelected with true.
                    if ((keyUpTime - keyDownTime) > 500) {
                        mListener.onCalendarDateSelected(mUpActionTarget, true);
                    } else {
                        mListener.onCalendarDateSelected(mUpActionTarget, false);
                    }

                }
                // Cancels a pending long press whether or not the tap counted.
                mHandler.removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving off the grid gives null and leaves the timer running; only sliding onto a
                // different cell cancels it.
                CalendarItem esitem = resolveTouchedDate(event.getX(), event.getY());
                if (mDownActionTarget != null && esitem != null
                        && !mDownActionTarget.equals(esitem)) {
                    mHandler.removeCallbacks(mLongPressRunnable);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * get WeekView detail.
     * 
     * @return current week date collection items
     */
    public ArrayList<CalendarItem> getWeekViewDate() {
        // Finds the cell equal to the last pressed date and copies its whole row of seven cells;
        // returns an empty list when that date is not in mData.
        ArrayList<CalendarItem> calist = new ArrayList<CalendarItem>();
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(mDownActionTarget.year, mDownActionTarget.month, mDownActionTarget.date);
        // 收集与按下日期处于同一周的日期
        for (int i = 0; i < MONTH_ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                GregorianCalendar temp = new GregorianCalendar();
                CalendarItem citem = mData[i * COLUMN_COUNT + j];
                temp.set(citem.year, citem.month, citem.date);
                // Cells hold consecutive dates, so at most one cell matches and the result has
                // either zero or seven items.
                if (checkIsSelect(citem, mDownActionTarget)) {
                    for (int k = 0; k < COLUMN_COUNT; k++)
                        calist.add(mData[i * COLUMN_COUNT + k]);
                }
            }
        }

        return calist;
    }

    public void resetData() {
        // A zero year marks the view as empty: getRowIndexOfDay then returns -1 and getDay yields
        // a 0/0/0 item. mData becomes null, so the view must be set again before drawing or touch.
        mYear = 0;
        mMonth = 0;
        mDate = 0;
        mData = null;
    }

    public void setOnDateSelectedListener(OnCalendarDateSelectedListener listener) {
        mListener = listener;
    }

    private CalendarItem resolveTouchedDate(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        // Rows are equal slices of the full height. x bounds are inclusive and y bounds strict, so
        // a point in a column gap or exactly on a row boundary yields null.
        int rowHeight = height / MONTH_ROW_COUNT;
        // Example: width 1080 and divider 2 leave 1066 px. 1066 / 7 gives columnWidth 152 with
        // remainder 2, so startPadding is 1 and column c spans x from 1 + 154c to 153 + 154c.
        int startPadding = ((width - mDividerWidth * COLUMN_COUNT) % COLUMN_COUNT) / 2;
        int columnWidth = (width - mDividerWidth * COLUMN_COUNT) / COLUMN_COUNT;
        for (int row = 0; row < MONTH_ROW_COUNT; row++) {
            for (int column = 0; column < COLUMN_COUNT; column++) {
                int left = startPadding + column * (columnWidth + mDividerWidth);
                int top = row * rowHeight;
                if (x >= left && x <= left + columnWidth && y > top && y < top + rowHeight) {
                    Log.d(TAG, "ROW == " + row + ",,, clumn == " + column);
                    return mData[row * COLUMN_COUNT + column];
                }
            }
        }

        return null;
    }

    /**
     * call when swtich to month view
     * 
     * @param year
     * @param month
     * @param date
     */
    public void setMonthView(int year, int month, int date) {
        // 切换到月视图同时将颜色变换重置
        mNewScrollHeight = 0;
        // Clears both week flags and the fade step so dates redraw without the fade;
        // createCalendarData also resets MONTH_ROW_COUNT to 4, 5 or 6.
        mIsWeekView = false;
        mNewIsWeek = false;
        mYear = year;
        mMonth = month;
        mDate = date;
        mData = createCalendarData(year, month);
        invalidate();
    }

    private int mNewScrollHeight = 0;

    /**
     * The argument's sign picks the direction, and zero counts as negative. Each call moves
     * mNewScrollHeight by 5 toward +120 or -120 and clamps it there. onDraw sets alpha to 105
     * minus or plus that step, so after eight upward calls the step is 40 and faded dates draw at
     * alpha 145.
     */
    public void setWeekViewColorChange(float swipemanager) {
        mNewScrollY = swipemanager;
        if (mNewScrollY > 0) {
            mNewScrollHeight += 5;
            if (mNewScrollHeight > 120) {
                mNewScrollHeight = 120;
            }
        } else {
            mNewScrollHeight += -5;
            if (mNewScrollHeight < -120) {
                mNewScrollHeight = -120;
            }
        }
        invalidate();
    }

    /**
     * judge to change the child Item Color.
     * 
     * @param isWeekView
     */
    public void setIsWeekView(boolean isWeekView) {
        // Changes only colouring and clears the fade step; it neither rebuilds mData nor
        // invalidates, so the change shows at the next redraw.
        mNewIsWeek = isWeekView;
        mNewScrollHeight = 0;
    }

    /**
     * call when switch to week view
     * 
     * @param year
     * @param month
     * @param date
     * @param row 第几行
     */
    public void setWeekView(int year, int month, int date, int row, int mouthRowCount) {
        // Only the target row is checked; mouthRowCount goes into MONTH_ROW_COUNT as given and
        // sizes the array built below.
        if (row < 0 || row >= WEEK_ROW_COUNT)
            throw new IllegalArgumentException("target row must be in [0, ROW_CONUT)");

        mNewScrollHeight = 0;
        mIsWeekView = true;
        mNewIsWeek = true;
        mYear = year;
        mMonth = month;
        mDate = date;
        mWeekRow = row;
        MONTH_ROW_COUNT = mouthRowCount;
        mData = createCalendarData(year, month, date, row);
        invalidate();
    }

    /**
     * Lays out MONTH_ROW_COUNT rows so the given date sits in the given row at its weekday's
     * column, Sunday first, and fills every other cell with consecutive days before and after it.
     * Months are zero-based as in Calendar.
     */
    private CalendarItem[] createCalendarData(int year, int month, int date, int row) {
        CalendarItem[] calendarData = new CalendarItem[MONTH_ROW_COUNT * COLUMN_COUNT];
        Calendar day = new GregorianCalendar(year, month, date);
        int day_of_week = day.get(Calendar.DAY_OF_WEEK);

        // Cells before the target date. Example: row 2 and a Wednesday (DAY_OF_WEEK 4) give 14 + 3
        // = 17, so cells 0 to 16 hold the 17 preceding days and cell 17 holds the date itself.
        int insertLen = row * COLUMN_COUNT + day_of_week - 1;

        int i;
        for (i = 0; i < insertLen; i++) {
            Calendar temp = new GregorianCalendar(year, month, date);
            // The offset runs from -insertLen up to -1, so cell i is insertLen - i days before the
            // target.
            int offset = i - insertLen;
            temp.add(Calendar.DATE, offset);
            calendarData[i] = new CalendarItem(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH),
                    temp.get(Calendar.DATE));
        }

        // day starts at the target date and advances one day per cell, crossing month and year
        // ends through Calendar arithmetic.
        for (int j = i; j < calendarData.length; j++) {
            CalendarItem citem = new CalendarItem(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DATE));
            calendarData[j] = citem;
            day.add(Calendar.DATE, 1);
        }
        return calendarData;
    }

    /**
     * Always builds six rows first so any month fits, then trims trailing rows that start outside
     * the month; MONTH_ROW_COUNT is left at the kept row count.
     */
    private CalendarItem[] createCalendarData(int year, int month) {
        MONTH_ROW_COUNT = 6;
        CalendarItem[] calendarData = new CalendarItem[MONTH_ROW_COUNT * COLUMN_COUNT];
        // Starts from the current moment with year, month and day of month replaced, so only the
        // date fields matter here.
        Calendar day = new GregorianCalendar();
        day.set(Calendar.YEAR, year);
        day.set(Calendar.MONTH, month);
        day.set(Calendar.DAY_OF_MONTH, 1);
        // 获取当前月第一天是星期几
        int firstDayOfMonth = day.get(Calendar.DAY_OF_WEEK);
        int i;
        // Leading cells come from the previous month. Example: a month whose 1st is a Tuesday
        // (DAY_OF_WEEK 3) fills cells 0 and 1 with offsets -2 and -1 from the 1st, and the loop
        // ends with i = 3.
        for (i = 1; i < firstDayOfMonth; i++) {
            Calendar temp = new GregorianCalendar(year, month, 1);
            int offset = i - firstDayOfMonth;
            temp.add(Calendar.DATE, offset);
            calendarData[i - 1] = new CalendarItem(temp.get(Calendar.YEAR),
                    temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
        }

        // Continues from index i - 1, which equals firstDayOfMonth - 1, the weekday column of the
        // 1st.
        for (int j = i - 1; j < calendarData.length; j++) {
            CalendarItem citem = new CalendarItem(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DATE));
            calendarData[j] = citem;
            day.add(Calendar.DATE, 1);
        }
        // Cell 35 is the first cell of the sixth row. If it still belongs to the month, all six
        // rows are needed. Otherwise cell 28, the first cell of the fifth row, decides between
        // five and four rows.
        if (calendarData[35].month == month) {
            // Example: a 31-day month starting on a Saturday fills cells 6 to 36, so cell 35 is
            // still in the month and six rows stay.
            MONTH_ROW_COUNT = 6;
        } else if (calendarData[28].month == month) {
            // Example: a 30-day month starting on a Wednesday fills cells 3 to 32, so cell 28 is
            // in the month but cell 35 is not.
            MONTH_ROW_COUNT = 5;
            // Copies the leading rows into a shorter array so mData.length equals MONTH_ROW_COUNT
            // times seven.
            CalendarItem[] monthdata = new CalendarItem[MONTH_ROW_COUNT * COLUMN_COUNT];
            for (int j = 0; j < MONTH_ROW_COUNT * COLUMN_COUNT; j++) {
                monthdata[j] = calendarData[j];
            }
            calendarData = monthdata;
        } else {
            // Example: a 28-day month starting on a Sunday ends at cell 27, so cell 28 already
            // falls in the next month and four rows remain.
            MONTH_ROW_COUNT = 4;
            CalendarItem[] monthdata = new CalendarItem[MONTH_ROW_COUNT * COLUMN_COUNT];
            for (int j = 0; j < MONTH_ROW_COUNT * COLUMN_COUNT; j++) {
                monthdata[j] = calendarData[j];
            }
            calendarData = monthdata;
        }
        return calendarData;
    }

    private boolean checkIsSelect(CalendarItem item, CalendarItem selecteItem) {
        // Compares year, month and day fields directly; a null on either side gives false.
        boolean result = false;
        if (item != null && selecteItem != null && selecteItem.year == item.year
                && selecteItem.month == item.month && selecteItem.date == item.date) {
            result = true;
        }
        return result;
    }

    private boolean checkToday(CalendarItem item) {
        boolean result = false;
        if (item != null) {
            // Compares against the device's current date in the default time zone, with zero-based
            // months on both sides.
            GregorianCalendar cal = new GregorianCalendar();
            if (cal.get(Calendar.YEAR) == item.year && item.month == cal.get(Calendar.MONTH)
                    && item.date == cal.get(Calendar.DAY_OF_MONTH)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isBiggerThanToday(CalendarItem item) {
        // Compares year, then month, then day, so it is true only for dates strictly after today;
        // today itself gives false.
        GregorianCalendar cal = new GregorianCalendar();
        if (item.year != cal.get(Calendar.YEAR)) {
            return item.year > cal.get(Calendar.YEAR);
        }
        if (item.month != cal.get(Calendar.MONTH)) {
            return item.month > cal.get(Calendar.MONTH);
        }
        return item.date > cal.get(Calendar.DAY_OF_MONTH);
    }

    private float mNewScrollY = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // One seventh of the height is set aside and the rest is split among the six rows of
        // WEEK_ROW_COUNT, so rowHeight does not depend on the month's row count.
        int titleHeight = height / COLUMN_COUNT;
        int drawHeight = height - titleHeight;
        int rowHeight = drawHeight / WEEK_ROW_COUNT;
        // The vertical gap is what remains when the height is shared among the rows in use.
        // Example: height 700 and five rows give rowHeight 600 / 6 = 100 and a gap of 140 - 100 =
        // 40, so row i starts at 140i.
        mNewDividerWidth = (height / MONTH_ROW_COUNT) - rowHeight;
        int startPadding = ((width - mDividerWidth * COLUMN_COUNT) % COLUMN_COUNT) / 2;
        int columnWidth = (width - mDividerWidth * COLUMN_COUNT) / COLUMN_COUNT;

        // draw rows----划日历背景粗线
        for (int i = 0; i < MONTH_ROW_COUNT; i++) {
            // Each row gets a line half the gap wide at its top, and another at rowHeight plus
            // half the gap below its top, mid-gap; with the numbers above, row 1 has lines at y
            // 140 and 260.
            mPaint.setStrokeWidth(mNewDividerWidth / 2);
            mPaint.setColor(mDividerColor);
            canvas.drawLine(0, i * rowHeight + mNewDividerWidth * i, width, i * rowHeight
                    + mNewDividerWidth * i, mPaint);
            //向末尾添加一个分割线
            canvas.drawLine(0, (i+ 1) * (mNewDividerWidth / 2 + rowHeight) + mNewDividerWidth * i/2,
                    width,
                    (i + 1) * (mNewDividerWidth / 2 + rowHeight) + mNewDividerWidth * i/2,
                    mPaint);
        }

        // draw each date row
        for (int i = 0; i < MONTH_ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                CalendarItem item = mData[i * COLUMN_COUNT + j];
                int dateTop = i * rowHeight + mNewDividerWidth * i;
                int dateLeft = startPadding + j
                        * (columnWidth + mDividerWidth);

                float centerX = (float) (dateLeft + columnWidth / 2.0);
                float centerY = (float) (dateTop + rowHeight / 2.0);
                // Cells outside mMonth: the adjacent months in month view, or in week view any day
                // not in the month given to setWeekView.
                if (item.month != mMonth) {
                    if (mNewIsWeek) {
                        mPaint.setColor(mMainColor);
                    } else {
                        mPaint.setColor(mAltColor);
                    }
                    if (mNewScrollY < 0 && mNewScrollHeight >= -120 && mNewScrollHeight < 0) {
                        // The fade applies only while the last scroll direction and the clamped
                        // step agree; otherwise the colour's own alpha stands.
                        mPaint.setAlpha(105 - mNewScrollHeight);
                    }
                    if (mNewScrollY > 0 && mNewScrollHeight <= 120 && mNewScrollHeight > 0) {
                        mPaint.setAlpha(105 + mNewScrollHeight);
                    }
                    // Align CENTER centres the text only horizontally, so the baseline is lowered
                    // by half the height of the digit "1" to centre it vertically.
                    canvas.drawText(String.valueOf(item.date), centerX, centerY + mRect.height()
                            / 2F, mPaint);
                    // The next setColor call replaces this alpha, since a colour carries its own
                    // alpha.
                    mPaint.setAlpha(0);

                    // 绘制事件提醒小圆点
                    if (mNewIsWeek) {
                        // Out-of-month cells get event dots only while mNewIsWeek is set.
                        EventItem item2 = mEvents.get(item);
                        // Dots sit just below the row, at 105% of rowHeight from the cell top,
                        // inside the gap to the next row.
                        float orignPointY = dateTop + rowHeight * 1.05F;
                        mPaint.setStrokeWidth(mEventLineWidth);
                        mPaint.setStrokeCap(Paint.Cap.ROUND);
                        float pointX;
                        if (item2 != null) {
                            int state = item2.getState();
                            int dotRadius = mEventDotRadius;
                            int dotPadding = mEventDotPadding;

                            // 判断当前日期状态
                            if (state == 1) {
                                // State 1, 2 or 3 and above draw one, two or three dots; zero or
                                // negative states draw none.
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 1, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            } else if (state == 2) {
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 2, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(2, 2, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            } else if (state >= 3) {
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(2, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(3, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            }
                        }
                    }
                } else {
                    // 判断当前日历项
                    CalendarItem day = CalendarUtils.getDaySelectCalendar();
                    // Days after today in the shown month get only faded text, with no circle and
                    // no event dots.
                    if (isBiggerThanToday(item)) {
                        mPaint.setColor(mAltColor);
                        if (mNewScrollY < 0 && mNewScrollHeight >= -120 && mNewScrollHeight < 0) {
                            mPaint.setAlpha(105 - mNewScrollHeight);
                        }
                        if (mNewScrollY > 0 && mNewScrollHeight <= 120 && mNewScrollHeight > 0) {
                            mPaint.setAlpha(105 + mNewScrollHeight);
                        }
                        canvas.drawText(String.valueOf(item.date), centerX, centerY + mRect.height()
                                / 2F, mPaint);
                        mPaint.setAlpha(0);
                    } else {
                        // 绘制选中日期/当天
                        if (checkIsSelect(item, day)) {
                            // date is today and has select
                            if (checkToday(item)) {
                                // Selected and today: red filled circle whose radius is the digit
                                // height, with white text.
                                mPaint.setColor(getResources()
                                        .getColor(R.color.calendar_view_today_color_red));
                                canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
                                mPaint.setColor(getResources().getColor(
                                        R.color.calendar_view_today_textcolor_white));
                                canvas.drawText(String.valueOf(item.date), centerX, centerY
                                        + mRect.height() / 2F, mPaint);
                            } else {
                                // Selected but not today: circle in the first dot colour, with
                                // white text.
                                mPaint.setColor(mDotColors[0]);
                                canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
                                mPaint.setColor(getResources().getColor(
                                        R.color.calendar_view_today_textcolor_white));
                                canvas.drawText(String.valueOf(item.date), centerX, centerY
                                        + mRect.height() / 2F, mPaint);
                            }
                        } else {
                            // date is today
                            if (checkToday(item)) {
                                // Today but not selected: divider-colour circle with red text;
                                // other past days differ only in main-colour text.
                                mPaint.setColor(mDividerColor);
                                canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
                                mPaint.setColor(getResources().getColor(
                                        R.color.calendar_view_today_color_red));
                                canvas.drawText(String.valueOf(item.date), centerX, centerY
                                        + mRect.height() / 2F, mPaint);
                            } else {
                                // normal date
                                mPaint.setColor(mDividerColor);
                                canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
                                mPaint.setColor(mMainColor);
                                canvas.drawText(String.valueOf(item.date), centerX, centerY
                                        + mRect.height() / 2F, mPaint);
                            }
                        }

                        // 绘制事件提醒小圆点
                        EventItem item2 = mEvents.get(item);
                        // Today and past days of the shown month get event dots in both week and
                        // month view.
                        float orignPointY = dateTop + rowHeight * 1.05F;
                        mPaint.setStrokeWidth(mEventLineWidth);
                        mPaint.setStrokeCap(Paint.Cap.ROUND);
                        float pointX;
                        if (item2 != null) {
                            int state = item2.getState();
                            int dotRadius = mEventDotRadius;
                            int dotPadding = mEventDotPadding;

                            // 判断当前日期状态
                            if (state == 1) {
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 1, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            } else if (state == 2) {
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 2, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(2, 2, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            } else if (state >= 3) {
                                mPaint.setColor(mDotColors[0]);
                                pointX = getDotX(1, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(2, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                                pointX = getDotX(3, 3, dotRadius, dateLeft, dotPadding, columnWidth);
                                canvas.drawCircle(pointX, orignPointY, dotRadius, mPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param index should be total >= i >=1
     * @param total the total number of dots
     * @param dotRadius radius of dot
     * @param left left of cell
     * @param dotPadding padding between two dots
     * @param columnWidth width of column
     * @see example: if index = 1, total = 2, then return the x of the first dot
     */
    private int getDotX(int index, int total, int dotRadius, int left, int dotPadding,
            int columnWidth) {
        // Rejects a count below one and dots wider than the column.
        if (total < 1 || columnWidth < dotRadius * 2)
            throw new IllegalArgumentException("total must more than 1 and dotRadius is too big");
        // dotmargin总共的
        int dotMarginTotal = columnWidth - total * 2 * dotPadding - dotRadius * 2 * total;

        // The width left after total pairs of padding and diameter is split evenly on both sides,
        // and dot i is centred (2i - 1) times padding plus radius past that margin. Example:
        // columnWidth 152, radius 4, padding 6 and total 3 leave 92, so dots sit at left + 56, 76
        // and 96, centred on 76.
        return left + dotMarginTotal / 2 + (index * 2 - 1) * dotPadding + (index * 2 - 1)
                * dotRadius;
    }

    /**
     * according to the month view to select the row of the child item.
     * 
     * @return get the calendar child item row of index
     */
    public int getRowIndexOfDay() {
        // An empty view, after resetData or before any setter, reports -1.
        if (mYear == 0) {
            return -1;
        }

        int row = 0;
        // If the month is not changing, the row comes from the stored date; otherwise the selected
        // date is searched for in the grid.
        boolean isMonthChange = SelectDateManager.getInstance().isMonthChange();
        if (!isMonthChange) {
            // 不切换月份
            if (mIsWeekView) {
                // 此时mWeekRow代表的是选中的是当前月日历的第几行
                row = mWeekRow;
            } else {
                // 根据日历类获取 日在一月中的第几周
                Calendar cal = new GregorianCalendar(mYear, mMonth, mDate);
                // Sunday first and a one-day minimal first week match the grid's Sunday-first
                // columns, with the partial first week as row 0. Example: if the 1st is a
                // Saturday, the 8th falls in week 2 and row 1, matching cell 13.
                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                cal.setMinimalDaysInFirstWeek(1);
                int temp = cal.get(Calendar.WEEK_OF_MONTH);// WEEK_OF_MONTH 月视图中 第几行
                row = temp - 1;
            }
        } else {
            // 切换月份
            CalendarItem day = CalendarUtils.getDaySelectCalendar();
            if (mData != null && day != null) {
                // Returns the row of the first cell whose fields equal the selected date; if the
                // date is absent, or mData or the selection is null, row 0 results.
                for (int index = 0; index < mData.length; index++) {
                    if (day.year == mData[index].year
                            && day.month == mData[index].month
                            && day.date == mData[index].date)
                        return index / COLUMN_COUNT;
                }
            }
            row = 0;
        }

        return row;
    }

    /**
     * @return the date set by setMonthView or setWeekView
     */
    public CalendarItem getDay() {
        // Builds a new item on each call; after resetData it holds zeros.
        return new CalendarItem(mYear, mMonth, mDate);
    }

    public int getCellWidthAndHeight() {
        // Height of the glyph "1" measured at construction, the same value onDraw uses as circle
        // radius; it does not depend on the view's size.
        return mRect.height();
    }

}
