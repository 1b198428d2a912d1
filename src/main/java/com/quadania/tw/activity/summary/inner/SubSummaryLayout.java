/*
 * Shows, for one summary type (day, week or month), a calendar strip above a pull-to-refresh list
 * of subordinate summary groups fetched from the server for the selected date. The constructors
 * set the type and optional switch listener, then init inflates the layout, seeds today's
 * selection, builds the matching calendar view and starts the first request. Calendar taps, the
 * back-to-current image, switchDate and refresh all update lastItem and call doHttpGetSubListData,
 * which rebuilds the request from mType and lastItem and fills the adapter on success. The atomic
 * counter keeps the refresh indicator showing until every overlapping non-pull request has
 * finished.
 */
package com.quadania.tw.activity.summary.inner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.CalendarUtils;
import com.fenvelin.cal.widget.DayCalendarLayout;
import com.fenvelin.cal.widget.MonthCalendarLayout;
import com.fenvelin.cal.widget.OnCalendarChangeListener;
import com.fenvelin.cal.widget.OnCalendarDateSelectedListener;
import com.fenvelin.cal.widget.WeekCalendarLayout;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.summary.WorkSummarySubGroupActivity;
import com.quadania.tw.activity.summary.WorkSummarySubReportMeActivity;
import com.quadania.tw.adapter.SubSummaryGroupListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.SubSummaryGroupModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubSummaryLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Context from getContext(), cached in init and used for intents, strings and HTTP calls.
     */
    private Context mContext;
    private TextView calendar_title_tv;
    private ImageView calendar_img;
    private PullRefreshLayout mPullRefreshLayout;
    private ListView mListView;
    /**
     * Null until the first successful response with a "list" array; each such response replaces it
     * with a new list and passes that to the adapter.
     */
    private List<SubSummaryGroupModel> mDataList;
    private DayCalendarLayout day_calendar;
    private MonthCalendarLayout month_calendar;
    private WeekCalendarLayout week_calendar;
    /**
     * Currently selected date; it is sent as the request date and passed as the "date" extra to
     * both detail activities.
     */
    private CalendarItem lastItem;
    private SubSummaryGroupListAdapter mAdapter;
    private EmptyHintView emptyHintView;
    private TextView mReportMeInfo;
    /**
     * One of "WORK_SUMMARY_DAY", "WORK_SUMMARY_WEEK" or "WORK_SUMMARY_MONTH"; init reads it to
     * pick the calendar view, empty hint and title style, so setType after construction does not
     * rebuild those.
     */
    private String mType;
    private OnSummaryTypeSwitchListener  onSummaryTypeSwitchListener;
    // Number of running non-pull requests; the refresh indicator shows while it is above zero
    private final AtomicInteger mRefreshCounter = new AtomicInteger();

    /**
     * Only the first overlapping request starts the indicator: with two requests the counter goes
     * 0 to 1 (autoRefresh) then 1 to 2 (nothing).
     */
    private synchronized void checkStartRefresh() {
        if (mRefreshCounter.incrementAndGet() == 1) {
            mPullRefreshLayout.autoRefresh();
        }
    }

    /**
     * Counterpart of checkStartRefresh: finishing those two requests goes 2 to 1 (nothing) then 1
     * to 0, and only then is the indicator stopped.
     */
    private synchronized void checkEndRefresh() {
        if (mRefreshCounter.decrementAndGet() == 0) {
            mPullRefreshLayout.refreshComplete();
        }
    }

    public String getType() {
        return mType;
    }


    public void setType(String mType) {
        this.mType = mType;
    }


    /**
     * Order matters: views must exist before setCurrentCalendar touches the calendar and title,
     * and lastItem must be set by initDate before the first request reads it.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_sub_summary_list, this);
        mContext = getContext();
        initDate();
        initView(this);
        setCurrentCalendar();
        doHttpGetSubListData(false);
    }

    /**
     * Handles taps and long presses on the embedded calendar; both make the date the selection,
     * retitle the header and reload the list.
     */
    private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {

        @Override
        public void onCalendarDateSelected(CalendarItem date, boolean isLongClick) {
            Calendar mCalendar = new GregorianCalendar(date.year, date.month, date.date);
            setCalendarTitle(mCalendar);
            lastItem = date;
            refreshDataByNet();
            // Only a normal selection notifies the switch listener; the long-press path below
            // reloads without notifying it.
            if(onSummaryTypeSwitchListener != null){
            	onSummaryTypeSwitchListener.onSwitch(mType, date);
            }
        }

        @Override
        public void onCalendarDateLongPressed(CalendarItem date) {
            Calendar mCalendar = new GregorianCalendar(date.year, date.month, date.date);
            setCalendarTitle(mCalendar);
            lastItem = date;
            refreshDataByNet();
        }
    };

    /**
     * Swipes or other selection changes in the calendar are treated like a tap: retitle, reload
     * and notify the switch listener.
     */
    private final OnCalendarChangeListener mCalendarChangeListener = new OnCalendarChangeListener() {

        @Override
        public void onSelectChanged(CalendarItem date, boolean scroll) {
            Calendar mCalendar = new GregorianCalendar(date.year, date.month, date.date);
            setCalendarTitle(mCalendar);
            lastItem = date;
            refreshDataByNet();
            if(onSummaryTypeSwitchListener != null){
            	onSummaryTypeSwitchListener.onSwitch(mType, date);
            }
        }

        @Override
        public void onExpanded() {

        }

        @Override
        public void onUnExpanded() {

        }
    };

    /**
     * Sets the header text and the "back to current" image for the given date, hiding the image
     * when the date already lies in the current day, month or week; with no type set it does
     * nothing.
     */
    private void setCalendarTitle(Calendar calendar) {
        if (!TextUtils.isEmpty(mType)) {
            Calendar curCal = Calendar.getInstance();
            int curYear = curCal.get(Calendar.YEAR);
            int curMonth = curCal.get(Calendar.MONTH);
            int curDay = curCal.get(Calendar.DAY_OF_MONTH);
            int curWeek = curCal.get(Calendar.WEEK_OF_YEAR);

            if (mType.equals("WORK_SUMMARY_DAY")) {
                calendar_title_tv.setText(DateUtils.getYearAndMonthStr(calendar.getTimeInMillis()));
                calendar_img.setImageResource(R.drawable.thisday);

                // Day mode hides the image only when year, month and day all match today.
                if (curYear == calendar.get(Calendar.YEAR) && curMonth == calendar.get(Calendar.MONTH) && curDay == calendar.get(Calendar.DAY_OF_MONTH)) {
                    calendar_img.setVisibility(View.GONE);
                } else {
                    calendar_img.setVisibility(View.VISIBLE);
                }
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                calendar_img.setImageResource(R.drawable.thismonth);
                calendar_title_tv.setText(DateUtils.getYearAndMonthStr(calendar.getTimeInMillis()));
                if (curYear == calendar.get(Calendar.YEAR) && curMonth == calendar.get(Calendar.MONTH)) {
                    calendar_img.setVisibility(View.GONE);
                } else {
                    calendar_img.setVisibility(View.VISIBLE);
                }
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                calendar_img.setImageResource(R.drawable.thisweek);
                // Week title has the form year + "年" + week-of-year + "周" + "(start-end)", with
                // the start and end strings produced by DateUtils from the same timestamp.
                String title = "";
                title = calendar.get(Calendar.YEAR) + "年";
                title += calendar.get(Calendar.WEEK_OF_YEAR) + "周";
                String startWeek = DateUtils.getWeekStart(calendar.getTimeInMillis());
                String endWeek = DateUtils.getWeekEnd(calendar.getTimeInMillis());
                title += "(" + startWeek + "-" + endWeek + ")";
                calendar_title_tv.setText(title);
                if (curYear == calendar.get(Calendar.YEAR) && curWeek == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    calendar_img.setVisibility(View.GONE);
                } else {
                    calendar_img.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Pushes today's date into the shared CalendarUtils selection for the current type before any
     * calendar view is built, then resets lastItem to today whatever the type.
     */
    private void initDate() {
        if (!TextUtils.isEmpty(mType)) {
            // Week and month types set both the week and the month selection from the same item.
            if (mType.equals("WORK_SUMMARY_WEEK") || mType.equals("WORK_SUMMARY_MONTH")) {
                Calendar calendar = Calendar.getInstance();
                CalendarItem item = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                item.position = 5;
                CalendarUtils.setWeekSelectCalendar(item);
                CalendarUtils.setMonthSelectCalendar(item);
            } else if (mType.equals("WORK_SUMMARY_DAY")) {
                Calendar calendar = Calendar.getInstance();
                CalendarItem item = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                item.position = 6;
                CalendarUtils.setDaySelectCalendar(item);
            }
        }
        Calendar calendar = new GregorianCalendar();
        lastItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }


    private void initView(View view) {
        this.calendar_title_tv = (TextView) view.findViewById(R.id.calendar_title_tv);
        calendar_img = (ImageView) view.findViewById(R.id.today_img);
        calendar_img.setOnClickListener(this);
        this.mReportMeInfo = (TextView)view.findViewById(R.id.report_me_info);
        this.mListView = (ListView) view.findViewById(R.id.listView);
        // The empty hint is looked up here but only attached to the list in onSuccess, the first
        // time a response leaves the list empty.
        emptyHintView = (EmptyHintView) findViewById(R.id.empty_hint);
        if(!TextUtils.isEmpty(mType)){
        	if(mType.equals("WORK_SUMMARY_WEEK"))
        		emptyHintView.setData(1, R.string.summary_data_none_of_week);
        	else if(mType.equals("WORK_SUMMARY_MONTH"))
        	    emptyHintView.setData(1, R.string.summary_data_none_of_month);
        	else if(mType.equals("WORK_SUMMARY_DAY"))
        		emptyHintView.setData(1, R.string.summary_data_none_of_day);
        }
        view.findViewById(R.id.btn_report_me).setOnClickListener(this);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.pullToRefreshView);

        // Horizontal drags are not taken as pulls, so swiping the calendar does not start a
        // refresh.
        mPullRefreshLayout.disableWhenHorizontalMove(true);
        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passing the list as the content view allows a pull only when the list is
                // scrolled to its top.
                boolean can = PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
                return can;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Automatic refreshes are started by checkStartRefresh for a request already
                // running, so only a user pull starts a new request here, with auto set to true.
                if(!frame.isAutoRefresh()){
                	doHttpGetSubListData(true);
                }
            }
        });

        // Only the calendar view for the current type is created; the other two fields stay null,
        // which is why setCurrentCalendar and setSelectCalendar branch on the same type.
        RelativeLayout calendar_container = (RelativeLayout) view.findViewById(R.id.calendar_container);
        if(!TextUtils.isEmpty(mType)){
	        if(mType.equals("WORK_SUMMARY_DAY")){
	            day_calendar = new DayCalendarLayout(mContext);
	            day_calendar.setVisibility(View.VISIBLE);
	            day_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
	            day_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
	            // Day calendar gets a 60dp-high row; week and month calendars below get 45dp.
	            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp60));
	            calendar_container.addView(day_calendar, params);
	        }
	        else if(mType.equals("WORK_SUMMARY_WEEK")){
	            week_calendar = new WeekCalendarLayout(mContext);
	            week_calendar.setVisibility(View.VISIBLE);
	            week_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
	            week_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
	            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp45));
	            calendar_container.addView(week_calendar, params);
	        }
	        else if(mType.equals("WORK_SUMMARY_MONTH")){
	            month_calendar = new MonthCalendarLayout(mContext);
	            month_calendar.setVisibility(View.VISIBLE);
	            month_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
	            month_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
	            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp45));
	            calendar_container.addView(month_calendar, params);
	        }
        }

        mAdapter = new SubSummaryGroupListAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from mDataList, the same list the adapter was last given, so positions
                // line up with what is shown.
                SubSummaryGroupModel groupModel = mDataList.get(position);
                Intent intent = new Intent(mContext, WorkSummarySubGroupActivity.class);
                intent.putExtra("type",mType);
                intent.putExtra("model", groupModel);
                intent.putExtra("date", lastItem);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Constructors without a type leave mType null, so init builds no calendar and no empty hint
     * for them.
     */
    public SubSummaryLayout(Context context) {
        super(context);
        init();
    }

    public SubSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubSummaryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SubSummaryLayout(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init();
    }

    /**
     * mType is assigned before init because init reads it to choose the calendar and title style.
     */
    public SubSummaryLayout(Context context,String type) {
        super(context);
        this.mType = type;
        init();
    }
    
    /**
     * The listener is stored before init so it is in place before any calendar callback can fire.
     */
    public SubSummaryLayout(Context context,String type,OnSummaryTypeSwitchListener listener) {
        super(context);
        this.mType = type;
        this.onSummaryTypeSwitchListener = listener;
        init();
    }

    /**
     * The image jumps back to the current period and notifies the listener; the report button
     * opens the reported-to-me screen for the current type and date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.today_img:
            setCurrentCalendar();
            refreshDataByNet();
            if(onSummaryTypeSwitchListener != null){
            	onSummaryTypeSwitchListener.onSwitch(mType,lastItem);
            }
            break;
        case R.id.btn_report_me:
        	Intent intent = new Intent(mContext,WorkSummarySubReportMeActivity.class);
        	intent.putExtra("type",mType);
        	intent.putExtra("date",lastItem);
        	mContext.startActivity(intent);
        	break;
        default:
            break;
        }
    }

    /**
     * Resets lastItem to today, updates the title, the shared CalendarUtils selection and the
     * calendar view for the current type; it does not load data itself.
     */
    private void setCurrentCalendar() {
        if (!TextUtils.isEmpty(mType)) {
            Calendar calendar = new GregorianCalendar();
            lastItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            setCalendarTitle(calendar);
            if (mType.equals("WORK_SUMMARY_DAY")) {
                CalendarUtils.setDaySelectCalendar(lastItem);
                day_calendar.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                CalendarUtils.setWeekSelectCalendar(lastItem);
                week_calendar.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                CalendarUtils.setMonthSelectCalendar(lastItem);
                month_calendar.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }


    /**
     * Moves the selection to the given date and reloads; unlike the calendar callbacks it never
     * calls the switch listener, so a date forwarded here from another layout's onSwitch is not
     * sent back.
     */
    private void setSelectCalendar(CalendarItem item) {
        if (!TextUtils.isEmpty(mType)) {
        	lastItem = item;
            Calendar curCal = new GregorianCalendar(lastItem.year, lastItem.month, lastItem.date);
            setCalendarTitle(curCal);
            if (mType.equals("WORK_SUMMARY_DAY")) {
                CalendarUtils.setDaySelectCalendar(lastItem);
                day_calendar.setDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                CalendarUtils.setWeekSelectCalendar(lastItem);
                week_calendar.setDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                CalendarUtils.setMonthSelectCalendar(lastItem);
                month_calendar.setDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            }
            doHttpGetSubListData(false);
        }
    }
    
    /**
     * Public entry for selecting a date from outside; has no effect when no type was given.
     */
    public void switchDate(CalendarItem item){
        setSelectCalendar(item);
    }
    
    /**
     * The null check skips the request when the view has not been set up yet.
     */
    public void refresh(){
    	if(mPullRefreshLayout != null){
    		doHttpGetSubListData(false);
    	}
    }
    
    /**
     * Redraws rows from the adapter's current data without any network call.
     */
    public void refreshView(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshDataByNet() {
        doHttpGetSubListData(false);
    }

    /**
     * The auto flag is true only for a user pull; those requests stop the indicator directly in
     * onFinish and never touch the counter.
     */
    private void doHttpGetSubListData(final boolean auto) {
        boolean checkHttp = XHttpHelper.checkHttp(mContext);
        // With no connection nothing is sent and onStart/onFinish never run, so the counter is
        // left unchanged.
        if (checkHttp) {
            System.currentTimeMillis();
            String url = URLList.getFullUrl("/rest/work-summary/subordinate-list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("type", CalendarUtils.getTypeValue(mType));

            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance keeps the current time of day; only year, month and day come
            // from lastItem before formatting.
            cal.set(lastItem.getYear(), lastItem.getMonth(), lastItem.getDate());
            // Pattern per type: "yyyyMMdd" for day, "yyyyw" for week and "yyyyM" for month.
            String format = null;
            if ("WORK_SUMMARY_DAY".equals(mType)) {
                format = "yyyyMMdd";
            } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                format = "yyyyw";
            } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                format = "yyyyM";
            }
            params.put("timeString", DateUtils.getFormatDate(cal, format));
            // The company id is sent only when one has been chosen, otherwise the server gets no
            // companyId at all.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            }
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.load_ing), true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    // When checkError returns null, the count and the list stay as they were, and
                    // the empty-view check below runs on the old data.
                    JSONObject obj = XHttpHelper.checkError(mContext, response);
                    if (obj != null) {
                    	int reportToMeNumber = obj.optInt("reportToMeNumber");
                        mReportMeInfo.setText(reportToMeNumber + mContext.getResources().getString(R.string.person));
                        Type type = new TypeToken<ArrayList<SubSummaryGroupModel>>() {
                        }.getType();
                        // A response without a "list" array also leaves the previous data in
                        // place.
                        JSONArray json = obj.optJSONArray("list");
                        if (json != null) {
                            mDataList = new Gson().fromJson(json.toString(), type);
                            mAdapter.updateData(mDataList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // The empty view is attached lazily on the first empty result and then only
                    // toggled between visible and gone.
                    if (mDataList != null && mDataList.size() > 0) {
                        if (mListView.getEmptyView() != null) {
                            mListView.getEmptyView().setVisibility(View.GONE);
                        }
                    } else {
                        if (mListView.getEmptyView() == null) {
                            mListView.setEmptyView(emptyHintView);
                        }
                        mListView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                   
                }

                // Every request that passed onStart reaches this point, so each increment is
                // paired with a decrement.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if(auto)
                        mPullRefreshLayout.refreshComplete();
                    else
                        checkEndRefresh();
                }
                
                // Pull requests skip the counter because the pull gesture already shows the
                // indicator.
                @Override
                public void onStart() {
                    super.onStart();
                    if(!auto)
                        checkStartRefresh();
                }
            });
        }
    }

	public OnSummaryTypeSwitchListener getOnSummaryTypeSwitchListener() {
		return onSummaryTypeSwitchListener;
	}

	/**
	 * Replaces the listener later notified by the calendar callbacks and the back-to-current
	 * image.
	 */
	public void setOnSummaryTypeSwitchListener(
			OnSummaryTypeSwitchListener onSummaryTypeSwitchListener) {
		this.onSummaryTypeSwitchListener = onSummaryTypeSwitchListener;
	}


}
