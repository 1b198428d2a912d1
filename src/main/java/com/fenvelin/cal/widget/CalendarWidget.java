/*
 * A vertical calendar widget: a row of weekday titles sits above a scrollable container, which
 * holds a three-page ViewPager of calendar pages and, below it, a container for one extra view.
 * The pager adapter keeps a previous, current and next entry, either months or weeks. When the
 * pager settles on an edge page, increment or decrement is posted, which shifts that window;
 * finishUpdate then pushes dates and the shared event map into the page views. Vertical drags on
 * the scroll container collapse the pager toward the focused week row or expand it to the whole
 * month, and each end switches the adapter's mode. Both measure specs must be exact.
 */
package com.fenvelin.cal.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.cal.R;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.data.CustomEvent;
import com.fenvelin.cal.data.EventItem;
import com.fenvelin.cal.data.SyncEvent;
import com.fenvelin.cal.util.SelectDateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Children are built in code by init. The pager's height is derived from the width, and event data
 * is kept per date in one map shared by every page.
 */
public class CalendarWidget extends LinearLayout {

    /**
     * Starts as today. It is replaced by setDate and by month paging in the adapter whenever a
     * listener is set.
     */
    private CalendarItem lastItem;
    private static final String TAG = "CalendarWidget";
    /**
     * The pager gets this many rows at first measure. For example, width 1080 gives 1080 / 1.8 =
     * 600, a row of 600 / 7 = 85, and a pager 510 px tall.
     */
    private int ROW_COUNT = 6;
    /**
     * Replaced in finishUpdate by the current page's MONTH_ROW_COUNT. Together with mNewRowHeight
     * it sets the fully expanded height that scroll stops at.
     */
    private int mNewRowCount = ROW_COUNT;
    // 宽高比
    private final float mWhRatio = 1.8f;
    /**
     * Only the length (seven) is read. It bounds the loop over the week_day_titles resource array,
     * which supplies the visible text.
     */
    private static final String[] DAY_OF_WEEK_TITLE = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
    /**
     * Each auto-scroll step after release moves this fraction of a row. A row of 85 px gives steps
     * of 17 px.
     */
    private static final float AUTO_SCROLL_PERCENTAGE = 0.2f;

    /**
     * Every deferred step is posted here and runs on this handler's looper in the order posted:
     * auto-scroll, mode switches and month or week paging.
     */
    private final Handler mHandler = new Handler();

    private ViewPager mCalendarPager;
    private LinearLayout scrollContainer;
    private ScrollContainer mScrollableContainer;
    private View mResizableContainer;
    private FrameLayout mExtraViewContainer;
    private View mExtraView;
    private boolean mExtraNeedLayout = true;

    /**
     * Today's date, captured once in init. It seeds the adapter's first window and lastItem.
     */
    private int mActualYear;
    private int mActualMonth;
    private int mActualDate;
    /**
     * The row of the current page that holds its day, as reported by that page in finishUpdate. A
     * collapse drag shrinks to this row.
     */
    public int mFocusedRow;

    /**
     * One EventItem per date, shared by every page through setEvents. Lookups build fresh
     * CalendarItem keys, so they only find existing entries when CalendarItem compares by value.
     */
    private final HashMap<CalendarItem, EventItem> mEvents = new HashMap<CalendarItem, EventItem>();

    /**
     * Set once in onMeasure to the width-derived height minus one base row. It is then split by
     * the current page's row count in finishUpdate.
     */
    private int mNewHeight = 0;
    /**
     * mNewHeight divided by the page's row count. Example: 515 / 6 = 85, or 515 / 5 = 103.
     */
    public int mNewRowHeight;
    /**
     * The extra height of a row beyond the base row. Example: 103 - 85 = 18 for a five-row month
     * and 0 for a six-row month. It is subtracted from the collapsed height.
     */
    public int mNewDividerHight;
    /**
     * The base row height, one seventh of width / 1.8. It is set in onMeasure.
     */
    public int mRowHeight;
    /**
     * Built in week mode, so the widget starts showing the current week.
     */
    public CalendarPagerAdapter mAdapter;
    private OnCalendarChangeListener mOutChangeListener;

    private static final String FONT_NAME = "Helvetica.ttf";
    private OnCalendarDateSelectedListener mOutListener;
    /**
     * Written on every event the widget's own onTouchEvent handles.
     */
    private float mLastPointYInCalendarWidget;
    /**
     * True while the pager is dragging or settling. While set, new touch-down events are refused
     * in both onTouchEvent methods.
     */
    private boolean mViewPagerScrolling = false;
    /**
     * The last state reported by the pager. A vertical drag is only claimed while it is
     * SCROLL_STATE_IDLE.
     */
    private int mViewPagerScrollState;

    /**
     * Each constructor ends in init, so every instance builds the same child tree whether created
     * in code or inflated.
     */
    public CalendarWidget(Context context) {
        super(context);
        init();
    }

    public CalendarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public CalendarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return super.showContextMenuForChild(originalView);
    }

    /**
     * Children are added through super.addView with width and height ints. This goes through
     * ViewGroup's own overloads and never reaches this class's throwing addView. The order of the
     * children sets the layout: titles, then the scroll container holding the pager's resize
     * container and then the extra-view container.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        final GregorianCalendar cal = new GregorianCalendar();
        mActualYear = cal.get(GregorianCalendar.YEAR);
        mActualMonth = cal.get(GregorianCalendar.MONTH);
        mActualDate = cal.get(GregorianCalendar.DATE);

        LinearLayout dayTitleContainer = new LinearLayout(getContext());
        dayTitleContainer.setBackgroundColor(getResources().getColor(R.color.calendar_view_today_textcolor_white));
        // The font file must exist in the app's assets, or typeface creation fails during
        // construction.
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME);
        // Indexed 0 to 6 by the loop below, so the array needs at least seven entries. Entry 0
        // becomes the leftmost column.
        String[] date_titles = getResources().getStringArray(R.array.week_day_titles);

        for (int i = 0; i < DAY_OF_WEEK_TITLE.length; i++) {
            TextView dayTitle = new TextView(getContext());
            dayTitle.setTypeface(font);
            dayTitle.setText(date_titles[i]);
            dayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.calendar_day_of_week_title_text_size));
            dayTitle.setTextColor(getResources().getColor(R.color.week_day_title_textcolor));
            dayTitle.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the title row into seven equal columns.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            dayTitleContainer.addView(dayTitle, lp);
            dayTitle.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.calendar_view_dot_radius), 0, 0);
        }
        super.addView(dayTitleContainer, LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.calendar_picker_listitem_height));
        // The same object is kept under two fields: the typed one for scroll calls and the
        // LinearLayout one for adding children.
        mScrollableContainer = new ScrollContainer(getContext());
        scrollContainer = mScrollableContainer;
        LinearLayout resizeContainer = new LinearLayout(getContext());
        resizeContainer.setBackgroundColor(getResources().getColor(R.color.calendar_view_today_textcolor_white));
        scrollContainer.addView(resizeContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.addView(scrollContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager sits in resizeContainer, so collapsing or expanding changes that container's
        // height rather than the pager's.
        mCalendarPager = new NoChangeViewPager(getContext());
        mAdapter = new CalendarPagerAdapter(true);
        mCalendarPager.setAdapter(mAdapter);
        // Page 1 is the middle of three. getItemPosition keeps the current entry there so the user
        // can always page both ways.
        mCalendarPager.setCurrentItem(1);
        mCalendarPager.setOnPageChangeListener(mPageChangeListener);
        ((NoChangeViewPager) mCalendarPager).setPagingEnabled(false);
        resizeContainer.addView(mCalendarPager, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mResizableContainer = resizeContainer;
        mExtraViewContainer = new FrameLayout(getContext());
        scrollContainer.addView(mExtraViewContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Today until setDate or month paging replaces it.
        lastItem = new CalendarItem(mActualYear, mActualMonth, mActualDate);
    }
    /**
     * Each call adds another child to the frame without removing the previous one, while
     * mExtraView keeps only the newest. A view that already has a parent cannot be added again.
     */
    public void setExtraView(View view) {
        mExtraView = view;
        mExtraViewContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mViewPagerScrolling) {
                return false;
            }
        default:
            mLastPointYInCalendarWidget = event.getY();
            break;
        }

        return true;
    }

    public void setOnCalendarDateSelectedListener(OnCalendarDateSelectedListener l) {
        mOutListener = l;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener l) {
        mOutChangeListener = l;
    }

    /**
     * A null list is ignored. The entry for the date is created on first use, and later calls for
     * the same date hand their lists to the same EventItem. Pages only show the change after
     * notifyEventDataChanged.
     */
    public void addCustomEvent(int year, int month, int date, List<CustomEvent> events) {
        if (events != null) {
            CalendarItem calendarItem = new CalendarItem(year, month, date);
            EventItem event = mEvents.get(calendarItem);
            if (event == null) {
                event = new EventItem();
                mEvents.put(calendarItem, event);
            }
            event.addCustomEvent(events);
        }
    }

    /**
     * 只维持一个事件状态值.
     */
    public void addCustomEventState(CalendarItem item, int state) {
        // Unlike the event-list adders, this stores an entry even when the date had none. The item
        // is put back on every call.
        EventItem event = mEvents.get(item);
        if (event == null) {
            event = new EventItem();
        }
        event.setState(state);
        mEvents.put(item, event);
    }

    public int getCustomEventState(CalendarItem item) {
        EventItem event = mEvents.get(item);
        // A date with no entry reports state 0.
        int result = 0;
        if (event != null) {
            result = event.getState();
        }
        return result;
    }
    
    public Rect getCalendarViewEffRect(){
        // The part of the pager visible on screen, in screen coordinates.
        Rect rect = new Rect();
        mCalendarPager.getGlobalVisibleRect(rect);
        return rect;
    }

    public void addCustomEventState(int year, int month, int date, int state) {
        // Same as the CalendarItem overload, but it builds the key from year, month and date.
        CalendarItem item = new CalendarItem(year, month, date);
        EventItem event = mEvents.get(item);
        if (event == null) {
            event = new EventItem();
        }
        event.setState(state);
        mEvents.put(item, event);
    }

    public void removeAllCustomEventState() {
        // resetState runs on every entry. Entries stay in the map with their event lists, and
        // pages are not refreshed here.
        Iterator<EventItem> eventIt = mEvents.values().iterator();
        while (eventIt.hasNext()) {
            EventItem child = eventIt.next();
            child.resetState();
        }
    }

    public void removeCustomEventState(CalendarItem item) {
        // A date with no entry is left alone.
        EventItem event = mEvents.get(item);
        if (event != null) {
            event.resetState();
        }
    }

    public void addSyncEvent(int year, int month, int date, List<SyncEvent> events) {
        // A null list is ignored. The entry is shared with custom events for the same date, so
        // both kinds end up in one EventItem.
        if (events != null) {
            CalendarItem calendarItem = new CalendarItem(year, month, date);
            EventItem event = mEvents.get(calendarItem);
            if (event == null) {
                event = new EventItem();
                mEvents.put(calendarItem, event);
            }
            event.addSyncEvent(events);
        }
    }

    /**
     * new data set may be added after {@link #addCustomEvent} or
     * {@link #addSyncEvent}, all of views in this widget should be updated using
     * new data set so that this method should be called to notify this widget.
     */
    public void notifyEventDataChanged() {
        // Raising the flag and calling finishUpdate directly pushes mEvents into the pages now
        // instantiated, without waiting for the pager's next update pass.
        mAdapter.mDataChanged = true;
        mAdapter.finishUpdate(null);
    }

    public void setDate(int year, int month, int date) {
        // The adapter decides between an in-place refresh and a rebuilt window. lastItem records
        // the date either way.
        mAdapter.setDate(year, month, date);
        lastItem = new CalendarItem(year, month, date) ;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException();
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException();
        }

        if (mCalendarPager.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Example with width 1080: mNewHeight = 600, mRowHeight = 85, pager height = 85 * 6 =
            // 510, and then mNewHeight = 600 - 85 = 515.
            mNewHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1f / mWhRatio);
            mCalendarPager.getLayoutParams().height = (mNewHeight / 7) * ROW_COUNT;
            mRowHeight = mNewHeight / 7;
            mNewHeight = mNewHeight - mRowHeight;
            // The pager's height was changed during measurement, so another layout pass is
            // scheduled to use it.
            requestLayout();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // reject children added with LinearLayout.LayoutParams.
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException();
    }

    /**
     * Before the first layout a view's height is 0, so the measured height is used instead. remain
     * is the height of the scroll container that is left after the pager's container, less what is
     * already scrolled off the top.
     */
    public void adjustHeight(boolean fillParent) {
        int scrollContainerHeight;
        if (mScrollableContainer.getHeight() == 0) {
            scrollContainerHeight = mScrollableContainer.getMeasuredHeight();
        } else {
            scrollContainerHeight = mScrollableContainer.getHeight();
        }
        int resizeContainerHeight;
        if (mResizableContainer.getHeight() == 0) {
            resizeContainerHeight = mResizableContainer.getMeasuredHeight();
        } else {
            resizeContainerHeight = mResizableContainer.getHeight();
        }

        int scrollContainerRemainHeight = scrollContainerHeight - resizeContainerHeight - mScrollableContainer.getScrollY();
        if (!fillParent) {
            // This path takes the first direct child of this widget that straddles the remaining
            // height and sets the widget's own height to that child's bottom. If no child
            // straddles it, nothing changes.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getTop() < scrollContainerRemainHeight && child.getBottom() > scrollContainerRemainHeight) {
                    getLayoutParams().height = child.getBottom();
                    requestLayout();
                    break;
                }
            }
        } else {
            // ListView's height should be equal to visible view in scroll
            // container.
            Log.d(TAG, String.format("listview fill scroll container %d resize container %d scroll y %d",
                    scrollContainerHeight, resizeContainerHeight, getScrollY()));
            // if scroll container(scroll view) can not be scrolled, visible
            // height of it is entire scroll container, so listview height should 
            // be "scrollContainerHeight - (resizeContainerHeight - getScrollY())"
            mExtraViewContainer.getLayoutParams().height = scrollContainerHeight
                                                           - (resizeContainerHeight - mScrollableContainer.getScrollY());
            mExtraViewContainer.requestLayout();
        }
    }

    /**
     * call this method when this widget expanded to show month view.
     */
    private void onExpanded() {
        // The two posts run in order, so the adapter is already in month mode when adjustHeight
        // resizes the extra view.
        mExtraNeedLayout = true;

        // arrange weeks of current month.
        // CalendarPagerAdapter will also layout pre and next calendar, so we
        // should make sure all of month view in CalendarPagerAdapter have
        // correct layout when swiping.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.setMonthView();
            }
        });

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                adjustHeight(true);
            }
        });
    }

    private void onUnExpanded() {
        // Mirrors onExpanded: the switch to week mode runs before the extra view is resized.
        mExtraNeedLayout = true;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.setWeekView();
            }
        });

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                adjustHeight(true);
            }
        });
    }

    /**
     * Returns the scroll container's top-left corner in screen coordinates as [x, y].
     */
    public int[] getWeekViewLocation() {
        int[] location = new int[2];
        mScrollableContainer.getLocationOnScreen(location);    //获取在屏幕上的绝对坐标 
        int x = location[0];
        int y = location[1];
        
        System.out.println("x:" + x+"y=======:" + y);
        return location;
    }

    public int getCurrentWeekViewItemWidthAndHeight() {
        // The page reports this only in week mode. Otherwise, or when the current week page is not
        // instantiated, it is 0.
        return mAdapter.getTextViewHeight();
    }

    public void setCurrentWeekViewDate(CalendarItem date) {
        // This always switches the adapter to week mode, centred on the given date.
        mAdapter.setmCurrentWeekViewDate(date);
    }

    /**
     * Claims vertical drags from its children and turns them into collapse or expand steps. A drag
     * is taken only after 50 px of mostly vertical movement that started outside the extra view,
     * while the pager is idle.
     */
    private class ScrollContainer extends LinearLayout {

        /**
         * A snapshot of mFocusedRow taken when a drag is claimed. A collapse stops when this row
         * reaches the top.
         */
        private int mTargetRow;

        private float mDownPointY;
        private float mDownPointX;
        private float mLastPointY;
        private float mDeltaY;
        private float mAutoScrollDelta;
        /**
         * True when the touch-down landed inside the extra view container. Such gestures are never
         * claimed, so that view keeps its own scrolling.
         */
        private boolean mDownActionInList;
        // if scrolling period is initiated by ACTION_DOWN, we need to discard
        // some events which might be dispatch to this ScrollContainer.
        private boolean mProcessActionDown;

        public ScrollContainer(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // While the pager is moving, a new touch-down is neither dispatched to children nor
            // accepted. Returning false for the down means Android sends this view no more events
            // from that gesture.
            boolean result = false;

            boolean continueProcess = true;
            Log.e(TAG,String.format("view pager scrolling %s, action %d", mViewPagerScrolling, event.getAction()));
            if (mViewPagerScrolling && event.getAction() == MotionEvent.ACTION_DOWN) {
                continueProcess = false;
            }
            if (continueProcess) {
                float fixedX = event.getX() + getScrollX();
                float fixedY = event.getY() + getScrollY();

                result = super.dispatchTouchEvent(event);
            }

            return result;
        }



        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d(TAG, String.format("scroll onIntercept action %d", ev.getAction()));
            boolean result = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownPointY = ev.getY();
                    mDownPointX = ev.getX();
                    mProcessActionDown = false;
                    // Touch coordinates are relative to the visible area, and the extra view
                    // container's bounds are in content coordinates. The scroll offset is added
                    // before the hit test.
                    float fixedX = ev.getX() + getScrollX();
                    float fixedY = ev.getY() + getScrollY();
                    if (fixedX >= mExtraViewContainer.getLeft()
                            && fixedX <= mExtraViewContainer.getRight()
                            && fixedY >= mExtraViewContainer.getTop()
                            && fixedY <= mExtraViewContainer.getBottom()) {
                        mDownActionInList = true;
                    } else {
                        mDownActionInList = false;
                    }
                    Log.d(TAG, "down action in list " + mDownActionInList);
                    // Never intercepting the down lets children receive taps. A drag is only
                    // claimed later, on a move.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, String.format("scroll onIntercept x %f, y %f", ev.getX(), ev.getY()));
                    // Distances are measured from the down point. Example: 60 px down and 20 px
                    // sideways is claimed; 40 px down is not, nor is 60 px down with 70 px
                    // sideways.
                    float deltaY = Math.abs(ev.getY() - mDownPointY);
                    float deltaX = Math.abs(ev.getX() - mDownPointX);
                    if(mAdapter.isWeekOrMonthView()){
                            if (!mDownActionInList && mViewPagerScrollState == ViewPager.SCROLL_STATE_IDLE && deltaY > 50 && deltaX < deltaY) {
                                // mFocusedRow may change as pages refresh, so the row is fixed for
                                // the rest of this drag.
                                mTargetRow = mFocusedRow;
                                result = true;
                            }
                    }else{
                        if (!mDownActionInList && mViewPagerScrollState == ViewPager.SCROLL_STATE_IDLE && deltaY > 50 && deltaX < deltaY) {
                            mTargetRow = mFocusedRow;
                            result = true;
                        }
                    }
                    break;
            }
            // Updated on every intercepted event. The first move handled in onTouchEvent therefore
            // measures its delta from the last intercepted position, not from the down point.
            mLastPointY = ev.getY();
            Log.d(TAG, "scroll onIntercept return " + result);
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag comes here only once onInterceptTouchEvent has claimed it.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // The delta is incremental, per event. Example: moves at y = 100 then y = 110
                    // give +10, which scroll treats as a downward drag.
                    mDeltaY = event.getY() - mLastPointY;
                    mLastPointY = event.getY();
                    scroll(mDeltaY, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the calendar goes on the way it was dragged until it is a whole
                    // month or a single week.
                    mAutoScrollDelta = (event.getY() > mDownPointY ? 1 : -1) * mNewRowHeight * AUTO_SCROLL_PERCENTAGE;
                    // This starts a loop: each scroll step reposts mRunnable until a limit is
                    // reached and no repost is made.
                    mHandler.post(mRunnable);
                    break;
            }
            return true;
        }

        /**
         * Finger down (positive) first undoes any scroll offset to 0, then grows the resize
         * container up to mNewRowCount rows, and reaching that height calls onExpanded. Finger up
         * (negative) first scrolls content until mTargetRow is at the top, then shrinks the
         * container to (mTargetRow + 1) rows less the divider, and reaching that height calls
         * onUnExpanded. On auto steps a clamp that finishes scrolling reposts at once, a partial
         * scroll reposts after 10 ms, and a reached limit ends the loop.
         */
        private void scroll(float deltaY, boolean autoScroll) {
            if (autoScroll){
                mExtraNeedLayout = false;
            }else {
                // A manual move cancels any pending auto step, so the finger takes over from a
                // running release animation.
                mHandler.removeCallbacks(mRunnable);
            }
            Log.d(TAG, String.format("scroll scroll deltaY %f,getScrollY()= %d ", deltaY,getScrollY()));
            // view is scrolling down
                if (deltaY > 0) {
                    // Called on every step in either direction, before any limit test.
                    mAdapter.setTextColorChange(deltaY);
                    
                    if (getScrollY() > 0) {
                        if (getScrollY() - deltaY <= 0) {
                            scrollTo(0, 0);
                            if (autoScroll) {
                                mHandler.post(mRunnable);
                            }
                        }else{
                            scrollBy(0, (int) -deltaY);
                            if (autoScroll) {
                                mHandler.postDelayed(mRunnable, 10);
                            }
                        }
                    } else {
                        // Once the container is taller than the expanded height, a downward step
                        // does nothing and an auto loop stops here.
                        if (mResizableContainer.getHeight() <= mNewRowCount * mNewRowHeight) {
                            // Example: 6 rows of 85 gives a limit of 510. A container at 500 with
                            // a step of +17 is clamped to 510 and expands; at 480 it grows to 497
                            // and continues.
                            if (mResizableContainer.getHeight() + deltaY >= mNewRowCount * mNewRowHeight) {
                                mResizableContainer.getLayoutParams().height = mNewRowCount * mNewRowHeight;
    
                                mResizableContainer.requestLayout();
                                onExpanded();
                                // The outside listener hears about expansion only when an auto
                                // step reaches the limit, not when a manual drag does.
                                if (autoScroll && mOutChangeListener != null) {
                                    mOutChangeListener.onExpanded();
                                }
                            } else {
                                mResizableContainer.getLayoutParams().height = mResizableContainer.getHeight() + (int) deltaY;
                                mResizableContainer.requestLayout();
                                if (autoScroll) {
                                    mHandler.post(mRunnable);
                                }
                            }
                        }
                    }
                } else if (deltaY < 0) {

                    Log.d("sssss", "mTargetRow = " + mTargetRow + ",, mRowHeight == " + mRowHeight);
                    mAdapter.setTextColorChange(deltaY);
                    // Example: mTargetRow 2 with rows of 85 px scrolls the content until scrollY
                    // reaches 170, so row 2 is at the top.
                    if (getScrollY() < (mTargetRow) * mNewRowHeight) {
                        
                        // scrollY - deltaY is the offset after this step, since deltaY is
                        // negative. When it would pass the target it is clamped.
                        if (getScrollY() - deltaY > (mTargetRow) * mNewRowHeight) {
                            scrollTo(0, (mTargetRow) * mNewRowHeight);
                            if(autoScroll){
                                mHandler.post(mRunnable);
                            }
                        }else{
                            scrollBy(0, (int) -deltaY);
                            if(autoScroll){
                                mHandler.postDelayed(mRunnable, 10);
                            }
                        }
                    } else {
                        Log.d("sssss","mTargetRow = " + mTargetRow + ",, mResizableContainer.getHeight() == " + mResizableContainer.getHeight());
                        // Example: rows of 103 px with a divider of 18 and mTargetRow 2 collapse
                        // to 3 * 103 - 18 = 291 px. A shorter container takes no upward steps and
                        // the auto loop stops.
                        if (mResizableContainer.getHeight() >= (mTargetRow + 1) * mNewRowHeight - mNewDividerHight) {
                            if(mResizableContainer.getHeight() + (int) deltaY <= (mTargetRow + 1)* mNewRowHeight - mNewDividerHight){
                                mResizableContainer.getLayoutParams().height = (mTargetRow + 1) * mNewRowHeight - mNewDividerHight;
    
                                mResizableContainer.requestLayout();
                                onUnExpanded();
                                if (autoScroll && mOutChangeListener != null) {
                                    mOutChangeListener.onUnExpanded();
                                }
                            }else{
                                mResizableContainer.getLayoutParams().height = mResizableContainer.getHeight() + (int) deltaY;
                                mResizableContainer.requestLayout();
                                if(autoScroll){
                                    mHandler.post(mRunnable);
                                }
                            }
                        }
                    }
                }
        }

        /**
         * Re-run by scroll for every auto step. It always uses the delta fixed on release.
         */
        private final Runnable mRunnable = new Runnable() {

            public void run() {
                scroll(mAutoScrollDelta, true);
            }
        };
    }

    /**
     * Serves exactly three pages. Each page's object is an Integer key for its month or week, and
     * mViewMap links that key to the page view. Windows move through setDate, increment and
     * decrement, and finishUpdate fills the views.
     */
    private class CalendarPagerAdapter extends PagerAdapter {

        /**
         * Maps each live page key to its view. Entries are removed in destroyItem.
         */
        private final HashMap<Object, CalendarWidgetChild> mViewMap = new HashMap<Object, CalendarWidgetChild>();
        /**
         * Every page view ever created stays here for reuse. A view is free when it is not
         * currently a child of the pager.
         */
        private final ArrayList<CalendarWidgetChild> mRecycleView = new ArrayList<CalendarWidgetChild>();
        /**
         * Set by notifyDataSetChanged, instantiateItem and direct callers; finishUpdate clears it
         * after refreshing the pages.
         */
        private boolean mDataChanged;

        /**
         * The month-mode window. The neighbours use day 1, and the current entry keeps its
         * selected day.
         */
        private Data mPre;
        private Data mCurrent;
        private Data mNext;
        
        /**
         * The week-mode window. The neighbours lie seven days before and after the current date.
         */
        private WeekViewData mCurrentWeekViewDate;
        private WeekViewData mPreWeekViewDate;
        private WeekViewData mNextWeekViewDate;
        
        /**
         * Picks which window the page-position and refresh methods read. Both windows are kept,
         * but only the active one is kept up to date.
         */
        private boolean mIsWeekView = false; 
        
        /**
         * Week mode centres on today with neighbours seven days either side. Month mode uses this
         * month and the first days of the adjacent months. The unused window stays null until the
         * first mode switch.
         */
        public CalendarPagerAdapter(boolean isWeekView) {
            if(isWeekView){
                final GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(GregorianCalendar.YEAR, mActualYear);
                calendar.set(GregorianCalendar.MONTH, mActualMonth);
                calendar.set(GregorianCalendar.DATE, mActualDate);
                int year = calendar.get(GregorianCalendar.YEAR);
                int month = calendar.get(GregorianCalendar.MONTH);
                int date = calendar.get(GregorianCalendar.DATE);
                mCurrentWeekViewDate = new WeekViewData(year,month,date);
                calendar.add(GregorianCalendar.DATE, -7);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                date = calendar.get(GregorianCalendar.DATE);
                mPreWeekViewDate = new WeekViewData(year,month,date);
                calendar.add(GregorianCalendar.DATE, 14);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                date = calendar.get(GregorianCalendar.DATE);
                mNextWeekViewDate = new WeekViewData(year,month,date);
            }else{
                final GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(GregorianCalendar.YEAR, mActualYear);
                calendar.set(GregorianCalendar.MONTH, mActualMonth);
                // Day 1 is set before adding months, so the neighbours are found from day 1 of
                // this month; with month 0 the previous entry is month 11 of the year before.
                calendar.set(GregorianCalendar.DATE, 1);
                int year = mActualYear;
                int month = mActualMonth;
                int date = mActualDate;
                mCurrent = new Data(year,month,date);
                
                calendar.add(GregorianCalendar.MONTH, -1);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                mPre = new Data(year,month,1);
                calendar.add(GregorianCalendar.MONTH, 2);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                mNext = new Data(year,month,1);
            }
            mIsWeekView = isWeekView;
        }

        /**
         * If the new date falls in the week or month already current, only that entry is replaced
         * and the pages are refreshed in place. Otherwise the whole window is rebuilt, the pager
         * re-asks each page's position, and the middle page is shown without animation.
         */
        public void setDate(int year, int month, int date) {
            if (mIsWeekView) {
                WeekViewData newData = new WeekViewData(year,month,date);
                
                
                if (mCurrentWeekViewDate != null && mCurrentWeekViewDate.getKey() == newData.getKey()) {
                    mCurrentWeekViewDate = new WeekViewData(year,month,date);
                    Calendar calendar = new GregorianCalendar(year,month,date);
                    calendar.add(calendar.DAY_OF_MONTH, -7);
                    int y = calendar.get(calendar.YEAR);
                    int m = calendar.get(calendar.MONTH);
                    int d = calendar.get(calendar.DAY_OF_MONTH);
                    mPreWeekViewDate = new WeekViewData(y,m,d);
                    
                    calendar.add(calendar.DAY_OF_MONTH, 14);
                    y = calendar.get(calendar.YEAR);
                    m = calendar.get(calendar.MONTH);
                    d = calendar.get(calendar.DAY_OF_MONTH);
                    mNextWeekViewDate = new WeekViewData(y,m,d);
                    
                    mDataChanged = true;
                    finishUpdate(null);
                }else{
                    mCurrentWeekViewDate = new WeekViewData(year,month,date);
                    Calendar calendar = new GregorianCalendar(year,month,date);
                    calendar.add(calendar.DAY_OF_MONTH, -7);
                    int y = calendar.get(calendar.YEAR);
                    int m = calendar.get(calendar.MONTH);
                    int d = calendar.get(calendar.DAY_OF_MONTH);
                    mPreWeekViewDate = new WeekViewData(y,m,d);
                    
                    calendar.add(calendar.DAY_OF_MONTH, 14);
                    y = calendar.get(calendar.YEAR);
                    m = calendar.get(calendar.MONTH);
                    d = calendar.get(calendar.DAY_OF_MONTH);
                    mNextWeekViewDate = new WeekViewData(y,m,d);
                    notifyDataSetChanged();
                    mCalendarPager.setCurrentItem(1,false);
                }
            } else {
                // In month mode only year and month decide whether the page stays. A new day in
                // the same month changes just the date passed to the page.
                if (year == mCurrent.year && month == mCurrent.month) {
                    mCurrent = new Data(mCurrent.year, mCurrent.month, date);
                    mDataChanged = true;
                    finishUpdate(null);
                } else {
                    mCurrent = new Data(year,month,date);
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.set(GregorianCalendar.YEAR, year);
                    calendar.set(GregorianCalendar.MONTH, month);
                    calendar.set(GregorianCalendar.DATE, 1);
                    calendar.add(GregorianCalendar.MONTH, -1);
                    year = calendar.get(GregorianCalendar.YEAR);
                    month = calendar.get(GregorianCalendar.MONTH);

                    mPre = new Data(year,month,1);
                    calendar.add(GregorianCalendar.MONTH, 2);
                    year = calendar.get(GregorianCalendar.YEAR);
                    month = calendar.get(GregorianCalendar.MONTH);
                    mNext = new Data(year,month,1);
                    notifyDataSetChanged();
                    mCalendarPager.setCurrentItem(1, false);
                }
            }

        }
        public boolean isWeekOrMonthView(){
        	// True in week mode.
        	return mIsWeekView;
        }
        /**
         * Forwards the drag step to the page under the month-mode key, if one is instantiated.
         * Nothing happens while mCurrent is still null.
         */
        public void setTextColorChange(float deltaY){
            if (mCurrent != null) {
                Integer key = mCurrent.getKey();
                CalendarWidgetChild item = mViewMap.get(key);
                if (item != null) {
                    item.setWeekViewColorChange(deltaY);
                }
            }
        }
        
        /**
         * Builds the week window around the day given by the current month page's getDay. Nothing
         * happens if already in week mode or if that page is not instantiated.
         */
        public void setWeekView(){
            if(!mIsWeekView){
              
                Integer key = mCurrent.getKey();
                CalendarWidgetChild item = mViewMap.get(key);
                if (item != null) {
                    CalendarItem cItem = item.getDay();
                    mCurrentWeekViewDate = new WeekViewData(cItem.year,cItem.month,cItem.date);
                    Calendar calendar = new GregorianCalendar(cItem.year, cItem.month, cItem.date);
                    calendar.add(calendar.DAY_OF_MONTH, -7);
                    int y = calendar.get(calendar.YEAR);
                    int m = calendar.get(calendar.MONTH);
                    int d = calendar.get(calendar.DAY_OF_MONTH);
                    mPreWeekViewDate = new WeekViewData(y,m,d);
                    
                    calendar.add(calendar.DAY_OF_MONTH, 14);
                    y = calendar.get(calendar.YEAR);
                    m = calendar.get(calendar.MONTH);
                    d = calendar.get(calendar.DAY_OF_MONTH);
                    mNextWeekViewDate = new WeekViewData(y,m,d);
                    mIsWeekView = true;
                    
                    notifyDataSetChanged();
                }
            }
        }
        
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mDataChanged = true;
        
        }
        /**
         * The month window is built around the current week's date, which stays as the selected
         * day. The neighbours are day 1 of the adjacent months.
         */
        public void setMonthView(){
            if(mIsWeekView){
                mIsWeekView = false;
                
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(GregorianCalendar.YEAR, mCurrentWeekViewDate.year);
                calendar.set(GregorianCalendar.MONTH, mCurrentWeekViewDate.month);
                calendar.set(GregorianCalendar.DATE, 1);
                int year = mCurrentWeekViewDate.year;
                int month = mCurrentWeekViewDate.month;
                int date = mCurrentWeekViewDate.date;
                mCurrent = new Data(year,month,date);
            
                calendar.add(GregorianCalendar.MONTH, -1);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                mPre = new Data(year,month,1);
                calendar.add(GregorianCalendar.MONTH, 2);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                mNext = new Data(year,month,1);
                notifyDataSetChanged();                
            }
        }
        
        public void setmCurrentWeekViewDate(CalendarItem date){
            
            // Switches to week mode no matter what the current mode is.
            mIsWeekView = true;
            mCurrentWeekViewDate = new WeekViewData(date.year,date.month,date.date);
            Calendar calendar = new GregorianCalendar(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month ,mCurrentWeekViewDate.date);
            calendar.add(calendar.DAY_OF_MONTH, -7);
            int y = calendar.get(calendar.YEAR);
            int m = calendar.get(calendar.MONTH);
            int d = calendar.get(calendar.DAY_OF_MONTH);
            mPreWeekViewDate = new WeekViewData(y,m,d);
            
            calendar.add(calendar.DAY_OF_MONTH, 14);
            y = calendar.get(calendar.YEAR);
            m = calendar.get(calendar.MONTH);
            d = calendar.get(calendar.DAY_OF_MONTH);
            mNextWeekViewDate = new WeekViewData(y,m,d);
            notifyDataSetChanged();
        }
        /**
         * Moves the window one step forward: the old current becomes previous, and a new next is
         * computed. In week mode the step is seven days. In month mode it is one month, with the
         * day clamped to the new month's length. The new current date goes to SelectDateManager
         * and the change listener only when at least one listener is set.
         */
        public void increment() {
            if (mIsWeekView) {
                mPreWeekViewDate = new WeekViewData(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month,mCurrentWeekViewDate.date);
                Calendar calendar = new GregorianCalendar(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month ,mCurrentWeekViewDate.date);
                calendar.add(calendar.DAY_OF_MONTH, 7);
                int y = calendar.get(calendar.YEAR);
                int m = calendar.get(calendar.MONTH);
                int d = calendar.get(calendar.DAY_OF_MONTH);
                mCurrentWeekViewDate = new WeekViewData(y,m,d);
                // The block runs when either listener is set, and mOutChangeListener is called only
                // when it is set.
                if (mOutListener != null || mOutChangeListener != null) {
                    //发送当前滚动日期选择的日期
                    CalendarItem item = new CalendarItem(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month ,mCurrentWeekViewDate.date);
                    SelectDateManager.getInstance().setCurrentMonthData(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month);
                    if (mOutChangeListener != null) {
                        mOutChangeListener.onSelectChanged(item,mIsWeekView);
                    }
                }
                // The calendar is already at the new current date, so another seven days gives the
                // next week.
                calendar.add(calendar.DAY_OF_MONTH, 7);
                y = calendar.get(calendar.YEAR);
                m = calendar.get(calendar.MONTH);
                d = calendar.get(calendar.DAY_OF_MONTH);
                mNextWeekViewDate = new WeekViewData(y,m,d);
                
                SelectDateManager.getInstance().setIsMonthChange(false);
            }else{
                mPre = new Data(mCurrent.year, mCurrent.month, 1);
    
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(GregorianCalendar.YEAR, mCurrent.year);
                calendar.set(GregorianCalendar.MONTH, mCurrent.month);
                calendar.set(GregorianCalendar.DATE, 1);
                calendar.add(GregorianCalendar.MONTH, 1);
                // Example: day 31 moving into a 30-day month becomes day 30, because the calendar
                // holds day 1 of the new month.
                if (mCurrent.date > calendar.getActualMaximum(GregorianCalendar.DATE)) {
                    mCurrent = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), calendar.getActualMaximum(GregorianCalendar.DATE));
                } else {
                    mCurrent = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), mCurrent.date);
                }
                if (mOutListener != null || mOutChangeListener != null) {
                    //发送当前滚动日期选择的日期
                    CalendarItem item = new CalendarItem(mCurrent.year, mCurrent.month, mCurrent.date);
                    SelectDateManager.getInstance().setIsMonthChange(true);
                    SelectDateManager.getInstance().setCurrentMonthData(mCurrent.year, mCurrent.month);
                    lastItem = item; 
                    if (mOutChangeListener != null) {
                        mOutChangeListener.onSelectChanged(item,mIsWeekView);
                    }
                }
    
                // The calendar still holds day 1 of the new current month, so one more month gives
                // the next entry.
                calendar.add(GregorianCalendar.MONTH, 1);
                mNext = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), 1);
            }
            // The pager re-asks each page's position. The old current key now matches the previous
            // entry (0), the old next becomes 1, and any other page gets POSITION_NONE and is
            // replaced.
            notifyDataSetChanged();
        }

        /**
         * Mirrors increment backward: the old current becomes next, the step is seven days or one
         * month, and a month-mode day is clamped the same way.
         */
        public void decrement() {
            if (mIsWeekView) {
                mNextWeekViewDate = new WeekViewData(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month,mCurrentWeekViewDate.date);
                Calendar calendar = new GregorianCalendar(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month ,mCurrentWeekViewDate.date);
                calendar.add(calendar.DAY_OF_MONTH, -7);
                int y = calendar.get(calendar.YEAR);
                int m = calendar.get(calendar.MONTH);
                int d = calendar.get(calendar.DAY_OF_MONTH);
                mCurrentWeekViewDate = new WeekViewData(y,m,d);
                if (mOutListener != null || mOutChangeListener != null) {
                    //发送当前滚动日期选择的日期
                    CalendarItem item = new CalendarItem(mCurrentWeekViewDate.year,mCurrentWeekViewDate.month ,mCurrentWeekViewDate.date);
                    SelectDateManager.getInstance().setCurrentMonthData(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month);
                    if (mOutChangeListener != null) {
                        mOutChangeListener.onSelectChanged(item,mIsWeekView);
                    }
                }
                
                // The calendar is at the new current date, so seven more days back gives the
                // previous week.
                calendar.add(calendar.DAY_OF_MONTH, -7);
                y = calendar.get(calendar.YEAR);
                m = calendar.get(calendar.MONTH);
                d = calendar.get(calendar.DAY_OF_MONTH);
                mPreWeekViewDate = new WeekViewData(y,m,d);
                
                SelectDateManager.getInstance().setIsMonthChange(false);
            }else{
                mNext = new Data(mCurrent.year, mCurrent.month, 1);
    
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(GregorianCalendar.YEAR, mCurrent.year);
                calendar.set(GregorianCalendar.MONTH, mCurrent.month);
                calendar.set(GregorianCalendar.DATE, 1);
                calendar.add(GregorianCalendar.MONTH, -1);
    
                // Example: day 31 going back into a 30-day month becomes day 30, because the
                // calendar holds day 1 of the earlier month.
                if (mCurrent.date > calendar.getActualMaximum(GregorianCalendar.DATE)) {
                    mCurrent = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), calendar.getActualMaximum(GregorianCalendar.DATE));
                } else {
                    mCurrent = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), mCurrent.date);
                }
                if (mOutListener != null || mOutChangeListener != null) {
                    SelectDateManager.getInstance().setIsMonthChange(true);
                    SelectDateManager.getInstance().setCurrentMonthData(mCurrent.year, mCurrent.month);
                    CalendarItem item = new CalendarItem(mCurrent.year, mCurrent.month, mCurrent.date);
                    lastItem = item;
                    if (mOutChangeListener != null) {
                        mOutChangeListener.onSelectChanged(item,mIsWeekView);
                    }
                }
                // From day 1 of the new current month, one month back gives the previous entry.
                calendar.add(GregorianCalendar.MONTH, -1);
                mPre = new Data(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), 1);
            }

            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Objects are the Integer keys from instantiateItem, so the map lookup matches keys by
            // value and the view is compared by identity.
            return mViewMap.get(object) == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view's data is reset before it leaves the pager. It stays in mRecycleView, so a
            // later instantiateItem can reuse it.
            CalendarWidgetChild item = mViewMap.get(object);
            item.resetData();
            container.removeView(mViewMap.get(object));
            mViewMap.remove(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // the current page always sits in the middle position
            int result = 1;
            
            // Every object is an Integer key from instantiateItem. Keys outside the active window
            // return POSITION_NONE, and the pager then destroys and rebuilds that page.
            int yearAndMonth = (Integer) object;
             if(mIsWeekView){
                 if (yearAndMonth != mCurrentWeekViewDate.getKey()) {
                     if (yearAndMonth == mPreWeekViewDate.getKey()) {
                         result = 0;
                     } else if (yearAndMonth == mNextWeekViewDate.getKey()) {
                         result = 2;
                     } else {
                         result = POSITION_NONE;
                     }
                 }
            }else{
                if (yearAndMonth != mCurrent.getKey()) {
                    if (yearAndMonth == mPre.getKey()) {
                        result = 0;
                    } else if (yearAndMonth == mNext.getKey()) {
                        result = 2;
                    } else {
                        result = POSITION_NONE;
                    }
                }
            }
            return result;

        }

        /**
         * Holds one month entry. Only the current entry carries a real day; the neighbours use 1.
         */
        private class Data {

            final int year;
            final int month;
            final int date;
            
            Data(int y, int m, int d) {
                year = y;
                month = m;
                date = d;
            }

            // for performance issue, directly use year * 100 + month to identify
            // actual calendar item.
            int getKey() {
                // Months run 0 to 11 and so fit below 100. Example: year Y, month 4 gives Y * 100
                // + 4, one key per month whatever the day.
                return year * 100 + month;
            }
        }
        
        /**
         * WEEK_OF_MONTH is read from a default-locale GregorianCalendar, so the first day of the
         * week follows the device locale.
         */
        private class WeekViewData {
            final int year;
            final int month;
            final int date;
            final int weekOfMonth;
            
            WeekViewData(int y, int m, int d) {
                year = y;
                month = m;
                date = d;
                Calendar calendar = new GregorianCalendar(y ,m , d);
                weekOfMonth = calendar.get(calendar.WEEK_OF_MONTH);
                
            }

            // year, month and week of month identify the week.
            int getKey() {
                // Example: year Y, month 4, week 3 gives Y * 10000 + 403. Two dates in the same
                // calendar week but in different months get different keys.
                return year * 10000 + month  * 100 +weekOfMonth;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The key is chosen by position from the active window: 0 is previous, 1 is current, 2
            // is next. Any other position throws.
            Integer key;
            if (mIsWeekView) {
                
                switch (position) {
                    case 0:
                        key = mPreWeekViewDate.getKey();
                        break;
                    case 1:
                        key = mCurrentWeekViewDate.getKey();
                        break;
                    case 2:
                        key = mNextWeekViewDate.getKey();
                        break;
                    default:
                        throw new IllegalArgumentException("position should be in [0, getCount)");
                }
            }else{
            switch (position) {
                case 0:
                    key = mPre.getKey();
                    break;
                case 1:
                    key = mCurrent.getKey();
                    break;
                case 2:
                    key = mNext.getKey();
                    break;
                default:
                    throw new IllegalArgumentException("position should be in [0, getCount)");
            }
            }

            boolean used = false;
            for (int i = 0; i < mRecycleView.size(); i++) {
                CalendarWidgetChild item = mRecycleView.get(i);
                int index = container.indexOfChild(item);
                // A recycled view that is not a child of the container is free. The first free one
                // is reused for this key.
                if (index == -1) {
                    used = true;
                    container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mViewMap.put(key, item);
                    break;
                }
            }

            if (!used) {
                // A new view is made only when none is free. It gets the shared date-selected
                // listener and joins the recycle list, so at most a few views are ever created.
                CalendarWidgetChild item = new CalendarWidgetChild(container.getContext(),position);
                item.setOnDateSelectedListener(mDateSelectedListener);
                container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mViewMap.put(key, item);
                mRecycleView.add(item);
            }

            // The key is returned as the page object, and the flag makes finishUpdate fill the new
            // page with its dates and events.
            mDataChanged = true;
            return key;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // ViewPager calls this after each batch of page changes, and other methods here call
            // it directly with null. Pages are refilled only when the flag is set, so repeated
            // calls are cheap.
            super.finishUpdate(container);
            if (mDataChanged) {
                mDataChanged = false;
                if (mIsWeekView) {
                    Integer key = mCurrentWeekViewDate.getKey();
                    CalendarWidgetChild item = mViewMap.get(key);
                    if (item != null) {
                        // Read before the refresh. -1 marks a page with no focused row yet, which
                        // is treated as the first fill.
                        int oldFocusedRow = item.getRowIndexOfDay();
                        item.setMonthView(mCurrentWeekViewDate.year, mCurrentWeekViewDate.month, mCurrentWeekViewDate.date);
                        item.setIsWeekView(true);
                        item.setEvents(mEvents);
                        mFocusedRow = item.getRowIndexOfDay();
                        mNewRowCount = item.MONTH_ROW_COUNT;
                        // Example: mNewHeight 515 over 5 rows gives rows of 103 and a divider of
                        // 103 - 85 = 18.
                        mNewRowHeight = mNewHeight/mNewRowCount;
                        mNewDividerHight = mNewRowHeight - mRowHeight;
                        // When this is a first fill or the focused row moved, the calendar is
                        // collapsed at once onto the new row: the container becomes (row + 1) *
                        // rowHeight - divider, and the row is scrolled to the top.
                        if(oldFocusedRow == -1 | (oldFocusedRow != -1 && mFocusedRow != oldFocusedRow)) {
                            mResizableContainer.getLayoutParams().height = (mFocusedRow + 1) * mNewRowHeight - mNewDividerHight;
                            mResizableContainer.requestLayout();
                            
                            mScrollableContainer.scrollTo(0, mFocusedRow * mNewRowHeight);
                            // On the first fill the extra view is resized after this pass, once
                            // the new collapsed height is in place.
                            if (oldFocusedRow == -1) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        adjustHeight(true);
                                    }
                                });
                            }
                        }
                            
                        Integer preKey = mPreWeekViewDate.getKey();
                        CalendarWidgetChild preItem = mViewMap.get(preKey);
                        if (preItem != null) {
                            // The neighbour week pages get the same focused row and row count, so
                            // a swipe shows them aligned with the current one.
                            preItem.setWeekView(mPreWeekViewDate.year, mPreWeekViewDate.month, mPreWeekViewDate.date, mFocusedRow, item.MONTH_ROW_COUNT);
                            preItem.setEvents(mEvents);
                        }
    
                        Integer nextKey = mNextWeekViewDate.getKey();
                        CalendarWidgetChild nextItem = mViewMap.get(nextKey);
                        if (nextItem != null) {
                            nextItem.setWeekView(mNextWeekViewDate.year, mNextWeekViewDate.month, mNextWeekViewDate.date, mFocusedRow, item.MONTH_ROW_COUNT);
                            nextItem.setEvents(mEvents);
                        }
                    }
                }else{
                    Integer key = mCurrent.getKey();
                    CalendarWidgetChild item = mViewMap.get(key);
                    if (item != null) {
                        // In month mode the current page gets its selected day, and the row values
                        // are refreshed. The container height is not changed here.
                        item.setMonthView(mCurrent.year, mCurrent.month, mCurrent.date);
    
                        item.setEvents(mEvents);
                        mFocusedRow = item.getRowIndexOfDay();
                        mNewRowCount = item.MONTH_ROW_COUNT;
                        mNewRowHeight = mNewHeight/mNewRowCount;
                        mNewDividerHight = mNewRowHeight - mRowHeight;
                    }
    
                    Integer preKey = mPre.getKey();
                    CalendarWidgetChild preItem = mViewMap.get(preKey);
                    if (preItem != null) {
                        // Neighbour months are given day 0 rather than a selected day.
                        preItem.setMonthView(mPre.year, mPre.month, 0);
                        preItem.setEvents(mEvents);
                    }
    
                    Integer nextKey = mNext.getKey();
                    CalendarWidgetChild nextItem = mViewMap.get(nextKey);
                    if (nextItem != null) {
                        nextItem.setMonthView(mNext.year, mNext.month, 0);
                        nextItem.setEvents(mEvents);
                    }
                }
            }
        }
        
        public int getTextViewHeight(){
            
            // Only the current week page is asked. In month mode, or when that page is missing,
            // the result is 0.
            if(mIsWeekView){
        
                Integer key = mCurrentWeekViewDate.getKey();
                CalendarWidgetChild item = mViewMap.get(key);
                if (item != null) {
                  return  item.getCellWidthAndHeight();
                }
            }
        
            return 0;
        }
    }

    /**
     * Shared by every page view. A tap is acted on only when its date is today or earlier; it is
     * then forwarded outside, stored in SelectDateManager, and passed to the adapter's setDate.
     */
    private OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {

        @Override
        public void onCalendarDateSelected(CalendarItem item,boolean isLongClick) {
            Calendar calendar = Calendar.getInstance();
            // The tapped date is compared with now as a whole date. Any date on or before today
            // passes. Only dates that pass are forwarded and selected.
            Calendar selected = new GregorianCalendar(item.getYear(), item.getMonth(), item.getDate());
            if(!selected.after(calendar)){
                if (mOutListener != null) {
                    mOutListener.onCalendarDateSelected(new CalendarItem(item.year, item.month, item.date),isLongClick);
                }
            SelectDateManager.getInstance().setSelecteItem(item);
            SelectDateManager.getInstance().setCurrentMonthData(item.year, item.month);
            // The adapter either refreshes the current page in place or recentres the window.
            // Unlike the widget's own setDate, lastItem is left unchanged.
            mAdapter.setDate(item.year, item.month, item.date);
            }
        }

        @Override
        public void onCalendarDateLongPressed(CalendarItem item) {
            // A long press is forwarded without the date test applied to taps.
            if (mOutListener != null) {
                mOutListener.onCalendarDateLongPressed(item);
            } 
            
        }
    };

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored for ScrollContainer, which only claims vertical drags while the pager is
            // idle.
            mViewPagerScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mViewPagerScrolling = false;
                // The window is shifted only once the pager has settled. Posting defers the
                // adapter change until this callback has returned, and the repositioning then
                // brings the current entry back to the middle page.
                int currentItem = mCalendarPager.getCurrentItem();
                if (currentItem == 0) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.decrement();
                        }
                    });
                } else if (currentItem == 2) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.increment();
                        }
                    });
                }
            } else {
                // Any non-idle state marks the pager busy, so new touch-downs are refused until it
                // settles.
                mViewPagerScrolling = true;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
        }
    };
}
