/*
 * Shows the work summaries of a user's direct reports, or of one group when a group model is
 * supplied, for the day, week or month picked on a calendar strip whose kind follows mType. init,
 * or restored saved state, sets the group, type and date before the view is built; onCreateView
 * then builds one calendar widget and seeds it with lastItem, and onViewCreated starts the first
 * page load plus, for groups, a per-period report-status load. Calendar callbacks and the today
 * icon move lastItem and reload, and scrolling to the end fetches further pages keyed by the last
 * row's create time. The shared fields mDataList, lastItem, mCurrentCalendarInfoList and
 * mCurrentToken link the list request, the calendar-status request and the report banner.
 */
package com.quadania.tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.quadania.tw.activity.summary.WorkSummaryDetailActivity;
import com.quadania.tw.activity.summary.WorkSummaryNoReportInfoActivity;
import com.quadania.tw.adapter.SubSummaryInfoListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.GroupCalendarInfoModel;
import com.quadania.tw.model.summary.SubSummaryGroupModel;
import com.quadania.tw.model.summary.SummaryDetailModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubSummaryInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Counts the refreshes in flight that drive the pull-to-refresh header, so that overlapping
     * loads show one spinner that ends only after the last of them finishes.
     */
    private final AtomicInteger mRefreshCounter = new AtomicInteger();

    /**
     * True between a list request's onStart and onFinish; the scroll listener checks it so that
     * only one load-more request runs at a time.
     */
    private boolean isLoading;
    /**
     * Taken from the server's page.hasMore on each list response; it gates both the load-more
     * footer and the scroll-triggered fetch of the next page.
     */
    private boolean hasMore;
    /**
     * Message codes for the handler below, which shows or hides the load-more footer.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    private View mFoot;

    private WeekCalendarLayout week_calendar;
    private MonthCalendarLayout month_calendar;
    private DayCalendarLayout day_calendar;
    private String mType;
    private ListView mListView;
    private List<SummaryDetailModel> mDataList;
    private EmptyHintView emptyHintView;
    private PullRefreshLayout mPullRefreshLayout;
    private TextView mReportInfo;
    private SubSummaryInfoListAdapter mAdapter;
    private ImageView mCalendarImg;
    private TextView mCalendarTitle;
    private int mCalendarGreenColor;
    private SubSummaryGroupModel mGroupModel;
    private CalendarItem lastItem;
    private GroupCalendarInfoModel mCurrentGroupInfoModel;
    private List<GroupCalendarInfoModel> mCurrentCalendarInfoList;
    private long mCurrentToken;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; network callbacks
     * post footer changes through it instead of touching the ListView directly.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    mFoot.setVisibility(View.VISIBLE);
                    // Removing the footer before adding it again keeps the ListView from holding
                    // the same footer twice when FOOT_SHOW arrives for several pages in a row.
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mListView.removeFooterView(mFoot);
                    break;
            }
        }
    };

    /**
     * The first concurrent refresh (counter 0 to 1) starts the header animation and later ones
     * only bump the count. autoRefresh makes the layout call onRefreshBegin with isAutoRefresh()
     * true, which that handler skips, so no second request is sent.
     */
    private synchronized void checkStartRefresh() {
        if (mRefreshCounter.incrementAndGet() == 1) {
            mPullRefreshLayout.autoRefresh();
        }
    }

    /**
     * Pairs with checkStartRefresh: with two overlapping refreshes the counter goes 2 to 1, which
     * leaves the header spinning, then 1 to 0, which closes it.
     */
    private synchronized void checkEndRefresh() {
        if (mRefreshCounter.decrementAndGet() == 0) {
            mPullRefreshLayout.refreshComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over values passed to init, since initView below reads mType and
        // mGroupModel to pick the calendar widget, the empty text and whether the report button
        // shows.
        View view = inflater.inflate(R.layout.fragment_sub_summary_info_list, container, false);
        if (savedInstanceState != null) {
            mGroupModel = savedInstanceState.getParcelable("groupModel");
            mType = savedInstanceState.getString("type");
            lastItem = savedInstanceState.getParcelable("date");
        }
        // initView must come first, because it creates the calendar widget that initDate then
        // positions and the title views that setCalendarTitle writes.
        initView(view);
        initDate();
        // With no saved date the title shows today. CalendarItem months are zero-based like
        // Calendar's, so an item (2024, 2, 5) is 5 March 2024.
        setCalendarTitle(lastItem == null ? Calendar.getInstance() : new GregorianCalendar(lastItem.year, lastItem.month, lastItem.date));
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mGroupModel = savedInstanceState.getParcelable("groupModel");
            mType = savedInstanceState.getString("type");
            lastItem = savedInstanceState.getParcelable("date");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                // Delayed by 300 ms after view creation. The first page is a refresh (bRefresh
                // true, isAutoRefresh false) from offset 0 with limit 20, so it goes through
                // checkStartRefresh and shows the header spinner.
                doHttpGetSubListData(true, false, 0, 20);
                // Returns at once when there is no group model, so only group screens fetch the
                // calendar status.
                doHttpGetSubGroupCalendarInfo();
            }
        }, 300);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("groupModel", mGroupModel);
        outState.putString("type", mType);
        outState.putParcelable("date", lastItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and initView read
     * these fields; a null model means the personal direct-report list.
     */
    public void init(SubSummaryGroupModel model, String type, CalendarItem item) {
        mGroupModel = model;
        mType = type;
        lastItem = item;
    }

    /**
     * Writes the title for the period that holds the given date and hides the "this
     * day/week/month" icon when that period is the current one, so the icon only shows when there
     * is somewhere to jump back to. Any mType other than the three known values leaves the title
     * untouched.
     */
    private void setCalendarTitle(Calendar calendar) {
        if (!TextUtils.isEmpty(mType)) {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);

            if (mType.equals("WORK_SUMMARY_DAY")) {
                mCalendarTitle.setText(DateUtils.getYearAndMonthStr(calendar.getTimeInMillis()));
                mCalendarImg.setImageResource(R.drawable.thisday);
                // Day mode hides the icon only when year, month and day all match today.
                if (currentYear == calendar.get(Calendar.YEAR) && currentMonth == calendar.get(Calendar.MONTH) && currentDay == calendar.get(Calendar.DAY_OF_MONTH))
                    mCalendarImg.setVisibility(View.GONE);
                else
                    mCalendarImg.setVisibility(View.VISIBLE);
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                mCalendarImg.setImageResource(R.drawable.thismonth);
                mCalendarTitle.setText(DateUtils.getYearAndMonthStr(calendar.getTimeInMillis()));
                // Month mode compares year and month only, so any date in the current month counts
                // as current.
                if (currentYear == calendar.get(Calendar.YEAR) && currentMonth == calendar.get(Calendar.MONTH))
                    mCalendarImg.setVisibility(View.GONE);
                else
                    mCalendarImg.setVisibility(View.VISIBLE);
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                mCalendarImg.setImageResource(R.drawable.thisweek);
                // Week title is the year and WEEK_OF_YEAR number with Chinese year/week markers,
                // followed by the week's first and last dates in brackets.
                String showStr = calendar.get(Calendar.YEAR) + "年" + calendar.get(Calendar.WEEK_OF_YEAR) + "周";
                String startDate = DateUtils.getWeekStart(calendar.getTimeInMillis());
                String endDate = DateUtils.getWeekEnd(calendar.getTimeInMillis());
                showStr = showStr + "(" + startDate + "-" + endDate + ")";
                mCalendarTitle.setText(showStr);
                // Comparing the year as well as WEEK_OF_YEAR means a week that spans New Year can
                // differ between the date shown and today even when the week number matches.
                if (currentYear == calendar.get(Calendar.YEAR) && currentWeek == calendar.get(Calendar.WEEK_OF_YEAR))
                    mCalendarImg.setVisibility(View.GONE);
                else
                    mCalendarImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the widget that initView created for this mType to lastItem, or to today when lastItem
     * is null, then sets up the list storage and the green color used for fully reported periods.
     */
    private void initDate() {
        if (!TextUtils.isEmpty(mType)) {
            Calendar cal;
            if (lastItem == null)
                cal = Calendar.getInstance();
            else
                cal = new GregorianCalendar(lastItem.year, lastItem.month, lastItem.date);
            if (mType.equals("WORK_SUMMARY_DAY"))
                day_calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            else if (mType.equals("WORK_SUMMARY_WEEK"))
                week_calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            else if (mType.equals("WORK_SUMMARY_MONTH"))
                month_calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // Later requests build their timeString from lastItem, so it is always filled, with
        // today's date when neither init nor saved state gave one.
        if (lastItem == null) {
            Calendar cal = new GregorianCalendar();
            lastItem = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        mDataList = new ArrayList<SummaryDetailModel>();
        mCalendarGreenColor = mContext.getResources().getColor(R.color.calendar_view_text_color_green);
    }

    /**
     * Binds the views, builds exactly one of the day, week or month calendar widgets according to
     * mType, and wires scrolling, pull-to-refresh, the load-more footer and row clicks.
     */
    private void initView(View root) {
        mCalendarTitle = (TextView) root.findViewById(R.id.calendar_title_tv);
        mCalendarImg = (ImageView) root.findViewById(R.id.today_img);
        mCalendarImg.setOnClickListener(this);
        mReportInfo = (TextView) root.findViewById(R.id.report_info);
        mListView = (ListView) root.findViewById(R.id.listView);
        emptyHintView = (EmptyHintView) root.findViewById(R.id.empty_hint);

        // Picks the empty-state text for the period kind; the hint only becomes the list's empty
        // view once a response leaves the list empty.
        if (!TextUtils.isEmpty(mType)) {
            if (mType.equals("WORK_SUMMARY_WEEK"))
                emptyHintView.setData(1, R.string.summary_data_none_of_week);
            else if (mType.equals("WORK_SUMMARY_MONTH"))
                emptyHintView.setData(1, R.string.summary_data_none_of_month);
            else if (mType.equals("WORK_SUMMARY_DAY"))
                emptyHintView.setData(1, R.string.summary_data_none_of_day);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and read by onScrollStateChanged, so a next-page load starts only
            // once scrolling stops near the end.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mLastItemVisible) {
                        // The next page is keyed by the create time of the last row shown and sent
                        // as the offset parameter, not by a row count.
                        if (hasMore && !isLoading) {
                            SummaryDetailModel model = mDataList.get(mDataList.size() - 1);
                            doHttpGetSubListData(false, false, model.getCreateTime(), 20);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Allows one row of slack for the footer: with 20 rows plus the footer, total is
                // 21, and first 15 with 5 visible gives 20 >= 20, which counts as at the end.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        mPullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.pullToRefreshView);
        mPullRefreshLayout.disableWhenHorizontalMove(true);
        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only a user's pull starts a request here, passing isAutoRefresh true so its
                // onFinish closes the header directly. A header started by checkStartRefresh comes
                // in as an auto refresh and is skipped because that request is already running.
                if (!frame.isAutoRefresh()) {
                    doHttpGetSubListData(true, true, 0, 20);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });

        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        // The footer is given a fixed 50 dp height; it is added and then hidden until a response
        // reports hasMore.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50f));
        mFoot.setLayoutParams(lp);
        mListView.addFooterView(mFoot);
        mListView.setFooterDividersEnabled(false);
        mFoot.setVisibility(View.GONE);

        root.findViewById(R.id.btn_report_info).setOnClickListener(this);
        // The no-report detail button only makes sense for a group, so it is hidden on the
        // personal list; onClick relies on this when it reads mGroupModel.
        if(mGroupModel==null) root.findViewById(R.id.btn_report_info).setVisibility(View.GONE);

        RelativeLayout calendar_container = (RelativeLayout) root.findViewById(R.id.calendar_container);
        if (!TextUtils.isEmpty(mType)) {

            if (mType.equals("WORK_SUMMARY_DAY")) {
                // Only the widget matching mType is created; the other two stay null, so every
                // later use is guarded by the same mType check.
                day_calendar = new DayCalendarLayout(mContext);
                day_calendar.setVisibility(View.VISIBLE);
                day_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
                day_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp60));
                calendar_container.addView(day_calendar, params);
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                week_calendar = new WeekCalendarLayout(mContext);
                week_calendar.setVisibility(View.VISIBLE);
                week_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
                week_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp45));
                calendar_container.addView(week_calendar, params);
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                month_calendar = new MonthCalendarLayout(mContext);
                month_calendar.setVisibility(View.VISIBLE);
                month_calendar.setOnCalendarDateSelectedListener(mDateSelectedListener);
                month_calendar.setOnCalendarChangeListener(mCalendarChangeListener);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp45));

                calendar_container.addView(month_calendar, params);
            }
        }

        mAdapter = new SubSummaryInfoListAdapter(mContext, mDataList,mType);
        mListView.setAdapter(mAdapter);
        // Opens the detail screen for the tapped row's uuid with the same period type; isSameOne
        // is passed as false for these rows.
        mAdapter.setOnContentClickListener(new SubSummaryInfoListAdapter.OnContentClickListener() {
            @Override
            public void onClick(int position) {
                SummaryDetailModel model = mDataList.get(position);
                Intent intent = new Intent(mContext,
                        WorkSummaryDetailActivity.class);
                intent.putExtra("id", model.getUuid());
                intent.putExtra("type", mType);
                intent.putExtra("isSameOne", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Both callbacks move lastItem, retitle and reload the first page of the list, and a normal
     * tap also reloads the group's calendar status, while a long press leaves the status as it
     * was.
     */
    private final OnCalendarDateSelectedListener mDateSelectedListener = new OnCalendarDateSelectedListener() {
        @Override
        public void onCalendarDateSelected(CalendarItem item, boolean isLongClick) {
            Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
            setCalendarTitle(cal);
            // lastItem must be updated before refreshDataByNet, because the list request reads its
            // timeString from lastItem, not from the calendar passed in.
            lastItem = item;
            refreshDataByNet(cal);
            if(mGroupModel!=null) doHttpGetSubGroupCalendarInfo();
        }

        @Override
        public void onCalendarDateLongPressed(CalendarItem item) {
            Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
            setCalendarTitle(cal);
            lastItem = item;
            refreshDataByNet(cal);
        }
    };

    private final OnCalendarChangeListener mCalendarChangeListener = new OnCalendarChangeListener() {
        @Override
        public void onSelectChanged(CalendarItem item, boolean isSelectFirst) {
            Calendar cal = new GregorianCalendar(item.year, item.month, item.date);
            setCalendarTitle(cal);
            lastItem = item;
            refreshDataByNet(cal);
            if(mGroupModel!=null) doHttpGetSubGroupCalendarInfo();
        }

        @Override
        public void onExpanded() {

        }

        @Override
        public void onUnExpanded() {

        }
    };

    /**
     * Resets the icon image for the period kind, then reloads the first page for lastItem; nothing
     * is sent when mType is empty.
     */
    private void refreshDataByNet(Calendar cal) {
        if (!TextUtils.isEmpty(mType)) {
            if (mType.equals("WORK_SUMMARY_DAY"))
                mCalendarImg.setImageResource(R.drawable.thisday);
            else if (mType.equals("WORK_SUMMARY_WEEK"))
                mCalendarImg.setImageResource(R.drawable.thisweek);
            else if (mType.equals("WORK_SUMMARY_MONTH"))
                mCalendarImg.setImageResource(R.drawable.thismonth);
            doHttpGetSubListData(true, false, 0, 20);
        }
    }

    /**
     * 下属汇报请求, 有组时请求 /group-already-report
     */
    private void doHttpGetSubListData(final boolean bRefresh, final boolean isAutoRefresh, final long offset, final int limit) {

        // With no network nothing is sent. Only a user-pull refresh has an open header to close
        // here, because the other refresh paths have not started their header yet.
        if (!XHttpHelper.checkHttp(mContext)) {
            if (bRefresh && isAutoRefresh)
                mPullRefreshLayout.refreshComplete();
            return;
        }

        // Each call stamps a new token; onSuccess drops any response whose token is no longer the
        // newest, so a slow reply for an earlier date cannot overwrite a later one.
        final long token = System.currentTimeMillis();
        mCurrentToken = token;
        String url = URLList.getFullUrl("/rest/work-summary/direct-report-list.json");
        //区分是组的和个人的
        if (null != mGroupModel)
            url = URLList.getFullUrl("/rest/work-summary/group-already-report.json");

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("type", CalendarUtils.getTypeValue(mType));
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day and set replaces only year, month and
        // day, giving the date of lastItem for the timeString.
        cal.set(lastItem.getYear(), lastItem.getMonth(), lastItem.getDate());
        String formatStr = null;
        // The pattern follows the period kind: full date for a day, year and week-of-year for a
        // week, year and month for a month.
        if ("WORK_SUMMARY_DAY".equals(mType)) {
            formatStr = "yyyyMMdd";
        } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
            formatStr = "yyyyw";
        } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
            formatStr = "yyyyM";
        }
        params.put("timeString", DateUtils.getFormatDate(cal, formatStr));
        // Offset 0 marks the first page and omits the parameter; load-more passes the last row's
        // create time instead.
        if (offset != 0) {
            params.put("offset", offset);
        }
        params.put("limit", limit);
        if (null != mGroupModel) {
            params.put("groupId", mGroupModel.getGroupId());
        }

        // A company id set in FindConstant takes precedence over the logged-in user's company;
        // when neither is available the parameter is left out.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID))
            params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
        else if (null != mLoginModel)
            params.put("companyId", mLoginModel.getCompanyId());

        XHttpClient.get(url, params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);

                // checkError returns null for a failed response, and the handler then stops
                // without touching the list.
                JSONObject result = XHttpHelper.checkError(mContext, responseBody);
                if (null == result) {
                    return;
                }
                // Stale reply: a newer request has replaced mCurrentToken since this one was sent.
                if (mCurrentToken != token)
                    return;
                JSONObject page = result.optJSONObject("page");
                if (null != page) {
                    JSONArray contentArray = page.optJSONArray("content");
                    // A missing hasMore reads as false through optBoolean, which hides the footer
                    // and stops paging.
                    hasMore = page.optBoolean("hasMore");
                    if (hasMore)
                        handler.obtainMessage(FOOT_SHOW).sendToTarget();
                    else
                        handler.obtainMessage(FOOT_HIDE).sendToTarget();

                    if (contentArray != null) {
                        Type typeList = new TypeToken<List<SummaryDetailModel>>() {
                        }.getType();
                        List<SummaryDetailModel> modelList = new Gson().fromJson(contentArray.toString(), typeList);
                        // A refresh replaces the list rather than appending, and recomputes the
                        // group banner from the cached calendar info for the new lastItem before
                        // the rows are added.
                        if (bRefresh) {
                            mDataList.clear();
                            updateReportInfo();
                        }
                        mDataList.addAll(modelList);
                        mAdapter.updateList(mDataList);
                    }
                }
                // The empty view is attached lazily the first time a response leaves the list
                // empty, and after that it is only shown or hidden.
                if (mDataList != null && mDataList.size() > 0) {
                    if (mListView.getEmptyView() != null)
                        mListView.getEmptyView().setVisibility(View.GONE);
                } else {
                    if (mListView.getEmptyView() == null)
                        mListView.setEmptyView(emptyHintView);
                    mListView.getEmptyView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                // Setting isLoading before the request runs blocks the scroll listener from
                // starting a second page load.
                isLoading = true;
                super.onStart();
                // Only non-pull refreshes go through the counter; a user pull already has the
                // header open.
                if (bRefresh && !isAutoRefresh) {
                    checkStartRefresh();
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
                super.onFinish();
                // Mirrors onStart: a user pull closes its header directly and counted refreshes
                // release their count. Load-more requests never touch the header.
                if (bRefresh) {
                    if (isAutoRefresh) {
                        mPullRefreshLayout.refreshComplete();
                    } else {
                        checkEndRefresh();
                    }
                }
            }
        });

    }

    /**
     * /rest/work-summary/group-report-calendar-info  组内汇报情况
     */
    private void doHttpGetSubGroupCalendarInfo() {
        // Fetches per-period report status for the group, used to color calendar cells and set the
        // banner; nothing is done offline or without a group.
        if (!XHttpHelper.checkHttp(mContext))
            return;

        if (mGroupModel == null)
            return;

        String url = URLList.getFullUrl("/rest/work-summary/group-report-calendar-info.json");

        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("type", CalendarUtils.getTypeValue(mType));

        params.put("groupId", mGroupModel.getGroupId());

        CalendarItem[] currentItems = null;
        String formatStr = null;

        // Day mode asks for the span of the week shown on the strip, while week and month modes
        // send lastItem's own period as both begin and end.
        if ("WORK_SUMMARY_DAY".equals(mType)) {
            currentItems = day_calendar.getCurrentWeekDates();
            formatStr = "yyyyMMdd";
        } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
            currentItems = week_calendar.getCurrentWeekDates();
            formatStr = "yyyyw";
        } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
            currentItems = month_calendar.getCurrentMonthDates();
            formatStr = "yyyyM";
        }

        Calendar cal = Calendar.getInstance();
        // Begin and end are only added when the widget returned dates, so an empty array sends the
        // request with type and groupId alone.
        if (currentItems != null && currentItems.length > 0) {
            if ("WORK_SUMMARY_DAY".equals(mType)) {
                cal.set(currentItems[0].getYear(), currentItems[0].getMonth(), currentItems[0].getDate());
                params.put("beginTime", DateUtils.getFormatDate(cal, formatStr));

                // Day mode covers the shown week, from its first item to its last, in yyyyMMdd
                // form.
                cal.set(currentItems[currentItems.length - 1].getYear(), currentItems[currentItems.length - 1].getMonth(), currentItems[currentItems.length - 1].getDate());
                params.put("endTime", DateUtils.getFormatDate(cal, formatStr));
            } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                if (lastItem != null) {
                    Calendar _cal = new GregorianCalendar(lastItem.year, lastItem.month, lastItem.date);
                    params.put("beginTime", DateUtils.getFormatDate(_cal, formatStr));
                    params.put("endTime", DateUtils.getFormatDate(_cal, formatStr));
                }
            } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                if (lastItem != null) {
                    Calendar _cal = new GregorianCalendar(lastItem.year, lastItem.month, lastItem.date);
                    params.put("beginTime", DateUtils.getFormatDate(_cal, formatStr));
                    params.put("endTime", DateUtils.getFormatDate(_cal, formatStr));
                }
            }
        }
        XHttpClient.get(url, params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);

                JSONObject result = XHttpHelper.checkError(mContext, responseBody);
                if (null == result)
                    return;
                JSONArray list = result.optJSONArray("list");
                if (null != list) {
                    Type typeList = new TypeToken<ArrayList<GroupCalendarInfoModel>>() {
                    }.getType();
                    // Replaces the cached status list, which updateReportInfo also reads whenever
                    // the list is refreshed.
                    mCurrentCalendarInfoList = new Gson().fromJson(list.toString(), typeList);
                    updateCalendarInfo();
                }
            }
        });
    }

    /**
     * Clears the banner and the current group model, then looks for the status entry whose period
     * matches lastItem at the granularity of mType. No match leaves the banner empty and the model
     * null; if several entries match, the last one wins.
     */
    private void updateReportInfo() {
        mReportInfo.setText("");
        mCurrentGroupInfoModel = null;
        if (mCurrentCalendarInfoList != null) {
            for (GroupCalendarInfoModel model : mCurrentCalendarInfoList) {
                String dateStr = null;
                String dateFormat = null;
                if ("WORK_SUMMARY_DAY".equals(mType)) {
                    dateStr = model.getYearMonthDay();
                    dateFormat = "yyyyMMdd";
                } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                    dateStr = model.getYearWeek();
                    dateFormat = "yyyyw";
                } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                    dateStr = model.getYearMonth();
                    dateFormat = "yyyyM";
                }
                CalendarItem item = CalendarUtils.getCalendarItemByDateStr(dateStr, dateFormat);
                if (CalendarUtils.equals(item, lastItem, mType)) {
                    // Zero members without a report shows the all-reported text in green;
                    // otherwise the formatted count is shown in red.
                    if (model.getInvalidNumber() == 0) {
                        mReportInfo.setText(R.string.summary_group_report_all);
                        mReportInfo.setTextColor(mContext.getResources().getColor(R.color.calendar_view_text_color_green));
                    } else {
                        String noReportInfo = String.format(mContext.getString(R.string.summary_group_no_report_format), model.getInvalidNumber());
                        mReportInfo.setText(noReportInfo);
                        mReportInfo.setTextColor(mContext.getResources().getColor(R.color.tw_red));
                    }
                    // Kept so the report button can open this period's record instead of the
                    // group's own.
                    mCurrentGroupInfoModel = model;
                }
            }
        }
    }

    /**
     * 更新日历的颜色标记, 只有百分比含100的日期标为绿色
     */
    private void updateCalendarInfo() {
        // Sets the banner the same way updateReportInfo does and builds a map of cells to color
        // green, one for each status entry whose ratio text contains "100", such as a ratio of
        // "100%".
        mReportInfo.setText("");
        if (mCurrentCalendarInfoList != null) {
            Map<CalendarItem, Integer> colorMap = new HashMap<CalendarItem, Integer>();

            for (GroupCalendarInfoModel model : mCurrentCalendarInfoList) {
                String dateStr = null;
                String dateFormat = null;
                if ("WORK_SUMMARY_DAY".equals(mType)) {
                    dateStr = model.getYearMonthDay();
                    dateFormat = "yyyyMMdd";
                } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                    dateStr = model.getYearWeek();
                    dateFormat = "yyyyw";
                } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                    dateStr = model.getYearMonth();
                    dateFormat = "yyyyM";
                }
                CalendarItem item = CalendarUtils.getCalendarItemByDateStr(dateStr, dateFormat);
                // ratio may be null or empty; such entries are never colored.
                String ratio = model.getRatio();

                if (CalendarUtils.equals(item, lastItem, mType)) {
                    if (model.getInvalidNumber() == 0) {
                        mReportInfo.setText(R.string.summary_group_report_all);
                        mReportInfo.setTextColor(mContext.getResources().getColor(R.color.calendar_view_text_color_green));
                    } else {
                        String noReportInfo = String.format(mContext.getString(R.string.summary_group_no_report_format), model.getInvalidNumber());
                        mReportInfo.setText(noReportInfo);
                        mReportInfo.setTextColor(mContext.getResources().getColor(R.color.tw_red));
                    }
                    mCurrentGroupInfoModel = model;
                }

                if (!TextUtils.isEmpty(ratio) && ratio.contains("100")) {
                    colorMap.put(item, mCalendarGreenColor);
                }
            }
            // When no entry qualifies, the calendar colors are not updated at all.
            if (!colorMap.isEmpty()) {
                if ("WORK_SUMMARY_DAY".equals(mType)) {
                    day_calendar.updateItemColors(colorMap);
                    day_calendar.updateDataSetChanged();
                } else if ("WORK_SUMMARY_WEEK".equals(mType)) {
                    week_calendar.updateItemColors(colorMap);
                    week_calendar.updateDataSetChanged();
                } else if ("WORK_SUMMARY_MONTH".equals(mType)) {
                    month_calendar.updateItemColors(colorMap);
                    month_calendar.updateDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Jumps the calendar back to today and reloads the first page of the list.
            case R.id.today_img:
                setCurrentCalendar();
                doHttpGetSubListData(true, false, 0, 20);
                break;
            case (R.id.btn_report_info):
                Intent intent = new Intent(mContext, WorkSummaryNoReportInfoActivity.class);
                // Uses the status record for the selected period when one matched lastItem, and
                // falls back to the group's own uuid. The button is hidden when there is no group,
                // so mGroupModel is set here.
                if (mCurrentGroupInfoModel != null) {
                    intent.putExtra("groupReportId", mCurrentGroupInfoModel.getUuid());
                } else {
                    intent.putExtra("groupReportId", mGroupModel.getUuid());
                }

                intent.putExtra("type", mType);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Sets lastItem and the title to today, records today as the selection through CalendarUtils
     * for the period kind, then moves the matching widget to today's date.
     */
    private void setCurrentCalendar() {
        if (!TextUtils.isEmpty(mType)) {
            Calendar cal = new GregorianCalendar();
            lastItem = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            setCalendarTitle(cal);
            if (mType.equals("WORK_SUMMARY_DAY")) {
                CalendarUtils.setDaySelectCalendar(lastItem);
                day_calendar.setDateAndListener(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_WEEK")) {
                CalendarUtils.setWeekSelectCalendar(lastItem);
                week_calendar.setDateAndListener(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                CalendarUtils.setMonthSelectCalendar(lastItem);
                month_calendar.setDateAndListener(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

}
