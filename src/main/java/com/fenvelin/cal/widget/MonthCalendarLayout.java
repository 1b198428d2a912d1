/*
 * Presents a calendar as a three-page ViewPager: the middle page is built from a chosen date, and
 * the pages on either side from dates six months earlier and six months later. When a swipe
 * settles on an outer page, the adapter moves all three dates by six months and calls
 * notifyDataSetChanged, so there is always a page on both sides to swipe into. Each page is
 * identified by an Integer key made from year and month, and getItemPosition uses these keys to
 * tell the pager which pages stay. Child views removed in destroyItem are kept and reattached for
 * new keys. Dates and the shared color map reach the children in updateChilds, which runs from
 * finishUpdate whenever mDataChanged is set.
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
 * Calendar layout that pages through month views with a three-page ViewPager.
 */
public class MonthCalendarLayout extends LinearLayout{
    private final static String TAG = "MonthCalendarLayout";
    private final Handler mHandler = new Handler();
    /**
     * Today's date, filled in by init; the adapter constructor reads these three fields, so they
     * must be set before the adapter is built.
     */
    private int mActualYear;
    private int mActualMonth;
    private int mActualDate;
    private final HashMap<CalendarItem, EventItem> mEvents = new HashMap<CalendarItem, EventItem>();
    public CalendarPagerAdapter mAdapter;
    private ViewPager mCalendarPager;
    /**
     * True from the first non-idle scroll state until the pager reports idle again.
     */
    private boolean mViewPagerScrolling = false;
    /**
     * Colors per calendar item, handed to every child in updateChilds; a change shows only after
     * that runs, and an item equal to one already present replaces its color.
     */
    private final HashMap<CalendarItem, Integer> mItemColorMap = new HashMap<CalendarItem, Integer>();
    /**
     * Last selected or scrolled-to item; increment and decrement move it by six months, so it must
     * be non-null before the first swipe, which the setDate call at the end of init ensures.
     */
    private CalendarItem lastItem;
    private OnCalendarDateSelectedListener mOutListener;
    private OnCalendarChangeListener mOutChangeListener;

    public MonthCalendarLayout(Context context){
        super(context);
        init();
    }

    public MonthCalendarLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MonthCalendarLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    @Override
    public boolean showContextMenuForChild(View originalView){
        return super.showContextMenuForChild(originalView);
    }
    private void init(){
    	setOrientation(LinearLayout.VERTICAL);
        GregorianCalendar cal = new GregorianCalendar();
        mActualYear = cal.get(Calendar.YEAR);
        mActualMonth = cal.get(Calendar.MONTH);
        mActualDate = cal.get(Calendar.DATE);
        LinearLayout dayTitleContainer = new LinearLayout(getContext());
        dayTitleContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        LinearLayout resizeContainer = new LinearLayout(getContext());
        resizeContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.addView(resizeContainer, lp);
        mCalendarPager = new ViewPager(getContext());
        // The constructor reads mActualYear, mActualMonth and mActualDate, which are assigned just
        // above.
        mAdapter = new CalendarPagerAdapter();
        mCalendarPager.setAdapter(mAdapter);
        // Page 1 is the middle page; pages 0 and 2 hold the dates six months before and after it.
        mCalendarPager.setCurrentItem(1);
        // mPageChangeListener is declared further down, but field initializers run before init is
        // called from the constructor, so it is already non-null here.
        mCalendarPager.setOnPageChangeListener(mPageChangeListener);
        android.widget.LinearLayout.LayoutParams childParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        resizeContainer.addView(mCalendarPager,childParams);
        // The key matches the one the adapter constructor built for the middle page, so setDate
        // takes its same-month branch, which only refreshes the children and sets lastItem.
        setDate(mActualYear, mActualMonth, mActualDate);        
    }
    /**
     * Month is zero-based, as returned by Calendar.MONTH; false keeps the change listener silent,
     * and lastItem is reset to exactly this date afterwards.
     */
    public void setDate(int year, int month, int date){
        mAdapter.setDate(year, month, date,false);
        lastItem = new CalendarItem(year, month, date);
    }

    /**
     * Same as setDate, but fires onSelectChanged when the date's month falls outside the months
     * visible on the current middle page.
     */
    public void setDateAndListener(int year, int month, int date){
        mAdapter.setDate(year, month, date,true);
        lastItem = new CalendarItem(year, month, date);
    }
    public void updateItemColor(CalendarItem item, int color){
        mItemColorMap.put(item, color);
    }
    public void updateItemColors(Map<CalendarItem, Integer> colors){
        mItemColorMap.putAll(colors);
    }
    /**
     * Returns null until the pager has instantiated the middle page.
     */
    public CalendarItem[] getCurrentMonthDates(){
        MonthCalendarChild child = mAdapter.getCurrentChildView();
        if(child != null){
            return child.getDates();
        }else{
            return null;
        }
    }
    /**
     * Pushes the current dates and colors into the attached children at once, without waiting for
     * finishUpdate.
     */
    public void updateDataSetChanged(){
         mAdapter.updateChilds();
    }
    public void setOnCalendarDateSelectedListener(OnCalendarDateSelectedListener l){
    	mOutListener = l;
    }
    public void setOnCalendarChangeListener(OnCalendarChangeListener l){
    	mOutChangeListener = l;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Always reports three pages, and each page's object is the Integer key of its MonthViewData
     * rather than a view.
     */
    private class CalendarPagerAdapter extends PagerAdapter{
        private Data mPre;
        private Data mCurrent;
        private Data mNext;
        private MonthViewData mPreWeekViewDate;
        private MonthViewData mCurrentWeekViewDate;
        private MonthViewData mNextWeekViewDate;
        /**
         * Set whenever pages or dates change, and cleared in finishUpdate once updateChilds has
         * run.
         */
        boolean mDataChanged;
        /**
         * Maps each attached page's key to its child view; isViewFromObject and updateChilds look
         * views up here.
         */
        private final HashMap<Object, MonthCalendarChild> mViewMap = new HashMap<Object, MonthCalendarChild>();
        /**
         * Every child ever created; a child that is not attached to the container can be reused
         * for a new key.
         */
        private final ArrayList<MonthCalendarChild> mRecycleView = new ArrayList<MonthCalendarChild>();
        
        private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {
            @Override
            public void onCalendarDateSelected(CalendarItem item, boolean isSameItem) {
            	if(mOutListener !=null ){ 
            		// The outer listener receives a new CalendarItem built from the item's fields,
            		// while lastItem below keeps the original item.
            		mOutListener.onCalendarDateSelected(new CalendarItem(item.year , item.month, item.date), isSameItem);
            	}
                lastItem = item;
                CalendarUtils.setMonthSelectCalendar(item);
                // Only the middle page is redrawn to show the new selection.
                final Integer middle = mCurrentWeekViewDate.getKey();
                MonthCalendarChild view = mViewMap.get(middle);
                if(view != null){
                    view.invalidate();
                }
            }
            @Override
            public void onCalendarDateLongPressed(CalendarItem item){
            	if(mOutListener !=null){
            		mOutListener.onCalendarDateLongPressed(item);
            	}
            }
        };
        /**
         * Example: today in month 3 gives a middle page in month 3, a previous page in month 9 of
         * the year before (3 - 6 wraps back), and a next page in month 9 of this year.
         */
        public CalendarPagerAdapter(){
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, mActualYear);
            cal.set(Calendar.MONTH, mActualMonth);
            cal.set(Calendar.DATE, mActualDate);
            mCurrentWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            cal.add(Calendar.MONTH, -6);
            mPreWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // The calendar already sits six months back, so adding 12 lands six months after the
            // middle date.
            cal.add(Calendar.MONTH, 12);
            mNextWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        }
        public MonthCalendarChild getCurrentChildView(){
            return mViewMap.get(mCurrentWeekViewDate.getKey());
        }
        public void setDate(int year, int month, int date,boolean listener){
            MonthViewData weekDate = new MonthViewData(year, month, date);
            // Computed before mCurrentWeekViewDate is replaced, so it says whether the target
            // month is among the months the old middle page shows.
            boolean isSameDate = mCurrentWeekViewDate.isSameView(weekDate);
            if(mCurrentWeekViewDate != null && mCurrentWeekViewDate.getKey() == weekDate.getKey()){
            	//month are same;
                mCurrentWeekViewDate = weekDate;
                GregorianCalendar cal = new GregorianCalendar(year, month, date);
                cal.add(Calendar.MONTH, -6);
                mPreWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                cal.add(Calendar.MONTH, 12);
                mNextWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                // No key changes, so the pager has no pages to add or remove; calling finishUpdate
                // directly clears the flag and runs updateChilds.
                mDataChanged = true;
                finishUpdate(null);
            }else{
            	//month are diff;
                mCurrentWeekViewDate = weekDate;
                GregorianCalendar cal = new GregorianCalendar(year, month, date);
                cal.add(Calendar.MONTH, -6);
                mPreWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                cal.add(Calendar.MONTH, 12);
                mNextWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                // Old keys that match none of the three new keys get POSITION_NONE from
                // getItemPosition, so the pager destroys those pages and instantiates the new
                // ones.
                notifyDataSetChanged();
                // Jumps straight to the middle page without animating a scroll.
                mCalendarPager.setCurrentItem(1, false);
            }
            // Notifies only when the caller asked for it and the target lies outside the old
            // middle page's months.
            if(listener && mOutChangeListener!=null && !isSameDate ){
            	lastItem = new CalendarItem(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month,mCurrentWeekViewDate.date);
            	CalendarUtils.setMonthSelectCalendar(lastItem);            	
            	mOutChangeListener.onSelectChanged(lastItem,true);
            }
        }
        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
            mDataChanged = true;
        }
        /**
         * Runs after a swipe settles on page 2. Example: a middle page in month 3 becomes the
         * previous page, month 9 becomes the middle page, and month 3 of the next year becomes the
         * next page.
         */
        public void increment(){
            //Pre as current;
            mPreWeekViewDate = new MonthViewData(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month, mCurrentWeekViewDate.date);
            GregorianCalendar cal = new GregorianCalendar(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month, mCurrentWeekViewDate.date);
            cal.add(Calendar.MONTH, 6);
            mCurrentWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // lastItem is only moved forward when a date or change listener is set, and the change
            // listener is only called inside that check.
            if(mOutListener!=null || mOutChangeListener!=null){
            	 Calendar calen = Calendar.getInstance();
                 calen.set(Calendar.YEAR, lastItem.getYear());
                 calen.set(Calendar.MONTH, lastItem.getMonth());
                 calen.set(Calendar.DATE, lastItem.getDate());
                 // Calendar.add clamps the day to the end of the month, so day 31 of month 2
                 // becomes day 30 of month 8.
                 calen.add(Calendar.MONTH, 6);
                 lastItem = new CalendarItem(calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), calen.get(Calendar.DATE));            	 
            	CalendarUtils.setMonthSelectCalendar(lastItem);
            	if(mOutChangeListener!=null){
            		mOutChangeListener.onSelectChanged(lastItem,true);
            	}
            }
            // Second addition of six months, so the next page is twelve months after the old
            // middle page.
            cal.add(Calendar.MONTH, 6);
            mNextWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // getItemPosition now puts the old next key at 1 and the old middle key at 0; the old
            // previous key gets POSITION_NONE, and its page is destroyed and replaced by the new
            // next page.
            notifyDataSetChanged();
        }
        /**
         * Mirror of increment, run after a swipe settles on page 0: the old middle page becomes
         * the next page, and the middle and previous pages move back by six and twelve months.
         */
        public void decrement(){
            mNextWeekViewDate = new MonthViewData(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month, mCurrentWeekViewDate.date);
            GregorianCalendar cal = new GregorianCalendar(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month, mCurrentWeekViewDate.date);
            cal.add(Calendar.MONTH, -6);
            mCurrentWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
          
            if(mOutListener!=null || mOutChangeListener!=null){
            	 Calendar calen = Calendar.getInstance();
                 calen.set(Calendar.YEAR, lastItem.getYear());
                 calen.set(Calendar.MONTH, lastItem.getMonth());
                 calen.set(Calendar.DATE, lastItem.getDate());
                 calen.add(Calendar.MONTH, -6);
                 lastItem = new CalendarItem(calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), calen.get(Calendar.DATE));              	
            	CalendarUtils.setMonthSelectCalendar(lastItem);
            	if(mOutChangeListener!=null){
            		mOutChangeListener.onSelectChanged(lastItem,true);
            	}
            }
            
            // Second subtraction of six months, so the previous page is twelve months before the
            // old middle page.
            cal.add(Calendar.MONTH, -6);
            mPreWeekViewDate = new MonthViewData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            notifyDataSetChanged();
        }
        @Override
        public int getCount(){
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // The object is the Integer key returned by instantiateItem, so the view is matched by
            // identity through mViewMap.
            return mViewMap.get(object) == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            MonthCalendarChild view = mViewMap.get(object);
            // The child is cleared and detached, and its key is dropped from mViewMap, but it
            // stays in mRecycleView for reuse.
            view.resetData();
            container.removeView(mViewMap.get(object));
            mViewMap.remove(object);
        }

        @Override
        public int getItemPosition(Object object){
            // The cast holds because instantiateItem returns only Integer keys.
            int yearAndMonth = ((Integer)object).intValue();
            return yearAndMonth == mCurrentWeekViewDate.getKey()? 1
                    : yearAndMonth == mPreWeekViewDate.getKey()? 0
                    : yearAndMonth == mNextWeekViewDate.getKey()? 2
                    : PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Integer key;
            switch(position){
            case 0:
                key = mPreWeekViewDate.getKey(); break;
            case 1:
                key = mCurrentWeekViewDate.getKey(); break;
            case 2:
                key = mNextWeekViewDate.getKey(); break;
            default:
                throw new IllegalArgumentException("position should be in [0, getCount)");
            }
            boolean reuse = false;
            // Reuses the first created child that is not currently attached to the container.
            for(int i = 0; i < mRecycleView.size(); ++i){
                MonthCalendarChild item = mRecycleView.get(i);
                int index = container.indexOfChild(item);
                if(index == -1){
                    reuse = true;
                    // Width and height of -1 are MATCH_PARENT.
                    container.addView(item, -1, -1);
                    mViewMap.put(key, item);
                    break;
                }
            }
            if(!reuse){
                // Only reached when every created child is attached; the new child is wired to the
                // shared selection listener and kept for later reuse.
                MonthCalendarChild item = new MonthCalendarChild(container.getContext(), position);
                item.setOnDateSelectedListener(mDateSelectedListener);
                container.addView(item, -1, -1);
                mViewMap.put(key, item);
                mRecycleView.add(item);
            }
            // Marks the adapter dirty so that finishUpdate fills the newly attached child with its
            // dates.
            mDataChanged = true;
            return key;
        }
        @Override
        public void finishUpdate(ViewGroup container){
            super.finishUpdate(container);
            if(mDataChanged){
                mDataChanged = false;
                updateChilds();
            }
        }
        /**
         * Does nothing until the middle page exists; after that, each page found in mViewMap gets
         * its dates and the shared color map.
         */
        public void updateChilds(){

            //Update childs data;
            Integer middle = mCurrentWeekViewDate.getKey();
            MonthCalendarChild view = mViewMap.get(middle);
            if(view != null){
                view.setMonthView(mCurrentWeekViewDate.dates, mItemColorMap);

                Integer left = mPreWeekViewDate.getKey();
                view = mViewMap.get(left);
                if(view != null){
                    view.setMonthView(mPreWeekViewDate.dates, mItemColorMap);
                }
                Integer right = mNextWeekViewDate.getKey();
                view = mViewMap.get(right);
                if(view != null){
                    view.setMonthView(mNextWeekViewDate.dates, mItemColorMap);
                }
            }
        }
        private class Data{
            final int year;
            final int month;
            final int date;
            Data(int y, int m, int d){
                year = y;
                month = m;
                date = d;
            }
            int getKey(){
                return year * 100 + month;
            }
        }
        /**
         * Holds a date together with the cell dates CalendarUtils returns for the view starting
         * from it.
         */
        private class MonthViewData{
            final int year;
            final int month;
            final int date;
            final CalendarItem[] dates;
            MonthViewData(int y, int m, int d){
                year = y;
                month = m;
                date = d;
                dates = CalendarUtils.getCalendarViewDates(y, m, d, "WORK_SUMMARY_MONTH");
            }
            public boolean isSameView(MonthViewData wvd){
                // Counts the months, years included, from the first visible cell to the other
                // date's month; the view shows COLUMN_COUNT months.
                GregorianCalendar cal = new GregorianCalendar(dates[0].year, dates[0].month, dates[0].date);
                GregorianCalendar wCal = new GregorianCalendar(wvd.year, wvd.month, wvd.date);
                // Example: a first cell in month 11 of year Y and a date in month 1 of year Y+1
                // give (1 * 12) + 1 - 11 = 2.
                int offset = (wCal.get(GregorianCalendar.YEAR) - cal.get(GregorianCalendar.YEAR)) * 12
                        + wCal.get(GregorianCalendar.MONTH) - cal.get(GregorianCalendar.MONTH);
                return offset >= 0 && offset < MonthCalendarChild.COLUMN_COUNT
                        ;
            }
            /**
             * The day is ignored, so all dates in one month share a key; year Y and month 11 give
             * Y * 10000 + 1100.
             */
            int getKey(){
                return year * 10000 + month * 100;
            }
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position){

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        }
        @Override
        public void onPageScrollStateChanged(int state){
            // Shifting happens only once the pager is idle; position 1 means the user came back to
            // the middle page, so nothing changes.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                mViewPagerScrolling = false;
                int pos = mCalendarPager.getCurrentItem();
                if(pos == 0){
                    // Posting runs the shift after this callback returns, outside the pager's own
                    // handling of the state change.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.decrement();
                        }
                    });
                }else if(pos == 2){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.increment();
                        }
                    });
                }
            }else{
                mViewPagerScrolling = true;
            }
        }
    };
}
