/*
 * Shows one week per page in a ViewPager that always has exactly three pages: the previous,
 * current and next week, each held as WeekData. When a swipe settles on page 0 or 2, shift() moves
 * the selected day a week back or forward, rebuilds the three weeks around it and jumps back to
 * page 1 without animation, so the pager can be swiped without end. The selected day lives in
 * CalendarUtils. Page views are found by week key, so every change of the window must be followed
 * by notifyDataSetChanged() or finishUpdate() to redraw the children.
 */
package com.fenvelin.cal.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Day view of the calendar: one page a week (Sunday to Saturday, a {@link DayCalendarChild}),
 * swiped a week back or forward, in the same three-page window as {@link WeekCalendarLayout}.
 */
public class DayCalendarLayout extends LinearLayout {
    /**
     * Day colours handed to every child on redraw. Entries accumulate, with later maps overwriting
     * earlier ones for the same day, and this class never clears them.
     */
    private final HashMap<CalendarItem, Integer> mItemColorMap = new HashMap<CalendarItem, Integer>();
    /**
     * Defers the window shift until the pager has finished its own scroll-state callback.
     */
    private final Handler mHandler = new Handler();
    public CalendarPagerAdapter mAdapter;
    private OnCalendarDateSelectedListener mOutListener;
    private OnCalendarChangeListener mOutChangeListener;
    private ViewPager mCalendarPager;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acts only once the scroll has settled, so a drag still in progress does not rebuild
            // the pages.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int current = mCalendarPager.getCurrentItem();
                // Page 0 means the user reached the previous week and page 2 the next week. Page 1
                // needs no change.
                if (current == 0) {
                    // Posting means the adapter and current item change only after the pager has
                    // finished handling this state change.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.shift(-1);
                        }
                    });
                } else if (current == 2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.shift(1);
                        }
                    });
                }
            }
        }
    };

    public DayCalendarLayout(Context context) {
        super(context);
        init();
    }

    public DayCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The white container wraps the pager, which is MATCH_PARENT wide and WRAP_CONTENT high
        // (-1 and -2).
        LinearLayout resizeContainer = new LinearLayout(getContext());
        resizeContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        super.addView(resizeContainer, -1, -1);
        mCalendarPager = new ViewPager(getContext());
        mAdapter = new CalendarPagerAdapter();
        mCalendarPager.setAdapter(mAdapter);
        // Page 1 holds the current week, and starting there leaves one week to swipe to on each
        // side.
        mCalendarPager.setCurrentItem(1);
        mCalendarPager.setOnPageChangeListener(mPageChangeListener);
        resizeContainer.addView(mCalendarPager, -1, -2);
        GregorianCalendar cal = new GregorianCalendar();
        // Selects today without telling the change listener, which cannot have been set yet at
        // this point.
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Nothing is redrawn here; call updateDataSetChanged() afterwards for the new colours to show.
     */
    public void updateItemColors(Map<CalendarItem, Integer> map) {
        mItemColorMap.putAll(map);
    }

    public void updateDataSetChanged() {
        mAdapter.updateChilds();
    }

    /**
     * setDate and setDateAndListener differ only in whether a move to another week is reported to
     * OnCalendarChangeListener.
     */
    public void setDate(int year, int month, int date) {
        mAdapter.setDate(year, month, date, false);
    }

    public void setDateAndListener(int year, int month, int date) {
        mAdapter.setDate(year, month, date, true);
    }

    public void setOnCalendarDateSelectedListener(OnCalendarDateSelectedListener l) {
        mOutListener = l;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener l) {
        mOutChangeListener = l;
    }

    /**
     * The seven days of the week shown.
     */
    public CalendarItem[] getCurrentWeekDates() {
        // Returns the live array of the current WeekData, which is replaced whenever the window is
        // rebuilt.
        return mAdapter.mCurrent.dates;
    }

    private class CalendarPagerAdapter extends PagerAdapter {
        /**
         * Set whenever the pages or the window change, so the next finishUpdate() redraws the
         * children once.
         */
        boolean mDataChanged;
        /**
         * Every child is given this listener. It stores the tapped day as the selection, reports
         * it outward, and then redraws all three pages so the highlight moves.
         */
        private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {
            @Override
            public void onCalendarDateSelected(CalendarItem item, boolean isSameBlock) {
                CalendarUtils.setDaySelectCalendar(item);
                if (mOutListener != null) {
                    // The outside listener gets a fresh item carrying only year, month and date,
                    // not the child's colour or position fields.
                    mOutListener.onCalendarDateSelected(new CalendarItem(item.year, item.month, item.date), isSameBlock);
                }
                updateChilds();
            }

            @Override
            public void onCalendarDateLongPressed(CalendarItem item) {
                if (mOutListener != null) {
                    mOutListener.onCalendarDateLongPressed(item);
                }
            }
        };
        /**
         * Maps each live page's key, the week key Integer, to its view. Lookups use equals, so any
         * Integer of the same value finds the view.
         */
        private final HashMap<Object, DayCalendarChild> mViewMap = new HashMap<Object, DayCalendarChild>();
        /**
         * Every child ever created. One that is not attached to the container is reused before a
         * new child is made.
         */
        private final ArrayList<DayCalendarChild> mRecycleView = new ArrayList<DayCalendarChild>();
        private WeekData mPre;
        private WeekData mCurrent;
        private WeekData mNext;

        CalendarPagerAdapter() {
            GregorianCalendar cal = new GregorianCalendar();
            window(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Rebuilds all three weeks from one day d: the previous week is built from d minus 7 days
         * and the next from d plus 7. Calendar handles month and year ends.
         */
        private void window(int year, int month, int date) {
            mCurrent = new WeekData(year, month, date);
            Calendar cal = new GregorianCalendar(year, month, date);
            cal.add(Calendar.WEEK_OF_YEAR, -1);
            mPre = new WeekData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            cal.add(Calendar.WEEK_OF_YEAR, 2);
            mNext = new WeekData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Selects the date; the listener hears of it only when asked and the date is in another week.
         */
        void setDate(int year, int month, int date, boolean fromListener) {
            // Week keys are compared before the window moves. A date in the shown week keeps the
            // pages and only redraws them.
            boolean sameWeek = mCurrent.getKey() == new WeekData(year, month, date).getKey();
            CalendarItem selectItem = new CalendarItem(year, month, date);
            // The selection is stored before the redraw below, so the children highlight the new
            // day.
            CalendarUtils.setDaySelectCalendar(selectItem);
            window(year, month, date);
            if (sameWeek) {
                mDataChanged = true;
                // Calls finishUpdate directly because no pager update will run when the pages stay
                // the same. The flag makes it redraw the children with the new selection.
                finishUpdate(null);
            } else {
                notifyDataSetChanged();
                // Pages whose key has left the window get POSITION_NONE and are rebuilt. The jump
                // to page 1 without animation then shows the new current week.
                mCalendarPager.setCurrentItem(1, false);
            }
            if (fromListener && !sameWeek && mOutChangeListener != null) {
                mOutChangeListener.onSelectChanged(selectItem, true);
            }
        }

        /**
         * Moves the window a week forward (1) or back (-1); the selected day moves with it.
         */
        void shift(int weeks) {
            // Starts from the stored selection, not from the page shown, so the weekday is kept: a
            // Tuesday selected moves to the Tuesday a week away.
            CalendarItem select = CalendarUtils.getDaySelectCalendar();
            Calendar cal = new GregorianCalendar(select.year, select.month, select.date);
            cal.add(Calendar.WEEK_OF_YEAR, weeks);
            CalendarItem selectItem = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            CalendarUtils.setDaySelectCalendar(selectItem);
            window(selectItem.year, selectItem.month, selectItem.date);
            notifyDataSetChanged();
            mCalendarPager.setCurrentItem(1, false);
            if (mOutChangeListener != null) {
                // This is always reported, unlike in setDate, which reports a week change only
                // when asked.
                mOutChangeListener.onSelectChanged(selectItem, true);
            }
        }

        /**
         * Setting the flag makes the pager's next finishUpdate() redraw the children.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mDataChanged = true;
        }

        @Override
        public int getCount() {
            // Only three pages ever exist. Endless scrolling comes from shift() re-centring on
            // page 1.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page objects are week keys, so a view belongs to an object when the map holds that
            // view under that key.
            return mViewMap.get(object) == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is reset and removed but stays in mRecycleView. Once detached from the
            // container, instantiateItem can take it again.
            DayCalendarChild view = mViewMap.get(object);
            view.resetData();
            container.removeView(view);
            mViewMap.remove(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager where an existing week now sits. After shift(1), the old current key
            // equals the new previous key and maps to 0, the old next maps to 1, and only the old
            // previous week returns POSITION_NONE and is destroyed.
            int key = (Integer) object;
            if (key == mCurrent.getKey()) {
                return 1;
            }
            if (key == mPre.getKey()) {
                return 0;
            }
            if (key == mNext.getKey()) {
                return 2;
            }
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the previous week, 1 the current and 2 the next. The key, not the
            // view, is returned as the page object.
            WeekData week = position == 0 ? mPre : position == 1 ? mCurrent : mNext;
            Integer data = week.getKey();
            DayCalendarChild child = null;
            for (DayCalendarChild item : mRecycleView) {
                // A recycled child is free only when it is not attached to this container.
                if (container.indexOfChild(item) == -1) {
                    child = item;
                    break;
                }
            }
            if (child == null) {
                child = new DayCalendarChild(container.getContext(), position);
                child.setOnDateSelectedListener(mDateSelectedListener);
                mRecycleView.add(child);
            }
            container.addView(child, -1, -1);
            mViewMap.put(data, child);
            // The new view has no dates yet. updateChilds() sets them in the following
            // finishUpdate().
            mDataChanged = true;
            return data;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // The flag is cleared first, so each batch of pager changes causes a single redraw.
            if (mDataChanged) {
                mDataChanged = false;
                updateChilds();
            }
        }

        void updateChilds() {
            for (WeekData week : new WeekData[] {mPre, mCurrent, mNext}) {
                // Weeks without a view are skipped. They are drawn once instantiateItem has added
                // their view and finishUpdate runs.
                DayCalendarChild view = mViewMap.get(week.getKey());
                if (view != null) {
                    view.setWeekView(week.dates, mItemColorMap);
                }
            }
        }
    }

    /**
     * One week's days as returned by CalendarUtils. The window holds three of these and replaces
     * them instead of changing them.
     */
    private static class WeekData {
        final CalendarItem[] dates;

        WeekData(int year, int month, int date) {
            dates = CalendarUtils.getCalendarViewDates(year, month, date, CalendarUtils.WORK_SUMMARY_DAY);
        }

        /**
         * The week's Sunday as yyyyMMdd (month zero-based).
         */
        int getKey() {
            // hashCode is (year × 100 + month) × 100 + date, so year 1, month 2, date 3 gives
            // 10203. Because month and date stay below 100, different first days give different
            // keys.
            return dates[0].hashCode();
        }
    }
}
