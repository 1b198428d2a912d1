/*
 * Shows a paged list of attendance exceptions for one department of one company on one business
 * day, loaded by POST from a REST endpoint. onCreate builds the views, then reads the intent
 * extras and requests the first page. Pull-to-refresh, scrolling to the end and the previous/next
 * day arrows all set pageNum and call the single fetch method. Each request is numbered through
 * requestSeq, so only the newest response may change the list, pageLoading or pageNum. The loading
 * footer is shown or hidden through a Handler message, depending on the server's hasMore flag.
 */
package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.adapter.AttendanceExceptionAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.AttendanceExceptionModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DepAttendanceExceptionListActivity extends BaseActionBarActivity implements View.OnClickListener {
    private PullRefreshLayout pullToRefresh;
    private ListView mListView;
    private AttendanceExceptionAdapter mAdapter;
    private List<AttendanceExceptionModel> mListData;
    private View rootView;
    /**
     * Taken from the last page's response; it gates loading more while scrolling and is false
     * until one arrives.
     */
    private boolean hasMore = false;
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Grows by one for each request; a callback whose number no longer matches belongs to an older
     * request and is ignored.
     */
    private int requestSeq = 0;
    /**
     * Stays true while the newest request is in flight, so scrolling can't start a second page
     * load at the same time.
     */
    private boolean pageLoading = false;
    private ImageView left_img;
    private ImageView right_img;
    private TextView year_month_tv;
    /**
     * Kept in step with businessTime: both point to the day that is shown and sent to the server.
     */
    private Calendar currentCalendar;
    private String depUuid;
    private String companyUuid;
    private String businessTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_attendance_exception_layout);
        getSupportActionBar().setTitle(R.string.subordinate_attendance_exception_list);
        // initView must run first, because initData writes to year_month_tv.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        depUuid = intent.getStringExtra("dep_uuid");
        companyUuid = intent.getStringExtra("com_uuid");
        businessTime = intent.getStringExtra("business_time");
        currentCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(businessTime)) {
            currentCalendar.setTimeInMillis(DateUtils.formatDateToLong2(businessTime));
            year_month_tv.setText(businessTime);
        } else {
            // Without the extra, the label shows today but businessTime stays unset until a day
            // arrow is pressed.
            year_month_tv.setText(DateUtils.getFromatDateFromLong(currentCalendar.getTimeInMillis()));
        }
        getSubordinateAttendanceFromNet();
    }

    private void initView() {
        pullToRefresh = (PullRefreshLayout) findViewById(R.id.pullToRefresh);

        // One footer view is built here and reused; the Handler adds and removes it as hasMore
        // changes.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(lp2);
        left_img = (ImageView) findViewById(R.id.left_img);
        right_img = (ImageView) findViewById(R.id.right_img);
        year_month_tv = (TextView) findViewById(R.id.year_month_tv);

        mListView = (ListView) findViewById(R.id.sub_list);
        mListData = new ArrayList<AttendanceExceptionModel>();
        mAdapter = new AttendanceExceptionAdapter(mContext, mListData);

        // On older ListView versions, footers can only be added before setAdapter, because that
        // call wraps the adapter. Adding and removing the footer here forces the wrapping, so the
        // footer can be added later.
        mListView.addFooterView(rootView);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(rootView);
        mListView.setOnScrollListener(myOnScrollListener);
        right_img.setOnClickListener(this);
        left_img.setOnClickListener(this);
        pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from the first page, and the success handler then replaces
                // the list instead of appending.
                pageNum = 1;
                getSubordinateAttendanceFromNet();
            }
        });
    }

    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll and read when scrolling stops, so a load starts only after the user
        // settles near the end.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                if (hasMore && !pageLoading) {
                    // pageNum is raised before the request. The request keeps that page number, and
                    // the success handler reads it to choose between appending and replacing.
                    pageNum++;
                    getSubordinateAttendanceFromNet();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Counts as near the end within one item. With 21 items (20 rows plus footer), first
            // 15 and 6 visible, 15+6=21 >= 20 is true.
            mLastItemVisible = (totalItemCount > 0)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };

    private void getSubordinateAttendanceFromNet() {
        if (XHttpHelper.checkHttp(mContext)) {
            // The page and sequence number are captured so the callbacks judge this request, not
            // the fields' current values.
            final int requestPage = pageNum;
            final int seq = ++requestSeq;
            pageLoading = true;
            String url = URLList.getFullUrl("/rest/attendace/get-subordinate-attdence-without-normal.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("companyId", companyUuid);//这里需要传一个企业Id过去，
            params.put("orgId", depUuid);
            params.put("businessTime", businessTime);
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            XHttpClient.post(url, params, new XHttpHandler(mContext, pageNum == 1,
                    mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    // A newer request was started (for example by a refresh or a day change), so
                    // this result is dropped.
                    if (seq != requestSeq) {
                        return;
                    }
                    LogUtils.d("getSaleDetailList success:" + responseBody);
                    JSONObject rst = XHttpHelper.checkError(mContext, responseBody, false);
                    if (rst != null) {
                        JSONObject object = rst.optJSONObject("result");
                        if (object != null) {
                            // requestPage, not pageNum, decides: a refresh clears the rows, while
                            // later pages are appended.
                            if (requestPage == 1) {//pageNum 为1 的时候刷新当前列表，不是当前列表pageNum == 1
                                // 的时候就是加载下一页
                                mListData.clear();
                            }

                            JSONArray jsArray = object.optJSONArray("content");
                            if (jsArray != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<AttendanceExceptionModel>>() {
                                }.getType();
                                List<AttendanceExceptionModel> lists = gson.fromJson(jsArray.toString(), listType);
                                if (lists != null) {
                                    mListData.addAll(lists);
                                }

                            }

                            mAdapter.updateData(mListData);

                            // After a refresh the view goes back to the top, so rows from the
                            // previous day or scroll position don't stay in view.
                            if (requestPage == 1 && mListData.size() > 0) {
                                mListView.setSelection(0);
                            }

                            // optBoolean gives false when the key is missing, which stops further
                            // paging.
                            hasMore = object.optBoolean("hasMore");
                            if (hasMore) {
                                handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
                            } else {
                                handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
                    super.onFailure(statusCode, header, responseBody, error);
                    // Undo the scroll increment so the next scroll asks for the same page again.
                    // For example, page 3 fails, pageNum goes back to 2, and the next scroll
                    // raises it to 3 again.
                    if (seq == requestSeq && requestPage > 1) {
                        pageNum = requestPage - 1;
                    }
                    Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Only the newest request unlocks paging; an older one finishing late must not
                    // clear the flag while a newer one is still running.
                    if (seq == requestSeq) {
                        pageLoading = false;
                    }
                    // The refresh indicator is closed 300 ms later, whether the request succeeded,
                    // failed or was stale.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pullToRefresh.refreshComplete();
                        }
                    }, 300);
                }
            });
        } else {
            // Without network no request is sent, so the page raised by the scroll listener is
            // rolled back here.
            if (pageNum > 1) {
                pageNum--;
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefresh.refreshComplete();
                }

            }, 300);
        }

    }

    private static final int GROUP_FOOT_SHOW = 0x65;
    private static final int GROUP_FOOT_HIDE = 0x66;
    /**
     * Messages are handled on the thread that created the activity, which is where the footer
     * changes happen.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    // Removing first keeps the footer from being added twice when several pages in
                    // a row report hasMore.
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    mListView.removeFooterView(rootView);
                    break;
            }
        }

    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_img:
                refreshByDateChange(-1);
                break;
            case R.id.right_img:
                refreshByDateChange(1);
                break;
        }
    }

    private void refreshByDateChange(int flag) {
        // flag is -1 or +1, so the shown day moves by one calendar day.
        currentCalendar.add(Calendar.DAY_OF_MONTH, flag);
        // A day later than now is refused. Stepping forward from today lands in the future, so the
        // calendar is put back and a toast is shown.
        if (currentCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
            // keep the calendar on the date still shown
            currentCalendar.add(Calendar.DAY_OF_MONTH, -flag);
            ToastUtils.show(mContext, "已经是最后一天了", Toast.LENGTH_SHORT);
            return;
        }
        // The new day is formatted with the same helper used for the default label, and then sent
        // as businessTime.
        businessTime = DateUtils.getFromatDateFromLong(currentCalendar.getTimeInMillis());
        year_month_tv.setText(businessTime);
        // Changing the day restarts paging, so the success handler replaces the old day's rows.
        pageNum = 1;
        getSubordinateAttendanceFromNet();
    }
}
