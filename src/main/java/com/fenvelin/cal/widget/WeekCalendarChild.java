/*
 * Draws one row of six cells, each labelled with the week-of-year number of a CalendarItem, and
 * turns touches on those cells into tap and long-press callbacks. setWeekView supplies the items
 * and applies per-item text colors, then onDraw lays out the cells and picks fill and text colors
 * depending on whether an item matches the week selection from CalendarUtils and whether it is
 * today. onTouchEvent finds the item under the finger through resolveTouchedDate, which uses the
 * same cell geometry as onDraw. ACTION_DOWN posts a delayed long-press runnable on a Handler, and
 * ACTION_UP or ACTION_CANCEL removes it. Both drawing and hit-testing index mData directly, so it
 * must hold COLUMN_COUNT items first.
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
import com.fenvelin.cal.util.CalendarUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * 日历的子View，绘制一行周数
 *
 */
public class WeekCalendarChild extends View {
    private static final String TAG = "WeekCalendarChild";

    /**
     * onDraw and resolveTouchedDate both divide the width by this count and index mData up to it,
     * and createCalendarData fills indexes 0 to 5 by hand.
     */
    public static int     COLUMN_COUNT = 6;          // 固定六列     -- 不能修改哟

    private final Handler mHandler     = new Handler();
    /**
     * Timestamps in milliseconds of the last down and up; their difference decides the boolean
     * passed to onCalendarDateSelected.
     */
    long keyDownTime = 0;
    long keyUpTime = 0 ;
    /*
     * 点击和长按的数据以及实现
	 */
    private CalendarItem  mDownActionTarget;
    /**
     * Compared with mDownActionTarget on ACTION_UP, so a tap counts only when the finger lifts on
     * the cell it went down on.
     */
    private CalendarItem  mUpActionTarget;
    /**
     * Posted 500 ms after a down on a cell, it fires only if no up, no cancel and no move onto a
     * different cell removed it first.
     */
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDownActionTarget != null && mListener != null) {
                Log.e(TAG, "LONG PRESSED " + mDownActionTarget.toString());
                mListener.onCalendarDateLongPressed(mDownActionTarget);
            }
        }
    };

    private final TextPaint mPaint;
    private final Rect      mRect;
    private CalendarItem[]  mData;

    private final int       mMainColor;
    private final int       mAltColor;
    private final int[]     mDotColors;
    private final int       mDividerColor;

    private int mDividerWidth;

    private final int mGreenColor;

    public WeekCalendarChild(Context context, int key) {
        super(context);

        mPaint = new TextPaint();
        mPaint.setTextSize(getResources().getDimension(R.dimen.calendar_date_text_size));
        mPaint.setColor(0xffdbdbdb);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRect = new Rect();
        // The height of "1" serves both as the circle radius and as the baseline shift, since
        // drawText adds half of it to the cell centre to centre the digits vertically.
        mPaint.getTextBounds("1", 0, 1, mRect);

        mMainColor = getResources().getColor(R.color.calendar_view_main_textcolor);
        mAltColor = getResources().getColor(R.color.calendar_view_alt_textcolor);
        // Only index 0 is read in this class, as the fill for a selected date that is not today.
        mDotColors = new int[]{
                getResources().getColor(R.color.date_select_bg_color),
                getResources().getColor(R.color.calendar_view_dot_color_2),
                getResources().getColor(R.color.calendar_view_dot_color_3)
        };
        mDividerColor = getResources().getColor(R.color.calendar_view_transparent_divider_color);
        mDividerWidth = getResources().getDimensionPixelOffset(R.dimen.calendar_view_divider_width);
        mGreenColor = getResources().getColor(R.color.calendar_view_text_color_green);
    }

    public CalendarItem[] getDates() {
        return mData;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPressRunnable);
                break;

            case MotionEvent.ACTION_DOWN:
            	keyDownTime = Calendar.getInstance().getTimeInMillis();
                mDownActionTarget = resolveTouchedDate(event.getX(), event.getY());
                if (mDownActionTarget != null) {
                    mHandler.postDelayed(mLongPressRunnable, 500L);
                }
                break;

            // A move onto a different cell cancels the pending long press. A move over a divider
            // or outside the row resolves to null, which leaves it armed.
            case MotionEvent.ACTION_MOVE:
                CalendarItem moving = resolveTouchedDate(event.getX(), event.getY());
                if (mDownActionTarget != null && moving != null && !mDownActionTarget.equals(moving)) {
                    mHandler.removeCallbacks(mLongPressRunnable);
                }
                break;

            case MotionEvent.ACTION_UP:
            	keyUpTime = Calendar.getInstance().getTimeInMillis();
                mUpActionTarget = resolveTouchedDate(event.getX(), event.getY());
                if (mUpActionTarget != null && mDownActionTarget != null && mDownActionTarget.equals(mUpActionTarget)
                        && mListener != null) {
	                // Example: a down at 1000 ms and an up at 1600 ms give 600 > 500, so true is
	                // passed. The long-press runnable posted at the down would already have run at
	                // 1500 ms as well.
	                if (keyUpTime - keyDownTime > 500L) {
	                	mListener.onCalendarDateSelected(mUpActionTarget, true);
	                } else {
	                	mListener.onCalendarDateSelected(mUpActionTarget, false);
	                }
                }
                // Redraws and drops the pending long press on every up, whether or not a tap was
                // reported.
                invalidate();
                mHandler.removeCallbacks(mLongPressRunnable);
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * After this, setWeekView must supply new items before the next draw or touch on a cell.
     */
    public void resetData() {
        mData = null;
    }

    private OnCalendarDateSelectedListener mListener;

    public void setOnDateSelectedListener(OnCalendarDateSelectedListener listener) {
        mListener = listener;
    }

    /* 计算点击/触摸事件的日期 */
    private CalendarItem resolveTouchedDate(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        // Hit cells match the drawn cells: itemWidth leaves out the dividers and each cell steps
        // by itemWidth plus one divider. For width 1080 and divider 2, around = 1068 % 6 = 0,
        // offset 0, each cell is 178 px and steps by 180.
        int around = ((width - COLUMN_COUNT * mDividerWidth) % COLUMN_COUNT);
        int offset = around / 2;
        int itemWidth = (width - COLUMN_COUNT * mDividerWidth) / COLUMN_COUNT;
        // Both cell edges are inclusive, so x inside a divider gap matches no cell and yields
        // null. y must lie strictly inside the view.
        for (int i = 0; i < COLUMN_COUNT; i++) {
            if (x >= (offset + i * (itemWidth + mDividerWidth)) && x <= (offset + i * (itemWidth + mDividerWidth) + itemWidth) &&
                    y > 0 && y < height) {
                return mData[i];
            }
        }

        return null;
    }

    /**
     * Mapped colors overwrite nomalTextColor on the caller's own items. Items with no map entry
     * keep whatever color they already had. The array is stored as given.
     */
    public void setWeekView(CalendarItem[] date, Map<CalendarItem, Integer> colorMaps) {
        // 时间数据
        for (CalendarItem ci : date) {
            if (colorMaps.containsKey(ci)) {
                ci.nomalTextColor = colorMaps.get(ci);
            }
        }
        mData = date;
        invalidate();
    }

    /* 初始化日历数据 */
    private CalendarItem[] createCalendarData(int year, int month, int date,
            Map<CalendarItem, Integer> colorMaps) {
        CalendarItem[] arr = new CalendarItem[COLUMN_COUNT];
        // Builds dates one week apart that end at the given date. For i = 5, index 0 holds the
        // date minus 35 days; for i = 0, index 5 holds the date itself. The month is zero-based,
        // as GregorianCalendar expects.
        for (int i = 5; i >= 0; i--) {
            Calendar calendar = new GregorianCalendar(year, month, date);
            calendar.add(Calendar.WEEK_OF_YEAR, -i);
            arr[5 - i] = new CalendarItem(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // 判断颜色
            if (colorMaps.containsKey(arr[5 - i])) {
                arr[5 - i].nomalTextColor = colorMaps.get(arr[5 - i]);
            }
        }
        return arr;
    }

    /**
     * Compares the year, month and date fields one by one; a null on either side gives false.
     */
    private boolean checkIsSelect(CalendarItem ci, CalendarItem mSelect) {
        if (ci != null && mSelect != null && mSelect.year == ci.year && mSelect.month == ci.month
                && mSelect.date == ci.date) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares against the current date of the default calendar, so the result changes when the
     * day rolls over.
     */
    private boolean checkToday(CalendarItem ci) {
        if (ci != null) {
            GregorianCalendar today = new GregorianCalendar();
            if (today.get(Calendar.YEAR) == ci.year && ci.month == today.get(Calendar.MONTH)
                    && ci.date == today.get(Calendar.DAY_OF_MONTH)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /* 判断是否在今天所在周之后 */
    private boolean isBiggerThanToday(CalendarItem ci) {
    	// Starts from now and overwrites the year, month and date, then compares week numbers. It
    	// returns true only when the year is not earlier and the week is strictly later. Example:
    	// week 10 of next year against week 40 today gives false.
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, ci.year);
    	cal.set(Calendar.MONTH, ci.month);
    	cal.set(Calendar.DATE, ci.date);
    	GregorianCalendar today = new GregorianCalendar();
    	int year1 = cal.get(Calendar.YEAR);
    	int year2 = today.get(Calendar.YEAR);
    	int week1 = cal.get(Calendar.WEEK_OF_YEAR);
    	int week2 = today.get(Calendar.WEEK_OF_YEAR);
    	if (year1 >= year2 && week1 > week2) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        float centerY = (float) (height / 2.0);
        // The same leftover split as in resolveTouchedDate. Here dividerWidth holds the left
        // margin, half the pixels that the integer division of itemWidth leaves over.
        int around = ((width - COLUMN_COUNT * mDividerWidth) % COLUMN_COUNT);
        int dividerWidth = around / 2;
        int offset = 0;
        int itemWidth = (width - COLUMN_COUNT * mDividerWidth) / COLUMN_COUNT;
        float centerX = 0;
        for (int i = 0; i < COLUMN_COUNT; i++) {
        	CalendarItem ci = mData[i];
        	offset = dividerWidth + i * (itemWidth + mDividerWidth);
        	centerX = (float) (offset + itemWidth / 2.0);

	        float drawStringOffsetX = centerX;
	        float drawStringOffsetY = centerY;
	        // Read again for each cell, so each draw reflects the current selection.
	        CalendarItem mSelect = CalendarUtils.getWeekSelectCalendar();
	        int color = ci.nomalTextColor;
	        float radius = mRect.height();
	
	        // Four cases. Selected and today gives a red fill with white text. Selected otherwise
	        // gives an mDotColors[0] fill with white text. Today but unselected gives an
	        // mDividerColor fill with text in mGreenColor if the item has it, else red. All other
	        // cells get an mDividerColor fill.
	        if (checkIsSelect(ci, mSelect)) {
	        	if (checkToday(ci)) {
		            mPaint.setColor(getResources().getColor(R.color.calendar_view_today_color_red));
		            canvas.drawCircle(drawStringOffsetX, drawStringOffsetY, radius, mPaint);
		            mPaint.setColor(getResources().getColor(R.color.calendar_view_today_textcolor_white));
		            canvas.drawText(getWeekStr(ci), drawStringOffsetX, drawStringOffsetY + mRect.height() / 2.0f,
		                    mPaint);
	        	} else {
		            mPaint.setColor(mDotColors[0]);
		            canvas.drawCircle(drawStringOffsetX, drawStringOffsetY, radius, mPaint);
		            mPaint.setColor(getResources().getColor(R.color.calendar_view_today_textcolor_white));
		            canvas.drawText(getWeekStr(ci), drawStringOffsetX, drawStringOffsetY + mRect.height() / 2.0f,
		                    mPaint);
	        	}
	        } else {
	        	if (checkToday(ci)) {
		        	mPaint.setColor(mDividerColor);
		            canvas.drawCircle(drawStringOffsetX, drawStringOffsetY, radius, mPaint);
		            if (color == mGreenColor) {
		            	mPaint.setColor(color);
		            } else {
		            	mPaint.setColor(getResources().getColor(R.color.calendar_view_today_color_red));
		            }
		            canvas.drawText(getWeekStr(ci), drawStringOffsetX, drawStringOffsetY + mRect.height() / 2.0F, mPaint);
	        	} else {
		        	mPaint.setColor(mDividerColor);
		            canvas.drawCircle(drawStringOffsetX, drawStringOffsetY, radius, mPaint);
		            // A color of 0 means none was assigned, so the main text color is used.
		            mPaint.setColor(color == 0 ? mMainColor : color);
		            canvas.drawText(getWeekStr(ci), drawStringOffsetX, drawStringOffsetY + mRect.height() / 2.0f, mPaint);
	        	}
	        }
        }
    }
    
	/* 获取日期在一年中是第几周 */
    private String getWeekStr(CalendarItem ci) {
    	// WEEK_OF_YEAR follows the default locale's first day of week and minimal-days rules, so
    	// the same date can show different numbers under different locales.
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, ci.year);
    	cal.set(Calendar.MONTH, ci.month);
    	cal.set(Calendar.DATE, ci.date);
    	 return String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
    }
}
