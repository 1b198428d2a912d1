/*
 * Shows attendance records in a sticky-header list with pull-to-refresh and paging that loads more
 * when the list is scrolled to its end. A refresh resets the startTime cursor and clears the
 * shared mListData. Each page fetched from the attendance-detail endpoint is parsed with Gson,
 * reordered by groupByModels, flagged with header and footer markers by analyzeData, and appended
 * to mListData for the adapter. The server's hasMore flag decides, through the message handler,
 * whether the load-more footer is attached. mLoadingMore stops a second page request from starting
 * while one is pending.
 */
package com.quadania.tw.attendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.AttendanceDetailModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDetailActivity extends BaseActionBarActivity {
    /**
     * Message codes for handler: SHOW attaches the load-more footer and HIDE detaches it. One of
     * them is sent after each successful response, chosen by hasMore.
     */
    private static final int GROUP_FOOT_HIDE = 102;
    private static final int GROUP_FOOT_SHOW = 101;

    private PullRefreshLayout pullToRefresh;
    private StickyListHeadersListView mListView;
    private EmptyHintView         empty_hint;
    /**
     * The same list object is given to the adapter at construction and to every updateData call. A
     * refresh clears it in place, and analyzeData appends each page to it.
     */
    private List<AttendanceDetailModel> mListData;
    private AttendanceDetailAdapter mAdapter;
    /**
     * Load-more footer row, 50dp tall. It is inflated once and then attached or detached by
     * handler.
     */
    private View rootView;
    /**
     * Paging cursor: the businessTime of the last record in the latest page, sent as startTime
     * with the next request. A value of 0 means the first page, and the parameter is then left
     * out.
     */
    private long startTime;
    private boolean hasMore = false;
    /**
     * True only between the start of a load-more request and its onFinish. This keeps the scroll
     * listener from sending the same page request twice.
     */
    private boolean mLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail_layout, true);
        getSupportActionBar().setTitle(R.string.attendance_list);
        initView();
        // The first load is not called directly. After 300 ms, autoRefresh runs the
        // pull-to-refresh animation, and its onRefreshBegin sends the first-page request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefresh.autoRefresh();
            }
        }, 300);
    }

    private void initView() {
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        // The footer height is 50dp converted to pixels for the device density.
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(lp2);
        pullToRefresh  = (PullRefreshLayout) findViewById(R.id.pullToRefresh);
        empty_hint     = (EmptyHintView) findViewById(R.id.empty_hint);
        mListView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
        mListData = new ArrayList<AttendanceDetailModel>();
        mAdapter = new AttendanceDetailAdapter(mContext,mListData,1);
        mListView.addFooterView(rootView);
        // The footer stays hidden until a response reports hasMore.
        rootView.setVisibility(View.GONE);

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(myOnScrollListener);
        pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list cannot scroll further up, so pulling down in
                // the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the cursor makes the request leave out startTime, so the first page is
                // fetched again.
                startTime = 0;
                getMyAllAttendanceFromNet(true);
            }
        });
    }

    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        // Written by onScroll and read by onScrollStateChanged when scrolling stops.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page loads only when scrolling stops with the end in view, the last
            // response said more exist, and no load-more is pending.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) { // 滑动到最后一条，并且停止滑动
                if (hasMore && !mLoadingMore) {
                    getMyAllAttendanceFromNet(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the visible range reaches the last or second-to-last position, and
            // totalItemCount counts the footer while it is attached. Example: 20 items, first
            // visible 12 and 7 visible gives 19 >= 19, so true. An empty list gives false.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };

    /**
     * With refresh true, the list is replaced starting from the first page. With false, the page
     * after startTime is appended.
     */
    private void getMyAllAttendanceFromNet(final boolean refresh) {
        if (XHttpHelper.checkHttp(mContext)) {
            String node = "/rest/attendace/get-myall-attendance-detail.json";
            String url = URLList.getFullUrl(node);
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            // companyId comes from FindConstant when that is non-empty, otherwise from the login
            // model. If neither is available, no companyId is sent.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("companyId", mLoginModel.getCompanyId());
            }
            if (startTime > 0) {
                params.put("startTime", startTime);
            }
            // Only a load-more request sets the guard, and onFinish clears it again.
            if (!refresh) {
                mLoadingMore = true;
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating),true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtils.d("getSaleDetailList success:" + response);
                    // A null result from checkError leads to the error page at the end of this
                    // callback.
                    JSONObject jResult = XHttpHelper.checkError(AttendanceDetailActivity.this.mContext, response, false);
                    if (jResult != null) {
                        JSONObject jo = jResult.optJSONObject("result");
                        if (jo != null) {
                            JSONArray ja = jo.optJSONArray("content");
                            if (ja != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<AttendanceDetailModel>>() {}.getType();
                                // The list is cleared only once the response has a content array.
                                // A refresh response without one leaves the old rows in place.
                                if(refresh){
                                    mListData.clear();
                                    mAdapter.updateData(mListData);
                                }
                                // The content array is reserialised to a string so that Gson can
                                // map it to a typed list of models.
                                List<AttendanceDetailModel> attendanceDetailModels = gson.fromJson(ja.toString(), listType);
                                if (attendanceDetailModels != null && attendanceDetailModels.size() > 0) {
                                    // The cursor comes from the last record in server order,
                                    // before grouping and sorting reorder the page.
                                    startTime = attendanceDetailModels.get(attendanceDetailModels.size() - 1).getBusinessTime();
                                    groupByModels(attendanceDetailModels);
                                }
                            }
                            // hasMore is read even when content is missing. A missing flag reads
                            // as false, which hides the footer.
                            hasMore = jo.optBoolean("hasMore");
                            if (hasMore) {
                                handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();

                            } else {
                                handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();

                            }

                        }
                        // 如果设置了 空页面视图 就不再设置
                        if (mListView.getEmptyView() == null) {
                            // Attaching the empty view only here keeps the empty hint from
                            // appearing before any response has arrived.
                            empty_hint.setVisibility(View.VISIBLE);
                            mListView.setEmptyView(empty_hint);
                        }
                        // Runs after any parsable response, including one without a result object.
                        hideNetErrorPage();
                    } else {
                        showNetErrorPage();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    super.onFailure(statusCode, headers, response, e);
                    // The error page appears only when no rows are loaded. Rows from earlier pages
                    // stay visible.
                    showNetErrorPage();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish is the shared end of the request, so the load-more guard is cleared
                    // here whatever the outcome.
                    if (!refresh) {
                        mLoadingMore = false;
                    }
                    // The refresh indicator is closed 300 ms after the request ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          pullToRefresh.refreshComplete();
                        }
                    }, 300);
                }
            });
        } else {
            // With no network, no request is made and mLoadingMore was never set. Only the refresh
            // indicator needs closing here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.refreshComplete();
                }
            }, 300);
            showNetErrorPage();
        }
    }

    /**
     * The full-page error with a retry button replaces the list only when nothing is loaded. Retry
     * performs a refresh.
     */
    private void showNetErrorPage() {

        if (mListData == null || mListData.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMyAllAttendanceFromNet(true);
                }
            });
        }
    }

    /**
     * Footer changes are posted here from the response callback and applied when this handler
     * processes the message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    // Removing before adding keeps a single copy of the footer and makes it the
                    // last row.
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    // The footer is detached rather than hidden, so its row and its position in
                    // totalItemCount both go away.
                    mListView.removeFooterView(rootView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sorts one page that groupByModels has already grouped and sets the header and footer flags
     * the adapter reads. It then appends the page to mListData.
     */
    private void analyzeData(ArrayList<AttendanceDetailModel> mdeList) {
        if(mdeList!=null&&mdeList.size()>0) {
            long currentTime = 0;
            String currentShiftID = "";
            int currentType = 0;
            // Uses the model's natural order. Collections.sort is stable, so records that compare
            // equal keep the order groupByModels built.
            Collections.sort(mdeList);
            for (int i = 0; i < mdeList.size(); i++) {
                AttendanceDetailModel model = mdeList.get(i);
                if (i == 0) {
                    model.setShowHeader(1);
                }else {
                    // A record continues the previous block only when businessTime, a non-empty
                    // shiftId and busType all match. Otherwise the previous record closes its
                    // block with a footer and this record opens a new one. Example: A(100,s1,1),
                    // B(100,s1,1), C(100,s2,1) gives A a header, B neither flag, and C a header
                    // while B gets a footer.
                    if (currentTime == model.getBusinessTime()) {
                        if(!TextUtils.isEmpty(model.getShiftId())&&currentShiftID.equals(model.getShiftId())&&
                                currentType==model.getBusType()){
                            model.setShowHeader(0);
                            model.setShowFooter(0);

                        }else{
                            mdeList.get(i-1).setShowFooter(1);
                            model.setShowHeader(1);
                        }
                    } else {
                        mdeList.get(i-1).setShowFooter(1);
                        model.setShowHeader(1);
                    }
                }
                // An empty shiftId does not overwrite the remembered shift. Such a record still
                // cannot match, because the check above requires a non-empty shiftId.
                if(!TextUtils.isEmpty(model.getShiftId())) {
                    currentShiftID = model.getShiftId();
                }
                currentType = model.getBusType();
                currentTime = model.getBusinessTime();
            }
            // Pages are appended, so each load-more page follows the earlier ones. The first
            // record of every page opens a new block.
            mListData.addAll(mdeList);

        }
        // An empty page leaves the adapter untouched.
        if(mListData!=null&&mListData.size()>0){
            mAdapter.updateData(mListData);
        }
    }

    // 排序/分组
    private void groupByModels(List<AttendanceDetailModel> models) {
        // Reorders a raw page in three steps: by businessTime in first-seen order, then busType 1
        // before every other type, then by shiftId in first-seen order. The flattened result is
        // passed to analyzeData. LinkedHashMap at each level preserves those first-seen orders.
        try {
            // 按照businessTime分组
            Map<Long, List<AttendanceDetailModel>> resultMap = new LinkedHashMap<Long, List<AttendanceDetailModel>>();
            for (AttendanceDetailModel m : models) {
                // Null entries from Gson are skipped.
                if (m != null) {
                    if (resultMap.containsKey(m.getBusinessTime())) {
                        resultMap.get(m.getBusinessTime()).add(m);
                    } else {
                        List<AttendanceDetailModel> tmpList = new ArrayList<AttendanceDetailModel>();
                        tmpList.add(m);
                        resultMap.put(m.getBusinessTime(), tmpList);
                    }
                }
            }
            if (resultMap == null || resultMap.size() == 0) {
                return;
            }
            // 已分组LIst中的项，按照busType分组
            Map<Long, Map<Integer, List<AttendanceDetailModel>>> typeMap = new LinkedHashMap<Long, Map<Integer, List<AttendanceDetailModel>>>();
            for (Long lo : resultMap.keySet()) {
                List<AttendanceDetailModel> modelList = resultMap.get(lo);
                if (modelList != null && modelList.size() > 0) {
                    Map<Integer, List<AttendanceDetailModel>> tempMap = new LinkedHashMap<Integer, List<AttendanceDetailModel>>();
                    List<AttendanceDetailModel> type0List = new ArrayList<AttendanceDetailModel>();
                    List<AttendanceDetailModel> type1List = new ArrayList<AttendanceDetailModel>();
                    for (AttendanceDetailModel m : modelList) {
                        // Any busType other than 1 falls into the 0 bucket. Because 1 is put
                        // first, those records lead within each businessTime.
                        if (m.getBusType() == 1) {
                            type1List.add(m);
                        } else {
                            type0List.add(m);
                        }
                    }
                    if (type1List.size() > 0) {
                        tempMap.put(1, type1List);
                    }
                    if (type0List.size() > 0) {
                        tempMap.put(0, type0List);
                    }
                    typeMap.put(lo, tempMap);
                }
            }
            if (typeMap == null || typeMap.size() == 0) {
                return;
            }
            // 已分组List 中的Item按照ShiftId分组
            Map<Long, Map<Integer, Map<String, List<AttendanceDetailModel>>>> shiftMap = new LinkedHashMap<Long, Map<Integer, Map<String, List<AttendanceDetailModel>>>>();
            for (Long lo : typeMap.keySet()) {
                Map<Integer, List<AttendanceDetailModel>> map = typeMap.get(lo);
                if (map != null && map.size() > 0) {
                    Map<Integer, Map<String, List<AttendanceDetailModel>>> newMap = new LinkedHashMap<Integer, Map<String, List<AttendanceDetailModel>>>();
                    for (Integer in : map.keySet()) {
                        List<AttendanceDetailModel> modelList = map.get(in);
                        if (modelList != null && modelList.size() > 0) {
                            Map<String, List<AttendanceDetailModel>> tempMap = new LinkedHashMap<String, List<AttendanceDetailModel>>();
                            for (AttendanceDetailModel m : modelList) {
                                // Records with an empty shiftId are never put into a group, so
                                // they are left out of the page entirely.
                                if (m != null && !TextUtils.isEmpty(m.getShiftId())) {
                                    if (tempMap.containsKey(m.getShiftId())) {
                                        tempMap.get(m.getShiftId()).add(m);
                                    } else {
                                        List<AttendanceDetailModel> tmpList = new ArrayList<AttendanceDetailModel>();
                                        tmpList.add(m);
                                        tempMap.put(m.getShiftId(), tmpList);
                                    }
                                }
                            }
                            newMap.put(in, tempMap);
                        }
                    }
                    shiftMap.put(lo, newMap);
                }
            }
            if (shiftMap == null || shiftMap.size() == 0) {
                return;
            }
            // Flattens the nested maps in order. Example: X(5,type0,a), Y(5,type1,b),
            // Z(5,type0,a), W(3,type1,empty) gives Y, X, Z, and W is dropped.
            ArrayList<AttendanceDetailModel> totalList = new ArrayList<AttendanceDetailModel>();
            for (Long lo : shiftMap.keySet()) {
                Map<Integer, Map<String, List<AttendanceDetailModel>>> map1 = shiftMap.get(lo);
                if(map1!=null&&map1.size()>0){
                    for (Integer in : map1.keySet()) {
                        Map<String, List<AttendanceDetailModel>> map2 = map1.get(in);
                        if(map2!=null&&map2.size()>0){
                            for (String s : map2.keySet()) {
                                if(!TextUtils.isEmpty(s)) {
                                    totalList.addAll(map2.get(s));
                                }
                            }
                        }
                    }
                }

            }
            analyzeData(totalList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
