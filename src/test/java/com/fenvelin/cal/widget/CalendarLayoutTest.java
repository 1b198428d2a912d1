/*
 * Drives the week, day and month calendar widgets under Robolectric on one activity. The tap tests
 * register a listener that records each reported item, lay the layout out at 700×140, find the
 * child whose dates contain a given day, and send a down/up pair to the centre of one column. The
 * drag test sends vertical moves to CalendarWidget and checks its expand and collapse callbacks
 * and the height of its calendar rectangle. Two plain tests check week comparison across a year
 * boundary and a month view's row count; months are 0-based throughout, as the comment in the
 * week-comparison test reads them.
 */
package com.fenvelin.cal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tap on a day of the week and day calendars reports that day and makes it the selection. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLayoutTest {

    /**
     * Every item the listener reports, in order; the tap tests read index 0 as the first report.
     */
    private final List<CalendarItem> selected = new ArrayList<CalendarItem>();
    private final OnCalendarDateSelectedListener listener = new OnCalendarDateSelectedListener() {
        @Override
        public void onCalendarDateSelected(CalendarItem item, boolean isSameBlock) {
            // isSameBlock is ignored; only the reported item is checked.
            selected.add(item);
        }

        @Override
        public void onCalendarDateLongPressed(CalendarItem item) {
        }
    };

    @Test
    public void weekCalendarReportsTheTappedWeek() {
        WeekCalendarLayout layout = new WeekCalendarLayout(activity());
        layout.setOnCalendarDateSelectedListener(listener);
        layout.setDate(2026, 11, 13);
        show(layout);
        WeekCalendarChild child = (WeekCalendarChild) childShowing(layout, new CalendarItem(2026, 11, 13));
        // six columns, one a week, the set date last
        tap(child, 2);
        // The set date sits in the last of six weekly columns (index 5), so column 2 is three
        // weeks earlier: 13 Dec minus 21 days is 22 Nov, that is (2026, 10, 22).
        assertEquals(new CalendarItem(2026, 10, 22), selected.get(0));
        // The tap must also update the shared week selection read from CalendarUtils, not only
        // notify the listener.
        assertEquals(new CalendarItem(2026, 10, 22), CalendarUtils.getWeekSelectCalendar());
    }

    @Test
    public void dayCalendarReportsTheTappedDay() {
        DayCalendarLayout layout = new DayCalendarLayout(activity());
        layout.setOnCalendarDateSelectedListener(listener);
        layout.setDate(2026, 11, 16);
        show(layout);
        CalendarItem[] week = layout.getCurrentWeekDates();
        // 13 Dec 2026 is a Sunday, so the week holding 16 Dec is expected to begin on Sunday.
        assertEquals(new CalendarItem(2026, 11, 13), week[0]);
        DayCalendarChild child = (DayCalendarChild) childShowing(layout, new CalendarItem(2026, 11, 16));
        // Column 6 of the week from Sunday 13 Dec is Saturday 19 Dec.
        tap(child, 6);
        assertEquals(new CalendarItem(2026, 11, 19), selected.get(0));
        assertEquals(new CalendarItem(2026, 11, 19), CalendarUtils.getDaySelectCalendar());
    }

    /**
     * JUnit builds a fresh test instance per test, so each test gets its own activity; setup()
     * takes it through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Activity activity() {
        return activity;
    }

    /**
     * Measuring and laying out by hand gives the children real widths; without it getWidth is 0
     * and every tap would land at x 0.
     */
    private void show(ViewGroup layout) {
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 700, 140);
    }

    /**
     * Depth-first search for the first week or day child whose getDates() contains day, since the
     * layout can hold more than one such child. Returns null when none does, which tap's
     * assertNotNull then reports.
     */
    private View childShowing(View view, CalendarItem day) {
        CalendarItem[] dates = view instanceof WeekCalendarChild ? ((WeekCalendarChild) view).getDates()
                : view instanceof DayCalendarChild ? ((DayCalendarChild) view).getDates() : null;
        if (dates != null) {
            for (CalendarItem item : dates) {
                if (day.equals(item)) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = childShowing(group.getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(View child, int column) {
        assertNotNull(child);
        int columns = child instanceof WeekCalendarChild ? WeekCalendarChild.COLUMN_COUNT : DayCalendarChild.COLUMN_COUNT;
        // getWidth()/columns is integer division before the float multiply: for a 700-wide child
        // with 7 columns the column width is 100, and column 6 gives x 650.
        float x = child.getWidth() / columns * (column + 0.5f);
        float y = child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        child.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one point, 50 ms apart, so the child gets a press and release with no
        // movement between.
        child.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void verticalDragOpensTheMonthAndDragBackClosesIt() {
        final List<String> changes = new ArrayList<String>();
        CalendarWidget widget = new CalendarWidget(activity());
        widget.setExtraView(new View(activity()));
        widget.setOnCalendarChangeListener(new OnCalendarChangeListener() {
            @Override
            public void onExpanded() {
                changes.add("expanded");
            }

            @Override
            public void onUnExpanded() {
                changes.add("collapsed");
            }

            @Override
            public void onSelectChanged(CalendarItem preItem, boolean hasScroll) {
            }
        });
        activity.setContentView(widget);
        // Lets posted layout work run, so the widget has its collapsed size before it is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The collapsed height, the baseline for both later checks.
        int weekHeight = widget.getCalendarViewEffRect().height();
        // from the middle of the first row shown, below the day titles
        float y = widget.getChildAt(0).getHeight() + widget.mRowHeight / 2f;
        // A press, two moves of 60 px each downwards, and a release at the last point.
        drag(widget, y, y + 60, y + 120);
        assertEquals(Arrays.asList("expanded"), changes);
        // Open as a month means more than three week rows tall.
        assertTrue(widget.getCalendarViewEffRect().height() > 3 * weekHeight);
        drag(widget, y, y - 60, y - 120);
        assertEquals(Arrays.asList("expanded", "collapsed"), changes);
        // Dragging back up restores exactly the collapsed height, and each change fired its
        // callback once.
        assertEquals(weekHeight, widget.getCalendarViewEffRect().height());
    }

    /**
     * Moves are 20 ms apart and the release comes at the last point; idling 2 s lets any settle
     * animation finish before the caller asserts.
     */
    private void drag(View view, float... ys) {
        float x = view.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void weekComparisonGoesByTheWeeksYear() {
        // 27 Dec 2026 opens week 1 of 2027; 2 Jan 2026 lies in week 1 of 2026
        assertFalse(CalendarUtils.equals(new CalendarItem(2026, 11, 27), new CalendarItem(2026, 0, 2), CalendarUtils.WORK_SUMMARY_WEEK));
        // The same pair matches once both days lie in week 1 of 2027, so equality goes by the
        // week's own year.
        assertTrue(CalendarUtils.equals(new CalendarItem(2026, 11, 27), new CalendarItem(2027, 0, 2), CalendarUtils.WORK_SUMMARY_WEEK));
    }

    @Test
    public void februaryThatStartsOnSundayShowsFourRows() {
        CalendarWidgetChild child = new CalendarWidgetChild(activity(), 0);
        child.setMonthView(2026, 1, 10);
        // Feb 2026 starts on Sunday and has 28 days, filling exactly four Sunday-first rows; March
        // also starts on Sunday and its 31 days need five.
        assertEquals(4, child.MONTH_ROW_COUNT);
        child.setMonthView(2026, 2, 10);
        assertEquals(5, child.MONTH_ROW_COUNT);
    }
}
