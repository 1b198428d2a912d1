/*
 * Shows a paged monthly attendance ranking for the organization id passed in the intent, sorted
 * either by days or by hours. The calendar strip, the back-to-this-month icon and the sort toggle
 * set the month or the sort, reset to page 1 and call refreshDataByNet. That method bumps
 * requestSeq so only the newest response is applied, then calls the day or hour request. Each
 * success handler clears the shared list on page 1, appends the parsed rows and records loadedPage
 * and hasMore. It then posts a message that shows or hides the load-more footer, and scrolling to
 * the bottom requests the next page while hasMore is true.
 */
package com.quadania.tw.attendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.util.CalendarUtils;
import com.fenvelin.cal.widget.MonthCalendarLayout;
import com.fenvelin.cal.widget.OnCalendarChangeListener;
import com.fenvelin.cal.widget.OnCalendarDateSelectedListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.adapter.AttendanceRankAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.AttendanceRankModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DepAttendanceRankActivity extends BaseActionBarActivity implements View.OnClickListener {

    private View rootView;
    /**
     * Year and zero-based Calendar.MONTH of the month being ranked; both request methods turn them
     * into the startTime and endTime bounds.
     */
    private int selectYear, selectMonth;
    private String depUuid;
    private MonthCalendarLayout month_calendar;
    private ListView listView;
    private List<AttendanceRankModel> mListData;
    private AttendanceRankAdapter mAdapter;
    private RelativeLayout calendar_container;
    private TextView calendar_title_tv;
    /**
     * Values for mType, which picks the endpoint in refreshDataByNet and the label and hour mode
     * of the adapter.
     */
    private static final int RANK_DAYS = 0x1001;
    private static final int RANK_HOURS = 0x1002;
    private TextView my_cug_off_date_tv, rank_type_tv;
    private ImageView month_img;
    private int mType = RANK_DAYS;
    /**
     * Page sent with the next request; 1 means a fresh load whose response replaces the list
     * instead of appending.
     */
    private int pageNum = 1;
    /**
     * Last page whose response was applied, or 0 while a page-1 reload is pending; the scroll
     * listener compares it with pageNum before advancing.
     */
    private int loadedPage;
    /**
     * Incremented on every request; each response handler keeps the value from its own request and
     * drops its result if a newer request has started since.
     */
    private int requestSeq;
    /**
     * The hasMore flag of the last applied response; it stays false when the response had no
     * result object.
     */
    private boolean hasMore;
    private String companyUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_attendance_rank_layout);
        // initData runs before the views exist, so it only reads the extras and marks today as
        // selected. initMonthData must come after initView because it writes to the title views
        // and its fetch fills the list and adapter that initView creates.
        initData();
        initView();
        initMonthData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {

        calendar_title_tv = (TextView) findViewById(R.id.calendar_title_tv);
        month_img = (ImageView) findViewById(R.id.month_img);
        my_cug_off_date_tv = (TextView) findViewById(R.id.my_cug_off_date_tv);
        rank_type_tv = (TextView) findViewById(R.id.rank_type_tv);

        // Hidden at start because the first month shown is the current one; setCalendarTitle shows
        // it once another month is picked.
        month_img.setVisibility(View.GONE);
        month_img.setOnClickListener(this);
        rank_type_tv.setOnClickListener(this);

        calendar_container = (RelativeLayout) findViewById(R.id.calendar_container);
        month_calendar = new MonthCalendarLayout(mContext);
        month_calendar.setVisibility(View.VISIBLE);
        month_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
        month_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
        // 选择某一天监听接口
        month_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
        month_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
        // The calendar strip is added in code at a fixed height taken from the dp45 dimension.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.dp45));
        calendar_container.addView(month_calendar, params);

        listView = (ListView) findViewById(R.id.listView);

        // 添加更多
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(
                mContext, 50));
        rootView.setLayoutParams(lp2);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions. The handler later removes or re-adds it depending on hasMore.
        listView.addFooterView(rootView);

        // 初始化适配器
        mListData = new ArrayList<AttendanceRankModel>();
        // mListData is the list the adapter shows, so the request handlers change it in place and
        // then call notifyDataSetChanged.
        mAdapter = new AttendanceRankAdapter(mContext, mListData, mUserId);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(myOnScrollListener);
        // mType still has its field default here, so the days label and day mode are what appear
        // first.
        if (mType == RANK_DAYS) {
            rank_type_tv.setText(R.string.rank_by_days);
            mAdapter.setIsHour(false);
        } else if (mType == RANK_HOURS) {
            rank_type_tv.setText(R.string.rank_by_hours);
            mAdapter.setIsHour(true);
        }
    }

    private void initData() {
        depUuid = getIntent().getStringExtra("dep_uuid");
        companyUuid = getIntent().getStringExtra("com_uuid");
        String title = getIntent().getStringExtra("dep_name");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and the CalendarItem keeps that form, as every other
        // CalendarItem built in this class does.
        CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        CalendarUtils.setDaySelectCalendar(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Jumps back to the current month. The list is not cleared here; the page-1 response
            // replaces it when it arrives.
            case R.id.month_img:
                Calendar cal2 = Calendar.getInstance();
                selectYear = cal2.get(Calendar.YEAR);
                selectMonth = cal2.get(Calendar.MONTH);
                month_calendar.setDate(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
                CalendarItem lastItem = new CalendarItem(cal2.get(Calendar.YEAR), cal2.get(Calendar
                        .MONTH), cal2.get(Calendar.DATE));
                CalendarUtils.setDaySelectCalendar(lastItem);
                setCalendarTitle(cal2);
                pageNum = 1;
                refreshDataByNet();
                break;
            case R.id.rank_type_tv:
                // The rows are cleared right away so rows of the old sort never show under the new
                // label while the new request is pending.
                mListData.clear();
                mAdapter.notifyDataSetChanged();
                pageNum = 1;
                if (mType == RANK_DAYS) {
                    mType = RANK_HOURS;
                    rank_type_tv.setText(R.string.rank_by_hours);
                    mAdapter.setIsHour(true);
                } else {
                    mType = RANK_DAYS;
                    rank_type_tv.setText(R.string.rank_by_days);
                    mAdapter.setIsHour(false);
                }
                refreshDataByNet();
                break;
        }
    }

    private void initMonthData() {
        Calendar calendar = Calendar.getInstance();
        selectYear = calendar.get(Calendar.YEAR);
        selectMonth = calendar.get(Calendar.MONTH);
        calendar_title_tv.setText(DateUtils.getYearAndMonthFromLong(calendar.getTimeInMillis()));
        my_cug_off_date_tv.setText(String.format(getString(R.string.cug_off_date), DateUtils.getFromatDateFromLong
                (calendar.getTimeInMillis())));
        // Same as the field default, so the label set in initView matches the first request.
        mType = RANK_DAYS;
        refreshDataByNet();
    }

    private void setCalendarTitle(Calendar calendar) {
        calendar_title_tv.setText(DateUtils.getYearAndMonthFromLong(calendar.getTimeInMillis()));
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        // Only year and month are compared, so any day of the current month counts as current. For
        // example, picking 10 March while today is in May shows month_img and gives the cutoff
        // date as the end of March from getCurrentMonthEnd(year, 2); in the current month the
        // cutoff is today.
        if (!(currentYear == calendar.get(Calendar.YEAR) && currentMonth == calendar.get(Calendar.MONTH))) {// 不相等 则为
            // 非当月
            month_img.setVisibility(View.VISIBLE);
            my_cug_off_date_tv.setText(String.format(getString(R.string.cug_off_date), DateUtils.getCurrentMonthEnd
                    (calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))));
        } else {
            month_img.setVisibility(View.GONE);
            my_cug_off_date_tv.setText(String.format(getString(R.string.cug_off_date), DateUtils
                    .getFromatDateFromLong(cal.getTimeInMillis())));
        }
    }

    /**
     * Starts the next-page load once a fling or drag ends with the end of the list in view.
     */
    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

        // 标志位，标志已经到了最后
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acting only when scrolling stops gives one request per gesture, not one per onScroll
            // call.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                // pageNum advances only once the current page has loaded, so a page whose request
                // failed or is still pending is asked for again on the next bottom scroll.
                if (hasMore) {
                    // For example, with pageNum 2 and loadedPage 1, page 2 is still pending or
                    // failed, so page 2 is sent again. Once it loads, loadedPage is 2 and the next
                    // bottom scroll moves to page 3.
                    if (pageNum == loadedPage) {
                        pageNum++;
                    }
                    refreshDataByNet();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断是否滚到最后一行
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
                mLastItemVisible = true;
            } else {
                mLastItemVisible = false;
            }
        }
    };

    private void refreshDataByNet() {
        // Bumped before the request is built, so any response still in flight from an earlier
        // month, sort or page is now stale.
        requestSeq++;
        if (pageNum == 1) {
            // Reset so that a scroll to the bottom during a reload cannot move past page 1 until
            // that page has loaded.
            loadedPage = 0;
        }
        if (mType == RANK_DAYS) {
            doGetRankByDay();
        } else if (mType == RANK_HOURS) {
            doGetRankByHours();
        }
    }

    private void doGetRankByDay() {
        // When checkHttp fails, no request is sent, but requestSeq has already moved on, so older
        // pending responses are still dropped.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/attendace/get-rank-by-day.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("companyId", companyUuid);
            params.put("orgId", depUuid);
            params.put("startTime", DateUtils.getCurrentMonthStart(selectYear, selectMonth));
            params.put("endTime", DateUtils.getCurrentMonthEnd(selectYear, selectMonth));
            params.put("pageNum", pageNum);
            // Captured per request so the anonymous handler can tell later whether it is still the
            // newest.
            final int seq = requestSeq;
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // For example, toggling the sort while a day request with seq 3 is pending
                    // makes requestSeq 4, so the day response returns here and the hour response
                    // is the one applied.
                    if (seq != requestSeq) {
                        return;
                    }
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        // pageNum is read when the response arrives. Page 1 replaces the list;
                        // higher pages append to it.
                        if (pageNum == 1) {
                            mListData.clear();
                        }
                        JSONObject result = payload.optJSONObject("result");
                        if (result != null) {
                            JSONArray list = result.optJSONArray("content");
                            if (list != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<AttendanceRankModel>>() {
                                }.getType();
                                List<AttendanceRankModel> rankModels = gson.fromJson(list.toString(), listType);
                                if (rankModels != null) {
                                    mListData.addAll(rankModels);
                                }
                            }
                        }
                        // Shows the no-data toast whenever the merged list is empty, including
                        // when a page-1 response had no content array.
                        if (mListData == null || mListData.size() == 0) {
                            ToastUtils.show(mContext, "暂无考勤数据", Toast.LENGTH_SHORT);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Recording the applied page lets the scroll listener advance pageNum on
                        // the next bottom scroll.
                        loadedPage = pageNum;
                        // A missing result object counts as no more pages, so the footer is hidden
                        // and scrolling stops requesting.
                        hasMore = result != null && result.optBoolean("hasMore");
                        if (hasMore) {
                            handler.obtainMessage(FOOT_SHOW).sendToTarget();
                        } else {
                            handler.obtainMessage(FOOT_HIDE).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    private void doGetRankByHours() {
        if (XHttpHelper.checkHttp(mContext)) {
            // Same parameters and paging as doGetRankByDay, sent to the work-duration ranking
            // endpoint.
            String url = URLList.getFullUrl("/rest/attendace/get-rank-by-workduration.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("companyId", companyUuid);
            params.put("orgId", depUuid);
            params.put("startTime", DateUtils.getCurrentMonthStart(selectYear, selectMonth));
            params.put("endTime", DateUtils.getCurrentMonthEnd(selectYear, selectMonth));
            params.put("pageNum", pageNum);
            final int seq = requestSeq;
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // Drops responses from requests older than the latest, like the day handler
                    // does.
                    if (seq != requestSeq) {
                        return;
                    }
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        // The page-1 clear is shown at once here, before the new rows are parsed.
                        if (pageNum == 1) {
                            mListData.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        JSONObject result = payload.optJSONObject("result");
                        if (result != null) {
                            JSONArray list = result.optJSONArray("content");
                            if (list != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<AttendanceRankModel>>() {
                                }.getType();
                                List<AttendanceRankModel> rankModels = gson.fromJson(list.toString(), listType);
                                if (rankModels != null) {
                                    mListData.addAll(rankModels);
                                }
                            }
                            // Unlike the day handler, the empty-list toast and the adapter refresh
                            // happen only when the response has a result object.
                            if (mListData == null || mListData.size() == 0) {
                                ToastUtils.show(mContext, "暂无考勤数据", Toast.LENGTH_SHORT);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // Set even without a result object; hasMore then becomes false, so no
                        // further page is asked for.
                        loadedPage = pageNum;
                        hasMore = result != null && result.optBoolean("hasMore");
                        if (hasMore) {
                            handler.obtainMessage(FOOT_SHOW).sendToTarget();
                        } else {
                            handler.obtainMessage(FOOT_HIDE).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    /**
     * Message codes for the footer handler below.
     */
    private static final int FOOT_SHOW = 0x65;
    private static final int FOOT_HIDE = 0x66;
    /**
     * Footer changes go through a Handler created on the main thread. FOOT_SHOW removes the footer
     * before adding it, so repeated pages never stack a second copy.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    listView.removeFooterView(rootView);
                    listView.addFooterView(rootView);
                    break;
                case FOOT_HIDE:
                    listView.removeFooterView(rootView);
                    break;
            }
        }
    };

    /**
     * Any day picked ranks its whole month, since only year and month feed the request; the day
     * itself only sets the calendar selection and the title.
     */
    private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {
        @Override
        public void onCalendarDateSelected(CalendarItem dayInfo, boolean userInvoke) {
            CalendarUtils.setDaySelectCalendar(dayInfo);
            Calendar selectDate = new GregorianCalendar(dayInfo.year, dayInfo.month, dayInfo.date);
            setCalendarTitle(selectDate);
            selectYear = dayInfo.year;
            selectMonth = dayInfo.month;
            pageNum = 1;
            refreshDataByNet();
        }

        @Override
        public void onCalendarDateLongPressed(CalendarItem CalendarItem) {
            CalendarUtils.setDaySelectCalendar(CalendarItem);
            Calendar selectDate = new GregorianCalendar(CalendarItem.year, CalendarItem.month, CalendarItem.date);
            setCalendarTitle(selectDate);
            selectYear = CalendarItem.year;
            selectMonth = CalendarItem.month;
            pageNum = 1;
            refreshDataByNet();
        }
    };


    private final OnCalendarChangeListener mCalendarChangeListener = new OnCalendarChangeListener() {
        @Override
        public void onExpanded() {
        }

        @Override
        public void onUnExpanded() {
        }

        @Override
        public void onSelectChanged(CalendarItem month_side_date, boolean scrollDrection) {
            CalendarUtils.setDaySelectCalendar(month_side_date);
            Calendar selectDate = new GregorianCalendar(month_side_date.year, month_side_date.month, month_side_date
                    .date);
            setCalendarTitle(selectDate);
            selectYear = month_side_date.year;
            selectMonth = month_side_date.month;
            pageNum = 1;
            refreshDataByNet();
        }
    };

}
