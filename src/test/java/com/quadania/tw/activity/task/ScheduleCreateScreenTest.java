/*
 * Long-presses today's cell on the task tab's week calendar, which opens the schedule quick-create
 * screen. It then taps another day in the row that screen draws and presses its detail button. It
 * checks that the task editor is started with that day as its end date. Every touch lands at the
 * centre of a cell, taken from the calendar's geometry of seven equal columns and MONTH_ROW_COUNT
 * equal rows.
 */
package com.quadania.tw.activity.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvelin.cal.widget.CalendarWidgetChild;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.schedule.ScheduleCreateActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The schedule quick-create row over the task page's calendar. Its cells are as high as the
 * calendar's drawn digits, so the fonts need real metrics, for the whole class (a run loads the
 * audio library once, in one graphics mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleCreateScreenTest {
	@Rule
	public final Users users = new Users(true, 1000);

	@Test
	public void dayTappedInTheQuickCreateRowGoesToTheDetailScreen() throws Exception {
		MainActivity main = (MainActivity) users.signUp("13800008033");
		AppDriver.click(main, R.id.rb_task);
		AppDriver.idle(1000);
		Calendar day = Calendar.getInstance();
		CalendarWidgetChild week = TaskScreensTest.weekShowing(main.findViewById(R.id.calendar), day);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so column is 0 to 6 with Sunday
		// leftmost; a Wednesday (4) gives column 3.
		int column = day.get(Calendar.DAY_OF_WEEK) - 1;
		// Centre of the column: a 700-pixel-wide week gives 100 per column, so column 3 is touched
		// at x = 100 × 3.5 = 350.
		float x = week.getWidth() / 7f * (column + 0.5f);
		float y = week.getHeight() / (float) week.MONTH_ROW_COUNT * (week.getRowIndexOfDay() + 0.5f);
		// Earlier starts are cleared so that AppDriver.follow picks up the screen this press
		// opens, not one left from sign-up.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		long now = SystemClock.uptimeMillis();
		week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held 700 ms between down and up, longer than the platform's long-press
		// timeout, so the calendar reads it as a long press rather than a tap.
		AppDriver.idle(700);
		week.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, y, 0));
		Activity create = AppDriver.follow(main);
		// another day of the row drawn over the week, then 详细
		int target = column == 6 ? 5 : column + 1;
		day.add(Calendar.DAY_OF_MONTH, target - column);
		// The y of the day row is the sum of this extra's second and third values, as the touches
		// below use it.
		int[] row = create.getIntent().getIntArrayExtra("XY_Information");
		// The target column's centre across the full screen width, for example width 700 and
		// target 4 give 100 × 4.5 = 450.
		float dayX = ScheduleCreateActivity.getScreenWidth(create) / 7 * (target + 0.5f);
		View root = create.findViewById(R.id.layoutRoot);
		now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dayX, row[1] + row[2], 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, dayX, row[1] + row[2], 0));
		AppDriver.click(create, R.id.tvDetailInfo);
		Intent detail = shadowOf(create).getNextStartedActivity();
		assertEquals(TaskCreateActivity.class.getName(), detail.getComponent().getClassName());
		// The end date is passed as a yyyy-MM-dd string of the shifted day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), detail.getStringExtra("mEndDateStr"));
	}
}
