/*
 * Draws one row of calendar days as a custom Android View and turns touches on its cells into
 * date-selected and long-press callbacks. Callers pass a CalendarItem array to setMonthView or
 * setWeekView, which store it and request a redraw. onDraw and resolveTouchedDate split the width
 * into equal cells separated by dividers using the same arithmetic, so drawing and hit testing
 * agree. onDraw styles each cell by whether it is a weekend, the selected date from CalendarUtils
 * and today. onTouchEvent records the cell under ACTION_DOWN and schedules a long press on a
 * Handler, then on ACTION_UP reports a selection only if the finger lifts on that same cell.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * The row and column counts are static and mutable, so all instances share them. mData must hold
 * at least COLUMN_COUNT times MONTH_ROW_COUNT items, and onDraw reads only the first COLUMN_COUNT
 * of them.
 */
public class DayCalendarChild extends View {
	private static final String TAG = "CalendarGridChild";

	public static int MONTH_ROW_COUNT = 1;
	public static int COLUMN_COUNT = 7;

	/**
	 * Null until setMonthView or setWeekView runs, and again after resetData; drawing or touching
	 * while it is null throws.
	 */
	private CalendarItem[] mData;

	/**
	 * Replaced on every ACTION_DOWN and kept afterwards, so getWeekViewDate and the long-press
	 * runnable read the cell of the latest press.
	 */
	private CalendarItem mDownActionTarget;

	private OnCalendarDateSelectedListener mListener;
	private final Handler mHandler = new Handler();
	private CalendarItem mUpActionTarget;
	/**
	 * Wall-clock milliseconds of the last down and up events, compared on ACTION_UP to tell a
	 * short tap from a hold.
	 */
	long keyDownTime = 0, keyUpTime = 0;

	/**
	 * Runs 500 ms after a press unless ACTION_MOVE to another cell, ACTION_UP or ACTION_CANCEL
	 * removes it first.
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
	/**
	 * Only onDraw's weekend alpha reads these values; setMonthView and setWeekView reset the
	 * height to 0.
	 */
	private float mNewScrollY = 0.0F;
	private int mNewScrollHeight = 0;

	public DayCalendarChild(Context context, int index) {
		super(context);
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.calendar_date_text_size));
		mPaint.setColor(0xffdbdbdb);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRect = new Rect();
		// Bounds of the glyph "1" give one height that is used both as the circle radius and as
		// the baseline offset for every date number.
		mPaint.getTextBounds("1", 0, 1, mRect);

		mMainColor = getResources().getColor(
				R.color.calendar_view_main_textcolor);
		mAltColor = getResources().getColor(R.color.calendar_view_alt_textcolor);

		mDotColors = new int[] {
				getResources().getColor(R.color.date_select_bg_color),
				getResources().getColor(R.color.calendar_view_dot_color_2),
				getResources().getColor(R.color.calendar_view_dot_color_3), };

		mDividerColor = getResources().getColor(
				R.color.calendar_view_transparent_divider_color);
		mDividerWidth = getResources().getDimensionPixelOffset(
				R.dimen.calendar_view_divider_width);

		mGreenColor = getResources().getColor(
				R.color.calendar_view_text_color_green);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			keyDownTime = Calendar.getInstance().getTimeInMillis();
			mDownActionTarget = resolveTouchedDate(event.getX(), event.getY());
			if (mDownActionTarget != null) {
				mHandler.postDelayed(mLongPressRunnable, 500);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			CalendarItem date = resolveTouchedDate(event.getX(), event.getY());
			// Only moving onto a different date cell cancels the long press; moving into a divider
			// gap resolves to null and leaves it pending.
			if (mDownActionTarget != null && date != null
					&& !mDownActionTarget.equals(date)) {
				mHandler.removeCallbacks(mLongPressRunnable);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			keyUpTime = Calendar.getInstance().getTimeInMillis();
			mUpActionTarget = resolveTouchedDate(event.getX(), event.getY());
			if (mUpActionTarget != null && mDownActionTarget != null
					&& mDownActionTarget.equals(mUpActionTarget)
					&& mListener != null) {
				// A hold longer than 500 ms can report both the long press and a selection with
				// flag true; a tap reports flag false.
				if (keyUpTime - keyDownTime > 500L)
					mListener.onCalendarDateSelected(mUpActionTarget, true);
				else
					mListener.onCalendarDateSelected(mUpActionTarget, false);
			}
			mHandler.removeCallbacks(mLongPressRunnable);
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPressRunnable);
			break;
		default:
			break;
		}
		return true;
	}

	public CalendarItem[] getDates() {
		return mData;
	}

	public ArrayList<CalendarItem> getWeekViewDate() {

		ArrayList<CalendarItem> itemlist = new ArrayList<CalendarItem>();
		GregorianCalendar gc = new GregorianCalendar();
		// This needs a prior ACTION_DOWN on a date, since mDownActionTarget is read without a null
		// check. The GregorianCalendar keeps the current time of day, which does not affect
		// WEEK_OF_YEAR.
		gc.set(mDownActionTarget.year, mDownActionTarget.month,
				mDownActionTarget.date);

		for (int row = 0; row < MONTH_ROW_COUNT; row++) {
			for (int column = 0; column < COLUMN_COUNT; column++) {

				GregorianCalendar gc_temp = new GregorianCalendar();
				gc_temp.set(mData[column + COLUMN_COUNT * row].year,
						mData[column + COLUMN_COUNT * row].month,
						mData[column + COLUMN_COUNT * row].date);

				// WEEK_OF_YEAR is compared, so the days of one week are kept together even when
				// the week spans two months.
				if (gc.get(Calendar.WEEK_OF_YEAR) == gc_temp
						.get(Calendar.WEEK_OF_YEAR)) {
					itemlist.add(mData[column + COLUMN_COUNT * row]);
				}

			}
		}

		return itemlist;
	}

	public void resetData() {
		mData = null;
	}

	public void setOnDateSelectedListener(OnCalendarDateSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * With width 720, divider 2 and seven columns, column 3 spans x 309 to 409 and column 4 starts
	 * at 411, so x 410 lands in a divider gap and the method returns null.
	 */
	private CalendarItem resolveTouchedDate(float x, float y) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int cellHeight = viewHeight / MONTH_ROW_COUNT;
		// This remainder padding and the cellWidth below must stay in step with onDraw, or touches
		// resolve to a different cell than the one drawn. Both subtract the dividers from the
		// width.
		int paddingLeft = (viewWidth - COLUMN_COUNT * mDividerWidth)
				% COLUMN_COUNT / 2;
		int cellWidth = (viewWidth - COLUMN_COUNT * mDividerWidth)
				/ COLUMN_COUNT;

		for (int row = 0; row < MONTH_ROW_COUNT; row++) {
			for (int column = 0; column < COLUMN_COUNT; column++) {

				int left = paddingLeft + column * (cellWidth + mDividerWidth);
				int top = row * cellHeight;

				// x bounds are inclusive while y bounds are exclusive, so a touch at y equal to 0
				// or to the view height matches no cell.
				if (x >= left && x <= left + cellWidth && y > top
						&& y < (top + cellHeight)) {

					Log.d(TAG, "ROW == " + row + ",,, clumn == " + column);
					return mData[column + COLUMN_COUNT * row];
				}

			}
		}
		return null;
	}

	// 放月视图数据
	public void setMonthView(CalendarItem[] datas) {
		mNewScrollHeight = 0;
		mData = datas;
		invalidate();
	}

	// 放一周视图数据
	public void setWeekView(CalendarItem[] datas,
			Map<CalendarItem, Integer> colorMaps) {
		mNewScrollHeight = 0;

		// Items are changed in place; an item absent from colorMaps keeps whatever text color it
		// already had.
		for (CalendarItem m : datas) {
			if (colorMaps.containsKey(m)) {
				m.nomalTextColor = colorMaps.get(m);
			}
		}
		mData = datas;
		invalidate();
	}

	/**
	 * Builds one week starting on Sunday with the given date placed at its weekday slot, then
	 * fills the later slots by stepping one day at a time.
	 */
	private CalendarItem[] createCalendarData(int year, int month, int mDate,
			Map<CalendarItem, Integer> colorMaps) {
		CalendarItem[] datas = new CalendarItem[COLUMN_COUNT * MONTH_ROW_COUNT];

		Calendar cal = new GregorianCalendar(year, month, mDate);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int i = 0;
		// DAY_OF_WEEK runs from Sunday = 1, so for a Wednesday (4) count is 3 and slots 0 to 2 get
		// the dates 3, 2 and 1 days earlier.
		int count = dayOfWeek - 1;

		for (; i < count; i++) {
			Calendar preCal = new GregorianCalendar(year, month, mDate);
			preCal.add(Calendar.DAY_OF_MONTH, i - count);
			datas[i] = new CalendarItem(preCal.get(Calendar.YEAR),
					preCal.get(Calendar.MONTH), preCal.get(Calendar.DATE));
			if (colorMaps.containsKey(datas[i])) {
				datas[i].nomalTextColor = colorMaps.get(datas[i]);
			}
		}
		for (int j = i; j < datas.length; j++) {
			CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			if (colorMaps.containsKey(item)) {
				item.nomalTextColor = colorMaps.get(item);
			}
			datas[j] = item;
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return datas;
	}

	/**
	 * Fills the array starting from the week that holds the first of the month; with one row this
	 * yields seven days at most.
	 */
	private CalendarItem[] createCalendarData(int year, int month) {
		CalendarItem[] datas = new CalendarItem[COLUMN_COUNT * MONTH_ROW_COUNT];

		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int i = 1;
		// For a month starting on Tuesday (3), slots 0 and 1 get the two preceding days and slot 2
		// gets the first of the month.
		int count = dayOfWeek;
		for (; i < count; i++) {
			Calendar preCal = new GregorianCalendar(year, month, 1);
			preCal.add(Calendar.DAY_OF_MONTH, i - count);
			datas[i - 1] = new CalendarItem(preCal.get(Calendar.YEAR),
					preCal.get(Calendar.MONTH), preCal.get(Calendar.DATE));

		}

		for (int j = i - 1; j < datas.length; j++) {
			CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			datas[j] = item;
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		return datas;
	}

	/**
	 * Compares year, month and day fields directly, so two items with the same date count as
	 * selected even when they are different objects.
	 */
	private boolean checkIsSelect(CalendarItem item, CalendarItem selectDate) {
		if (item == null || selectDate == null) {
			return false;
		}

		if (selectDate.year == item.year && selectDate.month == item.month
				&& selectDate.date == item.date) {
			return true;
		}

		return false;
	}

	/**
	 * Compares against the device clock in the default time zone; month is 0-based on both sides.
	 */
	private boolean checkToday(CalendarItem date) {
		boolean isToday = false;
		if (date != null) {
			GregorianCalendar ca = new GregorianCalendar();
			isToday = ca.get(Calendar.YEAR) == date.year
					&& date.month == ca.get(Calendar.MONTH) // 0 base.
					&& date.date == ca.get(Calendar.DAY_OF_MONTH);
		}
		return isToday;
	}

	private boolean isBiggerThanToday(CalendarItem date) {

		GregorianCalendar ca = new GregorianCalendar();
		return date.year >= ca.get(Calendar.YEAR)
				&& date.month >= ca.get(Calendar.MONTH)
				&& date.date > ca.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * gc keeps the current time of day, which does not change the weekday of the date that was
	 * set.
	 */
	private boolean isSatOrSunday(CalendarItem date) {

		GregorianCalendar gc = new GregorianCalendar();
		gc.set(date.year, date.month, date.date);
		if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| gc.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			return true;
		}
		return false;

	}

	private final TextPaint mPaint = new TextPaint();
	private final Rect mRect;
	private final int mMainColor;
	private final int mAltColor;
	private final int[] mDotColors;
	private final int mDividerColor;
	private int mDividerWidth;
	private final int mGreenColor;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int y;
		y = viewHeight;
		int paddingLeft = (viewWidth - COLUMN_COUNT * mDividerWidth)
				% COLUMN_COUNT / 2;
		int cellWidth = (viewWidth - COLUMN_COUNT * mDividerWidth)
				/ COLUMN_COUNT;
		for (int c = 0; c < COLUMN_COUNT; c++) {
			CalendarItem data = mData[c];
			// Each column's x is paddingLeft plus c times (cellWidth + mDividerWidth), so the
			// leftover padding is added once. With width 720, divider 2 and seven
			// columns, cellWidth is 100 and paddingLeft is 3, which puts column 3 at x 309.
			int x = paddingLeft + c * (cellWidth + mDividerWidth);
			float centerX = (float) (x + cellWidth / 2.0);
			int topY = y / 4;
			float centerY = (float) (y / 2.0);

			CalendarItem selectDate = CalendarUtils.getDaySelectCalendar();
			// A value of 0 means no color was assigned; the weekday path below then falls back to
			// mMainColor.
			int normalTextColor = data.nomalTextColor;

			// Weekend cells never get the red today text and draw no circle unless selected.
			if (isSatOrSunday(data)) {

				if (checkIsSelect(data, selectDate)) {
					if (checkToday(data)) {
						mPaint.setColor(getResources().getColor(
								R.color.calendar_view_today_color_red));
						canvas.drawCircle(centerX, centerY, mRect.height(),
								mPaint);
						mPaint.setColor(getResources().getColor(
								R.color.calendar_view_today_textcolor_white));
						// drawText places text by its baseline, so adding half the glyph height
						// centers the digits vertically on centerY.
						canvas.drawText(String.valueOf(data.date), centerX,
								centerY + mRect.height() / 2f, mPaint);
					} else {

						mPaint.setColor(mDotColors[0]);
						canvas.drawCircle(centerX, centerY, mRect.height(),
								mPaint);
						mPaint.setColor(getResources().getColor(
								R.color.calendar_view_today_textcolor_white));
						canvas.drawText(String.valueOf(data.date), centerX,
								centerY + mRect.height() / 2f, mPaint);
					}
				} else {
					// Green stays as given; any other weekend color is replaced by mAltColor.
					if (normalTextColor == mGreenColor) {
						mPaint.setColor(normalTextColor);
					} else {
						mPaint.setColor(mAltColor);
						// Alpha becomes 105 minus the height within -120 to -1 and 105 plus it
						// within 1 to 120, so a height of -20 gives alpha 125.
						if (mNewScrollY < 0 && mNewScrollHeight >= -120
								&& mNewScrollHeight < 0) {
							mPaint.setAlpha(105 - mNewScrollHeight);
						}
						if (mNewScrollY > 0 && mNewScrollHeight <= 120
								&& mNewScrollHeight > 0) {
							mPaint.setAlpha(105 + mNewScrollHeight);
						}
					}

					canvas.drawText(String.valueOf(data.date), centerX,
							centerY + mRect.height() / 2f, mPaint);
					// The next setColor call sets alpha again, since the color value carries its
					// own alpha.
					mPaint.setAlpha(0);
				}
				continue;
			}

			if (!checkIsSelect(data, selectDate)) {
				if (checkToday(data)) {
					mPaint.setColor(mDividerColor);
					canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_color_red));
					canvas.drawText(String.valueOf(data.date), centerX, centerY
							+ mRect.height() / 2f, mPaint);
				} else {
					mPaint.setColor(mDividerColor);
					canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);

					// Weekday cells fall back to mMainColor here, whereas weekend cells ignore the
					// stored color unless it is green.
					if (normalTextColor == 0) {
						normalTextColor = mMainColor;
					}
					mPaint.setColor(normalTextColor);

					canvas.drawText(String.valueOf(data.date), centerX, centerY
							+ mRect.height() / 2f, mPaint);

				}

			} else {
				if (checkToday(data)) {
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_color_red));
					canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_textcolor_white));
					canvas.drawText(String.valueOf(data.date), centerX, centerY
							+ mRect.height() / 2f, mPaint);
				} else {
					mPaint.setColor(mDotColors[0]);
					canvas.drawCircle(centerX, centerY, mRect.height(), mPaint);
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_textcolor_white));
					canvas.drawText(String.valueOf(data.date), centerX, centerY
							+ mRect.height() / 2f, mPaint);
				}

			}

		}

	}
}
