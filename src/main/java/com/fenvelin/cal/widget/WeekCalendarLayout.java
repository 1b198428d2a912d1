/*
 * Shows a pageable strip of week views inside a vertical LinearLayout, backed by a ViewPager that
 * always holds exactly three pages. The inner CalendarPagerAdapter keeps three WeekViewData
 * windows (previous, current and next), each six weeks from its neighbour, and uses their integer
 * keys as page objects. When a swipe settles on the first or last page, a posted decrement or
 * increment slides all three windows by six weeks. notifyDataSetChanged then lets getItemPosition
 * reassign the pages, so the pager ends back on the middle page. Child views are reused through a
 * recycle list and refreshed in finishUpdate, and tap and shift events go to the outer listeners
 * and into CalendarUtils' shared selection.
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
import com.fenvelin.cal.data.EventItem;
import com.fenvelin.cal.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the week pager; the three constructors build the same state and differ only in which
 * LinearLayout super constructor they call before init.
 */
public class WeekCalendarLayout extends LinearLayout {
    private static final String TAG = WeekCalendarLayout.class.getSimpleName();
    /**
     * Color per calendar item, handed to each WeekCalendarChild in updateChilds; entries are only
     * added or replaced here, never removed.
     */
    private final HashMap<CalendarItem, Integer> mItemColorMap;
    private final HashMap<CalendarItem, EventItem> mEvents;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view;
     * used to defer adapter shifts out of the scroll callback.
     */
    private final Handler mHandler;
    private final ViewPager.OnPageChangeListener mPageChangeListener;
    private CalendarItem lastItem;
    /**
     * Adapter holding the three week windows; init creates it before calling setDate, which
     * depends on it.
     */
    public CalendarPagerAdapter mAdapter;
    /**
     * Receives taps and long presses forwarded by the adapter; while null, taps are still recorded
     * in CalendarUtils and long presses are dropped.
     */
    private OnCalendarDateSelectedListener mOutListener;
    /**
     * Told through onSelectChanged when a page shift or setDateAndListener moves the selected
     * date; null skips those calls.
     */
    private OnCalendarChangeListener mOutChangeListener;
    /**
     * Today's day of month, year and zero-based month, captured once in init; the adapter
     * constructor reads them, so init must set them first.
     */
    private int mActualDate;
    private int mActualMonth;
    private int mActualYear;
    private ViewPager mCalendarPager;
    private boolean mViewPagerScrolling;

    public WeekCalendarLayout(Context context) {
        super(context);
        this.mHandler = new Handler();
        this.mEvents = new HashMap();
        this.mViewPagerScrolling = false;
        this.mItemColorMap = new HashMap();
        this.mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state: the swipe has settled, so check whether it
                // landed on an edge page.
                if (state == 0) {
                    WeekCalendarLayout.this.mViewPagerScrolling = false;
                    int current = WeekCalendarLayout.this.mCalendarPager.getCurrentItem();
                    if (current == 0) {
                        // Landing on page 0 means the user went back; posting defers the six-week
                        // shift until this callback has returned, and afterwards getItemPosition
                        // moves the shown page to position 1 so there is again a page on each
                        // side.
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.decrement();
                            }
                        });
                        return;
                    } else if (current == 2) {
                        // Page 2 is the mirror case: shift forward, after which the shown page is
                        // keyed as the current window and returns to position 1.
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.increment();
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                }
                // Any non-idle state, dragging or settling, marks the pager as scrolling.
                WeekCalendarLayout.this.mViewPagerScrolling = true;
            }
        };
        init();
    }

    public WeekCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mHandler = new Handler();
        this.mEvents = new HashMap();
        this.mViewPagerScrolling = false;
        this.mItemColorMap = new HashMap();
        // Same listener as in the single-argument constructor: idle on page 0 posts decrement,
        // idle on page 2 posts increment, and idle on page 1 does nothing.
        this.mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) {
                    WeekCalendarLayout.this.mViewPagerScrolling = false;
                    int current = WeekCalendarLayout.this.mCalendarPager.getCurrentItem();
                    if (current == 0) {
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.decrement();
                            }
                        });
                        return;
                    } else if (current == 2) {
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.increment();
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                }
                WeekCalendarLayout.this.mViewPagerScrolling = true;
            }
        };
        init();
    }

    public WeekCalendarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mHandler = new Handler();
        this.mEvents = new HashMap();
        this.mViewPagerScrolling = false;
        this.mItemColorMap = new HashMap();
        // Identical page-change logic again; a change to edge handling must be made in all three
        // constructors so inflated and code-built views behave alike.
        this.mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) {
                    WeekCalendarLayout.this.mViewPagerScrolling = false;
                    int current = WeekCalendarLayout.this.mCalendarPager.getCurrentItem();
                    if (current == 0) {
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.decrement();
                            }
                        });
                        return;
                    } else if (current == 2) {
                        WeekCalendarLayout.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeekCalendarLayout.this.mAdapter.increment();
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                }
                WeekCalendarLayout.this.mViewPagerScrolling = true;
            }
        };
        init();
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return super.showContextMenuForChild(originalView);
    }

    /**
     * Stored colors reach the views only on the next updateChilds, so follow with
     * updateDataSetChanged to see them; lookups rely on CalendarItem's equals and hashCode.
     */
    public void updateItemColor(CalendarItem item, int color) {
        this.mItemColorMap.put(item, Integer.valueOf(color));
    }

    public void updateItemColors(Map<CalendarItem, Integer> map) {
        this.mItemColorMap.putAll(map);
    }

    /**
     * Re-binds dates and the color map to the current, previous and next child views without
     * moving the pager.
     */
    public void updateDataSetChanged() {
        this.mAdapter.updateChilds();
    }

    /**
     * Builds the view tree and first data in a fixed order: today's fields, then the adapter
     * (whose constructor reads them), then the pager with the adapter on the middle page, and last
     * setDate, which needs both the adapter and the pager.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        GregorianCalendar cal = new GregorianCalendar();
        this.mActualYear = cal.get(Calendar.YEAR);
        this.mActualMonth = cal.get(Calendar.MONTH);
        this.mActualDate = cal.get(Calendar.DAY_OF_MONTH);
        LinearLayout dayTitleContainer = new LinearLayout(getContext());
        dayTitleContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        LinearLayout resizeContainer = new LinearLayout(getContext());
        resizeContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        // -1 is MATCH_PARENT for both width and height.
        super.addView(resizeContainer, -1, -1);
        this.mCalendarPager = new ViewPager(getContext());
        this.mAdapter = new CalendarPagerAdapter();
        this.mCalendarPager.setAdapter(this.mAdapter);
        // Start on the middle of the three pages so there is one page to swipe to on each side.
        this.mCalendarPager.setCurrentItem(1);
        this.mCalendarPager.setOnPageChangeListener(this.mPageChangeListener);
        // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2).
        resizeContainer.addView(this.mCalendarPager, -1, -2);
        // The adapter already holds today's windows, so this call takes the adapter's same-key
        // branch and only refreshes the children.
        setDate(this.mActualYear, this.mActualMonth, this.mActualDate);
    }

    /**
     * Moves the pager to the week of the given date (month zero-based) without notifying
     * mOutChangeListener.
     */
    public void setDate(int year, int month, int date) {
        this.mAdapter.setDate(year, month, date, false);
        lastItem = new CalendarItem(year, month, date);
    }


    /**
     * Like setDate, but when the new date falls outside the week range shown before the call, it
     * records the date as the selection and calls onSelectChanged.
     */
    public void setDateAndListener(int year, int month, int date) {
        this.mAdapter.setDate(year, month, date, true);
        lastItem = new CalendarItem(year, month, date);
    }

    public void setOnCalendarDateSelectedListener(OnCalendarDateSelectedListener l) {
        this.mOutListener = l;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener l) {
        this.mOutChangeListener = l;
    }

    /**
     * Returns the adapter's live array for the current window, not a copy, so changes to it show
     * up in the adapter.
     */
    public CalendarItem[] getCurrentWeekDates() {
        return this.mAdapter.getCurrentChildViewDates();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Pages are identified by WeekViewData.getKey values boxed as Integer; mViewMap maps a key to
     * its child view, and getItemPosition turns it back into 0, 1 or 2.
     */
    private class CalendarPagerAdapter extends PagerAdapter {
        /**
         * Set whenever the windows or the attached views change; finishUpdate consumes it once to
         * call updateChilds.
         */
        boolean mDataChanged;
        /**
         * Internal listener given to each new child view; it copies the tapped item before
         * forwarding so the outer listener gets its own object, then stores the tap as the shared
         * week selection after the outer listener has run.
         */
        private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {
            @Override
            public void onCalendarDateSelected(CalendarItem item, boolean fromViewLongClick) {
                if (WeekCalendarLayout.this.mOutListener != null) {
                    WeekCalendarLayout.this.mOutListener.onCalendarDateSelected(new CalendarItem(item.year, item.month, item.date), fromViewLongClick);
                }
                CalendarUtils.setWeekSelectCalendar(item);
            }

            @Override
            public void onCalendarDateLongPressed(CalendarItem item) {
                if (WeekCalendarLayout.this.mOutListener != null) {
                    WeekCalendarLayout.this.mOutListener.onCalendarDateLongPressed(item);
                }
            }
        };
        /**
         * Maps each live page key to the child view attached for it; instantiateItem adds entries
         * and destroyItem removes them.
         */
        private final HashMap<Object, WeekCalendarChild> mViewMap = new HashMap();
        /**
         * Every child created so far, kept for reuse; a child is free when it is no longer
         * attached to the pager.
         */
        private final ArrayList<WeekCalendarChild> mRecycleView = new ArrayList();
        private Data mCurrent;
        private Data mPre;
        private Data mNext;
        //当前取值的周视图
        private WeekViewData mCurrentWeekViewDate;
        //当前取值前一周的周视图
        private WeekViewData mPreWeekViewDate;
        //当前取值后一周的周视图
        private WeekViewData mNextWeekViewDate;

        /**
         * Starts the windows at today: current on today, previous six weeks earlier and next six
         * weeks later.
         */
        public CalendarPagerAdapter() {
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, WeekCalendarLayout.this.mActualYear);
            cal.set(Calendar.MONTH, WeekCalendarLayout.this.mActualMonth);
            cal.set(Calendar.DAY_OF_MONTH, WeekCalendarLayout.this.mActualDate);
            this.mCurrentWeekViewDate = new WeekViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            cal.add(Calendar.WEEK_OF_YEAR, -6);
            this.mPreWeekViewDate = new WeekViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            // Starting from -6 weeks, adding 12 lands the next window at +6 weeks from today.
            cal.add(Calendar.WEEK_OF_YEAR, 12);
            this.mNextWeekViewDate = new WeekViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        public CalendarItem[] getCurrentChildViewDates() {
            return this.mCurrentWeekViewDate.dates;
        }

        /**
         * Re-centres the three windows on the given date. isSameView is computed first against the
         * old current window, so the listener test at the end compares the new date with the range
         * shown before the call.
         */
        public void setDate(final int year, final int month, final int date, boolean fromListener) {
            WeekViewData weekDate = new WeekViewData(year, month, date);
            final boolean isSameView = this.mCurrentWeekViewDate.isSameView(weekDate);
            // A different key (other year, month or week of year) means the middle page's object
            // changes: notifyDataSetChanged lets getItemPosition drop stale pages, and
            // setCurrentItem(1, false) jumps to the middle without animation.
            if (this.mCurrentWeekViewDate == null || this.mCurrentWeekViewDate.getKey() != weekDate.getKey()) {
                this.mCurrentWeekViewDate = weekDate;
                Calendar cal = new GregorianCalendar(year, month, date);
                cal.add(Calendar.WEEK_OF_YEAR, -6);
                this.mPreWeekViewDate = new WeekViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                cal.add(Calendar.WEEK_OF_YEAR, 12);
                this.mNextWeekViewDate = new WeekViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                notifyDataSetChanged();
                WeekCalendarLayout.this.mCalendarPager.setCurrentItem(1, false);
            } else {
                this.mCurrentWeekViewDate = weekDate;
                Calendar cal2 = new GregorianCalendar(year, month, date);
                cal2.add(Calendar.WEEK_OF_YEAR, -6);
                this.mPreWeekViewDate = new WeekViewData(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
                cal2.add(Calendar.WEEK_OF_YEAR, 12);
                this.mNextWeekViewDate = new WeekViewData(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
                this.mDataChanged = true;
                // The null container only goes to the base class; this override uses just
                // mDataChanged.
                finishUpdate(null);
            }
            // Only calls from setDateAndListener reach here, and only when the new date lies
            // outside the old view's range.
            if (fromListener && WeekCalendarLayout.this.mOutChangeListener != null && !isSameView) {
                // Passing the fields through GregorianCalendar normalizes them before the
                // selection item is built.
                Calendar calendar = new GregorianCalendar(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
                CalendarItem selectItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                CalendarUtils.setWeekSelectCalendar(selectItem);
                WeekCalendarLayout.this.mOutChangeListener.onSelectChanged(selectItem, true);
            }
        }

        /**
         * Every data-set change also flags the children for refresh in the next finishUpdate.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            this.mDataChanged = true;
        }

        /**
         * Slides forward six weeks. Example: windows at D-6w, D and D+6w become D, D+6w and D+12w,
         * so the old next page's key now equals the current key and the old previous page's key
         * matches nothing.
         */
        public void increment() {
            this.mPreWeekViewDate = new WeekViewData(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            Calendar cal1 = new GregorianCalendar(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            cal1.add(Calendar.WEEK_OF_YEAR, 6);
            this.mCurrentWeekViewDate = new WeekViewData(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
            /*今天开始时间变了，及时更新静态CalendarItem缓存*/
            CalendarItem endCalendar = new CalendarItem(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            // Publishes the new current window's date to CalendarUtils before the selection is
            // shifted.
            CalendarUtils.setEndCalendar(endCalendar);

            // With no listeners set, the shared selection stays where it was.
            if (WeekCalendarLayout.this.mOutListener != null || WeekCalendarLayout.this.mOutChangeListener != null) {
                CalendarItem selectItem = CalendarUtils.getWeekSelectCalendar();
                Calendar calendar = new GregorianCalendar(selectItem.year, selectItem.month, selectItem.date);
                // The selection moves by the same six weeks as the windows, so it keeps its place
                // relative to the view.
                calendar.add(Calendar.WEEK_OF_YEAR, 6);

                CalendarItem selectItem1 = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                /*当前选择日历跟着变*/
                CalendarUtils.setWeekSelectCalendar(selectItem1);
                if (WeekCalendarLayout.this.mOutChangeListener != null) {
                    WeekCalendarLayout.this.mOutChangeListener.onSelectChanged(selectItem1, true);
                }
            }
            // cal1 still holds the new current date, so another six weeks gives the next window.
            cal1.add(Calendar.WEEK_OF_YEAR, 6);
            this.mNextWeekViewDate = new WeekViewData(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
            // Triggers getItemPosition: the old current page maps to 0, the old next to 1, and the
            // old previous gets -2 and is destroyed, so a new page is instantiated at 2.
            notifyDataSetChanged();
        }

        /**
         * Mirror of increment: the old current becomes next, current moves back six weeks,
         * previous moves back twelve weeks from the old current, and the shared selection shifts
         * back six weeks when a listener is set.
         */
        public void decrement() {
            this.mNextWeekViewDate = new WeekViewData(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            Calendar cal1 = new GregorianCalendar(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            cal1.add(Calendar.WEEK_OF_YEAR, -6);
            this.mCurrentWeekViewDate = new WeekViewData(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));

            /*今天开始时间变了，及时更新静态CalendarItem缓存*/
            CalendarItem endCalendar = new CalendarItem(this.mCurrentWeekViewDate.year, this.mCurrentWeekViewDate.month, this.mCurrentWeekViewDate.date);
            CalendarUtils.setEndCalendar(endCalendar);
            if (WeekCalendarLayout.this.mOutListener != null || WeekCalendarLayout.this.mOutChangeListener != null) {

                CalendarItem selectItem = CalendarUtils.getWeekSelectCalendar();
                Calendar calendar = new GregorianCalendar(selectItem.year, selectItem.month, selectItem.date);
                calendar.add(Calendar.WEEK_OF_YEAR, -6);

                CalendarItem selectItem1 = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                /*当前选择日历跟着变*/
                CalendarUtils.setWeekSelectCalendar(selectItem1);
                if (WeekCalendarLayout.this.mOutChangeListener != null) {
                    WeekCalendarLayout.this.mOutChangeListener.onSelectChanged(selectItem1, true);
                }
            }
            cal1.add(Calendar.WEEK_OF_YEAR, -6);
            this.mPreWeekViewDate = new WeekViewData(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
            // The old previous page now keys as current and lands on position 1; the old next page
            // gets -2 and is rebuilt at 0 with the new previous window.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Fixed at three pages; paging further works by shifting the windows, not by adding
            // pages.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page objects are Integer keys, so a view belongs to a key when mViewMap holds that
            // exact view for it.
            return this.mViewMap.get(object) == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The child is cleared and detached but stays in mRecycleView, where instantiateItem
            // can pick it up again.
            WeekCalendarChild view = this.mViewMap.get(object);
            view.resetData();
            container.removeView(this.mViewMap.get(object));
            this.mViewMap.remove(object);
        }

        @Override
        public int getItemPosition(Object object) {
            int yearAndMonth = ((Integer) object).intValue();
            if (yearAndMonth == this.mCurrentWeekViewDate.getKey()) {
                return 1;
            }
            if (yearAndMonth == this.mPreWeekViewDate.getKey()) {
                return 0;
            }
            if (yearAndMonth == this.mNextWeekViewDate.getKey()) {
                return 2;
            }
            // -2 is PagerAdapter.POSITION_NONE: the pager destroys this page and instantiates a
            // fresh one for the gap.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Integer data;
            // The position picks the window whose key becomes the page object.
            switch (position) {
                case 0:
                    data = Integer.valueOf(this.mPreWeekViewDate.getKey());
                    break;
                case 1:
                    data = Integer.valueOf(this.mCurrentWeekViewDate.getKey());
                    break;
                case 2:
                    data = Integer.valueOf(this.mNextWeekViewDate.getKey());
                    break;
                default:
                    throw new IllegalArgumentException("position should be in [0, getCount)");
            }
            boolean notUsedFound = false;
            int i = 0;
            // Reuse the first recycled child that is not attached to the container; indexOfChild
            // returns -1 for such a child.
            while (true) {
                if (i >= this.mRecycleView.size()) {
                    break;
                }
                WeekCalendarChild item = this.mRecycleView.get(i);
                int index = container.indexOfChild(item);
                if (index != -1) {
                    i++;
                } else {
                    notUsedFound = true;
                    container.addView(item, -1, -1);
                    this.mViewMap.put(data, item);
                    break;
                }
            }
            // No free child: create one, wire the shared date listener, and add it to the recycle
            // list so later pages can reuse it.
            if (!notUsedFound) {
                WeekCalendarChild item2 = new WeekCalendarChild(container.getContext(), position);
                item2.setOnDateSelectedListener(this.mDateSelectedListener);
                container.addView(item2, -1, -1);
                this.mViewMap.put(data, item2);
                this.mRecycleView.add(item2);
            }
            // The reused or new child still shows old dates or none; the flag makes finishUpdate
            // fill it.
            this.mDataChanged = true;
            return data;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (this.mDataChanged) {
                this.mDataChanged = false;
                updateChilds();
            }
        }

        /**
         * Looks up each window's key in mViewMap and binds that window's dates and the color map
         * to the view found. Side pages are refreshed only when the middle page is attached, and a
         * missing view is skipped rather than created.
         */
        public void updateChilds() {
            Integer middleKey = Integer.valueOf(this.mCurrentWeekViewDate.getKey());
            WeekCalendarChild middleView = this.mViewMap.get(middleKey);
            if (middleView != null) {
                middleView.setWeekView(this.mCurrentWeekViewDate.dates, WeekCalendarLayout.this.mItemColorMap);
                Integer leftKey = Integer.valueOf(this.mPreWeekViewDate.getKey());
                WeekCalendarChild leftView = this.mViewMap.get(leftKey);
                if (leftView != null) {
                    leftView.setWeekView(this.mPreWeekViewDate.dates, WeekCalendarLayout.this.mItemColorMap);
                }
                Integer rightKey = Integer.valueOf(this.mNextWeekViewDate.getKey());
                WeekCalendarChild rightView = this.mViewMap.get(rightKey);
                if (rightView != null) {
                    rightView.setWeekView(this.mNextWeekViewDate.dates, WeekCalendarLayout.this.mItemColorMap);
                }
            }
        }

        private class Data {
            final int date;
            final int month;
            final int year;

            Data(int year, int month, int date) {
                this.year = year;
                this.month = month;
                this.date = date;
            }

            int getKey() {
                return (this.year * 100) + this.month;
            }
        }

        /**
         * Snapshot of one window: the anchor date, the dates for its view from CalendarUtils, and
         * its week of year, all fixed at construction.
         */
        private class WeekViewData {
            final int year;
            final int month;
            final int date;
            //所属周视图的各个日期
            final CalendarItem[] dates;
            final int weekOfYear;

            WeekViewData(int year, int month, int date) {
                this.year = year;
                this.month = month;
                this.date = date;
                //当前选择日属于一年中的第几周
                this.weekOfYear = new GregorianCalendar(year, month, date).get(Calendar.WEEK_OF_YEAR);
                // isSameView reads the first entry of this array and updateChilds binds the whole
                // array to the page's view.
                dates = CalendarUtils.getCalendarViewDates(year, month, date, "WORK_SUMMARY_WEEK");
            }

            /*wvd所在周与当前view第一天所在周的周数差在[0, COLUMN_COUNT)内*/
            public boolean isSameView(WeekViewData wvd) {
                // Counts weeks between the starts of both weeks, so the result also holds across a
                // year boundary.
                Calendar cal = new GregorianCalendar(this.dates[0].year, this.dates[0].month, this.dates[0].date);
                Calendar wCal = new GregorianCalendar(wvd.year, wvd.month, wvd.date);
                // Step each calendar back to the first day of its week: (DAY_OF_WEEK -
                // firstDayOfWeek + 7) % 7 is the distance in days, e.g. a Wednesday (4) with
                // Sunday (1) first goes back 3, and a Sunday (1) with Monday (2) first goes back
                // 6.
                cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
                wCal.add(Calendar.DAY_OF_MONTH, -((wCal.get(Calendar.DAY_OF_WEEK) - wCal.getFirstDayOfWeek() + 7) % 7));
                // Rounding the day count absorbs a 23- or 25-hour daylight-saving day; after
                // alignment the count is a multiple of seven, so the division gives whole weeks.
                long days = Math.round((wCal.getTimeInMillis() - cal.getTimeInMillis()) / 86400000.0);
                int offset = (int) (days / 7);
                // Only a week on or after the view's first week and fewer than COLUMN_COUNT weeks
                // after it counts as the same view, e.g. offset 2 is inside when COLUMN_COUNT
                // exceeds 2, and any negative offset is outside.
                return offset >= 0 && offset < WeekCalendarChild.COLUMN_COUNT;
            }

            //年乘以10000，月占百位千位，周取最后两位
            int getKey() {
                // Example: year 2020, zero-based month 11 and week 1 give 20201101; a
                // late-December day can report week 1, so keys follow the calendar's week
                // numbering rather than sorting by date.
                return (this.year * 10000) + (this.month * 100) + this.weekOfYear;
            }
        }
    }
}
