/*
 * Draws a single row of COLUMN_COUNT month cells and turns taps on those cells into listener
 * callbacks. Each cell is a filled circle with the month number, 1 to 12, inside it. setMonthView
 * supplies the CalendarItem array and applies per-item text colours. onDraw and resolveTouchedDate
 * split the width into the same equal cells separated by dividers, so drawing and hit-testing stay
 * aligned. onTouchEvent records the cell under ACTION_DOWN and schedules a long-press callback on
 * a Handler. On ACTION_UP it reports a selection only if the finger lifts on that same cell.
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

public class MonthCalendarChild extends View {

	private static final String TAG = "MonthCalendarChild";
	/**
	 * Number of cells in the row; onDraw and resolveTouchedDate both read it, and the data array
	 * must hold at least this many items. It is static and not final, so a change affects every
	 * instance.
	 */
	public static int COLUMN_COUNT = 6;

	private final int mMainColor;
	private final int mAltColor;
	private final int[] mDotColors;
	private final int mDividerColor;

	private final int mGreenColor;

	private final TextPaint mPaint;
	private final Rect mRect;
	/**
	 * Pixel gap between cells; one divider width per column is taken out of the width before it is
	 * divided into cells.
	 */
	private int mDividerWidth;
	private CalendarItem[] mData;

	/**
	 * Bound to the looper of the constructing thread, so the long-press runnable runs on that
	 * thread, normally the UI thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Cell under the finger at ACTION_DOWN; the long-press runnable and the ACTION_UP match check
	 * both read it.
	 */
	private CalendarItem mDownActionTarget;
	private CalendarItem mUpActionTarget;

	/**
	 * Wall-clock times of the last down and up events, used on release to tell a long hold from a
	 * short tap.
	 */
	long keyDownTime = 0;
	long keyUpTime = 0;

	/**
	 * Posted 500 ms after an ACTION_DOWN that lands on a cell. ACTION_UP, ACTION_CANCEL or moving
	 * onto another cell removes it first; otherwise it reports a long press of the down cell.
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

	private OnCalendarDateSelectedListener mListener;

	/**
	 * Text bounds of "1" are measured once into mRect; that height later serves as the circle
	 * radius and the vertical text offset in onDraw.
	 */
	public MonthCalendarChild(Context context, int key) {
		super(context);
		mPaint = new TextPaint();
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.calendar_date_text_size));
		mPaint.setColor(0xFFDBDBDB);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRect = new Rect();
		mPaint.getTextBounds("1", 0, 1, mRect);

		mMainColor = getResources()
				.getColor(R.color.calendar_view_main_textcolor);
		mAltColor = getResources()
				.getColor(R.color.calendar_view_alt_textcolor);

		mDotColors = new int[] {
				getResources().getColor(R.color.date_select_bg_color),
				getResources()
						.getColor(R.color.calendar_view_dot_color_2),
				getResources()
						.getColor(R.color.calendar_view_dot_color_3) };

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
		case MotionEvent.ACTION_UP:
			keyUpTime = Calendar.getInstance().getTimeInMillis();
			mUpActionTarget = resolveTouchedDate(event.getX(), event.getY());
			if (mUpActionTarget != null
					&& mDownActionTarget != null
					&& mDownActionTarget.equals(mUpActionTarget)
					&& mListener != null) {
				// Holds longer than 500 ms, the same delay as the long-press runnable, report the
				// selection with true, and shorter taps with false. Lifting on a different cell or
				// in a divider gap reports nothing.
				if (keyUpTime - keyDownTime > 500) {
					mListener.onCalendarDateSelected(mUpActionTarget, true);
				} else {
					mListener.onCalendarDateSelected(mUpActionTarget, false);
				}
			}
			mHandler.removeCallbacks(mLongPressRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			CalendarItem moveTarget = resolveTouchedDate(event.getX(),
					event.getY());
			// Moving within the same cell or into a gap keeps the long press pending; only
			// entering a different cell cancels it.
			if (mDownActionTarget != null && moveTarget != null
					&& !mDownActionTarget.equals(moveTarget)) {
				mHandler.removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPressRunnable);
			break;
		}
		// Returning true for every action keeps the view receiving the rest of the gesture.
		return true;
	}

	public void resetData() {
		this.mData = null;
	}

	public void setOnDateSelectedListener(OnCalendarDateSelectedListener l) {
		this.mListener = l;
	}

	/**
	 * Returns the item whose cell contains x, or null for a divider gap or a y outside the view.
	 * Example: width 1000 and divider 2 leave 988 pixels, cells of 164 and an hspace of 2. Cell 1
	 * then spans 168 to 332, and x 167 falls in the gap and yields null.
	 */
	private CalendarItem resolveTouchedDate(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		int count = COLUMN_COUNT;
		int idx = -1;
		// Half of the pixels left over by the integer division, used as a left margin to centre
		// the row.
		int hspace = (w - count * mDividerWidth) % count / 2;
		// Hit cells use the same width as onDraw, (w - dividers)/count (164), with a divider
		// between neighbouring cells.
		int innerWw = (w - count * mDividerWidth) / count;

		int minRow, maxRow, minCol, maxCol;
		minRow = hspace;
		maxRow = innerWw + minRow;
		for (int j = 0; j < count; j++) {
			minCol = minRow + (j) * (innerWw + mDividerWidth);
			maxCol = maxRow + j * (innerWw + mDividerWidth);
			if ((x >= minCol && x <= maxCol) && (y > 0 && y < h)) {
				idx = j;
				break;
			}

		}
		if (idx >= 0)
			return mData[idx];
		else
			return null;
	}

	/**
	 * Applies colours from colorMaps to matching items in place, then keeps this same array as the
	 * view's data and schedules a redraw. Items without a map entry keep their current
	 * nomalTextColor.
	 */
	public void setMonthView(CalendarItem data[],
			Map<CalendarItem, Integer> colorMaps) {

		for (CalendarItem i : data) {
			if (colorMaps.containsKey(i))
				i.nomalTextColor = colorMaps.get(i);
		}

		mData = data;
		invalidate();

	}

	private CalendarItem[] createCalendarData(int year, int month, int date,
			Map<CalendarItem, Integer> colorMaps) {
		CalendarItem data[] = new CalendarItem[COLUMN_COUNT];
		for (int i = 5; i >= 0; i--) {
			GregorianCalendar gregorianCalendar = new GregorianCalendar(year,
					month, date);
			gregorianCalendar.add(Calendar.MONTH, -i);
			data[5 - i] = new CalendarItem(
					gregorianCalendar.get(Calendar.YEAR),
					gregorianCalendar.get(Calendar.MONTH),
					gregorianCalendar.get(Calendar.DATE));

			if (colorMaps.containsKey(data[5 - i]))
				data[5 - i].nomalTextColor = colorMaps
						.get(data[5 - i]);
		}
		return data;
	}

	/**
	 * Matches on the year, month and date fields; false if either item is null.
	 */
	private boolean checkIsSelect(CalendarItem item,
                                  CalendarItem selectItem) {
		if (item != null && selectItem != null) {
			if (selectItem.year == item.year && selectItem.month == item.month
					&& selectItem.date == item.date)
				return true;
		}
		return false;
	}

	/**
	 * Compares against the current date in the default time zone, read afresh on each call.
	 */
	private boolean checkToday(CalendarItem item) {
		if (item != null) {
			GregorianCalendar now = new GregorianCalendar();
			if (now.get(Calendar.YEAR) == item.year
					&& item.month == now.get(Calendar.MONTH)
					&& item.date == now.get(Calendar.DATE))
				return true;
		}
		return false;
	}

	private boolean isBiggerThanToday(CalendarItem item) {
		GregorianCalendar now = new GregorianCalendar();
		if (item.year >= now.get(Calendar.YEAR) && item.month > now.get(Calendar.MONTH))
				return true;
		return false;
	}


	/**
	 * Returns the stored array itself, so a caller's changes show up in the next draw.
	 */
	public CalendarItem[] getDates() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		int idx = 0;
		// Same cell geometry as resolveTouchedDate, so a cell drawn here is the cell a touch there
		// resolves to.
		int hspace = (w - COLUMN_COUNT * mDividerWidth) % COLUMN_COUNT / 2;
		int innerWw = (w - COLUMN_COUNT * mDividerWidth) / COLUMN_COUNT;
		int minCol = 0;
		for (int i = 0; i < COLUMN_COUNT; i++) {
			idx = i;
			CalendarItem item = mData[idx];
			// Cell left edge; hspace is added once, before the first column.
			minCol = hspace + idx * (innerWw + mDividerWidth);
			float cx = minCol + (innerWw) / 2.0f;
			float cy = (h) / 2.0f;
			// The radius equals the measured height of "1", so circle size follows the text size
			// dimension rather than the cell width.
			float radius = mRect.height();
			CalendarItem selectI = CalendarUtils.getMonthSelectCalendar();
			// A value of zero makes the plain-cell branch fall back to mMainColor.
			int text_color = item.nomalTextColor;
			//当前选择的月份
			if (checkIsSelect(item, selectI)) {
				//是否今天也是同一天，若还是同一天，则为选择圆点升级成圆圈
				if (checkToday(item)) {
					mPaint.setColor(getResources()
							.getColor(R.color.calendar_view_today_color_red));
					canvas.drawCircle(cx, cy, radius, mPaint);
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_textcolor_white));
					// Adding half the digit height to the centre sets the baseline so the text
					// sits vertically centred in the circle; CENTER alignment handles only the
					// horizontal axis.
					canvas.drawText(getMonthStr(item), cx,
							cy + mRect.height() / 2.0f, mPaint);
				} else //非今天，选中圆点
				{
					mPaint.setColor(mDotColors[0]);
					canvas.drawCircle(cx, cy, radius, mPaint);
					mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_textcolor_white));
					canvas.drawText(getMonthStr(item), cx,
							cy + mRect.height() / 2.0f, mPaint);
				}
			} else //当前非选择月份
			{
				//是否今天也是同一天，若还是同一天
				if (checkToday(item)) {
					// Unselected cells still get a circle, filled with the divider colour.
					mPaint.setColor(mDividerColor);
					canvas.drawCircle(cx, cy, radius, mPaint);
					if (text_color == mGreenColor) {//今日有记录,则字体为绿色
						mPaint.setColor(text_color);
					} else
						mPaint.setColor(getResources().getColor(
							R.color.calendar_view_today_color_red));//今日无记录，则今日字体为红色
					canvas.drawText(getMonthStr(item), cx,
							cy + mRect.height() / 2.0f, mPaint);
				} else//非今日
				{
					mPaint.setColor(mDividerColor);
					canvas.drawCircle(cx, cy, radius, mPaint);
					if (text_color != 0)
						mPaint.setColor(text_color);//记录中的字体颜色设置为改天的字体
					else
						//未记录的字体
						mPaint.setColor(mMainColor);

					canvas.drawText(getMonthStr(item), cx,
							cy + mRect.height() / 2.0f, mPaint);
				}

			}

		}
	}

	/**
	 * Sets the item's fields on a fresh Calendar and reads the month back. One is added because
	 * Calendar months start at 0, so an item with month 0 gives "1".
	 */
	private String getMonthStr(CalendarItem item) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, item.year);
		c.set(Calendar.MONTH, item.month);
		c.set(Calendar.DATE, item.date);
		return String.valueOf(c.get(Calendar.MONTH) + 1);
	}

}
