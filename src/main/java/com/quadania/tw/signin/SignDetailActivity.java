/*
 * Shows a paged, pull-to-refresh list of records for one behaviour type taken from the launching
 * intent. On the first page it merges server rows with rows read from a local database that are
 * not yet uploaded. onCreate reads the type and optional request params, builds the list, sets the
 * title and empty hint, fires the first request and registers two broadcast receivers that reload
 * from page one. The paging state (pageNum, hasMore) is shared by the scroll listener, the refresh
 * handler, the receivers and the request callbacks, and pageNum is stepped back when a later page
 * fails. Tapping a row opens a detail screen with that row's uuid and the type.
 */
package com.quadania.tw.signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.terminal.TerminalDynamicDetailActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.listener.MyClickListener;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignDetailActivity extends BaseActionBarActivity {

    private PullRefreshLayout pullToRefresh;
    private ListView mListView;
    private SignDetailAdapter mAdapter;
    /**
     * The single list instance handed to the adapter; every load mutates it in place and then
     * calls updateData, so it must never be reassigned.
     */
    private List<LocationActionModel> mListData;

    /**
     * Rows last read from the local database, appended to mListData when the first page loads.
     */
    private List<LocationActionModel> mDBListData;
    /**
     * Set from the server's totalPage after each successful page; the scroll listener only asks
     * for another page while this is true.
     */
    private boolean hasMore = false;
    private int pageSize = 20;
    /**
     * One-based page index; the scroll listener increments it before a request, refresh and
     * broadcasts reset it to 1, and failures step it back by one.
     */
    private int pageNum = 1;

    private View rootView;
    private XHttpParams mParams;
    /**
     * Defaults to 1 when the extra is absent; 3, 4, 7, 8 and 9 pick fixed titles, and 10000 also
     * switches to a different endpoint and to the caller's params.
     */
    private int mType;
    /**
     * Message codes for the handler below, which adds or removes the load-more footer.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    private EmptyHintView empty_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail_layout, true);
        mType = getIntent().getIntExtra("type", 1);
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        String terminalId = getIntent().getStringExtra("terminalId");
        // terminalId is only merged when params were passed; those params are sent only for type
        // 10000.
        if(!TextUtils.isEmpty(terminalId) && mParams != null) {
            mParams.put("terminalId",terminalId);
        }
        // initView must run before initTitle, because initTitle writes to empty_hint, which
        // initView looks up.
        initView();
        initTitle();
        getSaleDetailList();
        registerBroadcast();
    }

    private void initTitle() {
        if (mType == 8) {
            setTitle(R.string.headquarters_inspector_detail_list);
            empty_hint.setData(1, R.string.no_data_headquarters_inspector);
        } else if (mType == 7) {
            setTitle(R.string.terminal_inspector_detail_list);
            empty_hint.setData(1, R.string.no_data_terminal_inspector);
        } else if (mType == 9) {
            setTitle(R.string.outdoor_report_detail);
            empty_hint.setData(1, R.string.no_data_outdoor_report);
        } else if (mType == 3) {
            setTitle(R.string.visit_detail);
            empty_hint.setData(1, R.string.no_data_visit);
        } else if (mType == 4) {
            setTitle(R.string.terminal_shop_tour_detail);
            empty_hint.setData(1, R.string.no_data_shop_tour);
        } else if (mType == 10000) {
            // The title comes from the intent's "title" extra, while the empty hint reuses the
            // shop-tour text.
            setTitle(getIntent().getStringExtra("title"));
            empty_hint.setData(1, R.string.no_data_shop_tour);
        } else {
            setTitle(R.string.sign_list);
            empty_hint.setData(1, R.string.no_data_sign);
        }
    }

    private void initView() {
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        // The footer row is full width and 50dp tall, converted to pixels for this screen.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(layoutParams);

        empty_hint = (EmptyHintView) findViewById(R.id.empty_hint);
        pullToRefresh = (PullRefreshLayout) findViewById(R.id.pullToRefresh);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp10));
        mListData = new ArrayList();
        mAdapter = new SignDetailAdapter(mContext, mListData, myOnItemClick);
        mAdapter.setmType(mType);
        // Adding the footer before setAdapter and then removing it lets the handler add it again
        // later; on older Android releases a ListView accepts footers after setAdapter only if one
        // was present when the adapter was set.
        mListView.addFooterView(rootView);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(rootView);
        mListView.setOnScrollListener(myOnScrollListener);

        pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes the success callback clear the list and re-merge the
                // local rows.
                pageNum = 1;
                getSaleDetailList();
            }
        });
    }

    private void registerBroadcast() {
        // Both receivers are registered here and unregistered in onDestroy.
        mContext.registerReceiver(mUploadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD));
        mContext.registerReceiver(mSyncReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_OFFLINE_SIGN_IN));
    }

    BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            int result = intent.getIntExtra("result", 0);
            // A result of 997 reloads page one directly, and 998 is ignored; any other result on
            // the upload action reloads only when its type starts with the sign-in prefix.
            if (result == 997) {
                pageNum = 1;
                getSaleDetailList();
            } else if (998 != result && MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD.equals(intent.getAction())) {
                if (!TextUtils.isEmpty(type)) {
                    if (type.startsWith(FindConstant.ASSOCIATED_FILE_SIGN_IN))
                        pullToRefresh.autoRefresh();
                }
            }
        }
    };

    /**
     * Footer changes are posted as messages, so they run on the main thread after the current
     * callback returns.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    // Removing before adding keeps at most one copy of the footer when several
                    // pages report more data.
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    mListView.removeFooterView(rootView);
                    break;
            }
        }
    };

    /**
     * Groups rows by the day string of their start time: each new day gets the next id, starting
     * at 1, and later rows of the same day reuse it. Rows whose header id is -1 are dropped. For
     * days A, B, A plus one -1 row, the ids become 1, 2, 1 and that row is removed.
     */
    private List<LocationActionModel> generateHeaderId(List<LocationActionModel> list) {
        Map<String, Integer> mHeaderIdMap = new HashMap<>();
        int mHeaderId = 1;
        List<LocationActionModel> hasHeaderIdList = new ArrayList();
        ListIterator<LocationActionModel> it = list.listIterator();
        while (it.hasNext()) {
            LocationActionModel mGridItem = it.next();
            if (mGridItem.getHeaderId() != -1) {
                long startTime;
                // A 10-digit start time is taken as seconds and scaled by 1000; any other length
                // is used as milliseconds.
                if (String.valueOf(mGridItem.getStartTime()).length() == 10) {
                    startTime = mGridItem.getStartTime() * 1000;
                } else {
                    startTime = mGridItem.getStartTime();
                }
                String ymd = TimeUtils.genTimeData3(startTime, 0);
                if (!mHeaderIdMap.containsKey(ymd)) {
                    mGridItem.setHeaderId(mHeaderId);
                    mHeaderIdMap.put(ymd, mHeaderId);
                    mHeaderId++;
                } else {
                    mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
                }
                hasHeaderIdList.add(mGridItem);
            }
        }
        // The caller's list is refilled in place and the same instance is returned, so callers
        // that ignore the return value still see the result.
        list.clear();
        list.addAll(hasHeaderIdList);
        return list;
    }

    /**
     * Reads the rows not yet uploaded for the current type and the menu company id. With isfirst
     * every row gets header id -1. Otherwise upload "F" gives -1 and any other non-empty value
     * gives -2, while an empty upload value keeps the id set by the conversion.
     */
    private List<LocationActionModel> getDataFromDB(boolean isfirst) {
        LocationDbHelper locationDbHelper = LocationDbHelper.getInstance();
        locationDbHelper.openDatabase();
        List<LocationModel> tempList = locationDbHelper.queryListNotUpload(mType, FindConstant.FIND_MENU_COMPANY_ID);
        List<LocationActionModel> modelsNew = new ArrayList<>();
        if (tempList != null) {
            for (LocationModel model : tempList) {
                LocationActionModel tmpModel = LocationModel.convertToLocationActionModel(model);
                if (isfirst) {
                    tmpModel.setHeaderId(-1);
                } else {
                    if (!TextUtils.isEmpty(tmpModel.getUpload())) {
                        if (tmpModel.getUpload().equals("F")) {
                            tmpModel.setHeaderId(-1);
                        } else {
                            tmpModel.setHeaderId(-2);
                        }
                    }
                }
                modelsNew.add(tmpModel);
            }
        }
        return modelsNew;
    }

    /* 监听移动到底端，实现自动加载 */
    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll and read when scrolling stops, so a load triggers only once the fling
        // has settled at the bottom.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && mLastItemVisible) {
                // pageNum is advanced before the request; the callbacks undo this if that page
                // fails.
                if (hasMore) {
                    pageNum++;
                    getSaleDetailList();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // It counts as the end when the last or the second-to-last item is visible. For
            // example, 21 items with the first visible at 15 and 5 visible gives 20 >= 20, which
            // is true.
            mLastItemVisible = (totalItemCount > 0)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };

    /**
     * Posts one page request for pageNum. On success it merges the page into mListData, updates
     * hasMore and the footer, and hides the error page. On failure or with no network it rolls
     * pageNum back, and it always ends the refresh animation.
     */
    private void getSaleDetailList() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url;
            XHttpParams params;
            // Type 10000 sends the params from the intent; the other types send behaviorType and a
            // company id, preferring the menu company and falling back to the logged-in user's
            // company.
            if (mType == 10000) {
                url = URLList.getFullUrl("/rest/basedata/sale-detail-all.json");
                params = new XHttpParamsWithToken(mContext);
                if (mParams != null) {
                    params.setRequestParams(mParams);
                }
            } else {
                url = URLList.getFullUrl("/rest/basedata/all-getsaledetailall-new.json");
                params = new XHttpParamsWithToken(mContext);
                params.put("behaviorType", mType);
                if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                    params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
                } else if (mLoginModel != null) {
                    params.put("comUuid", mLoginModel.getCompanyId());
                }
            }
            params.put("pageSize", pageSize);
            params.put("pageNum", pageNum);
            // The page this request was made for is captured so that a failure steps pageNum back
            // only if no other load has changed it in the meantime.
            final int requestedPage = pageNum;

            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("getBehaviordetail success:" + responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        JSONObject result = payload.optJSONObject("result");
                        if (null != result) {
                            JSONArray list = result.optJSONArray("resultList");
                            if (null != list) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<LocationActionModel>>() {}.getType();
                                List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(), listType);
                                // On the first page the list is cleared and the local
                                // not-yet-uploaded rows go in first, so they appear ahead of the
                                // server rows.
                                if (pageNum == 1) {
                                    mListData.clear();
                                    getUnUploadData(false);
                                }
                                if (null != locationActionModels && locationActionModels.size() > 0) {
                                    for (LocationActionModel m : locationActionModels) {
                                        // Rows already in the list, as judged by
                                        // LocationActionModel's equals, are skipped, so
                                        // overlapping pages do not duplicate entries.
                                        if (!mListData.contains(m)) {
                                            mListData.add(m);
                                        }
                                    }
                                }
                                if(mListData!=null){
                                    mAdapter.updateData(mListData);
                                }
                            }
                            // A missing totalPage reads as 0, which sets hasMore to false and
                            // hides the footer.
                            int totalPage = result.optInt("totalPage");
                            if (totalPage > pageNum) {
                                hasMore = true;
                                handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();// 显示加载更多
                            } else {
                                hasMore = false;
                                handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();// 隐藏加载更多
                            }
                        }
                        // The empty view is attached only after the first successful response, so
                        // the empty hint does not show while the first load is running.
                        if (mListView.getEmptyView() == null) {
                            empty_hint.setVisibility(View.VISIBLE);
                            mListView.setEmptyView(empty_hint);
                        }
                        hideNetErrorPage();
                    } else {
                        // A response rejected by checkError is handled like a failed request.
                        if (pageNum == requestedPage && pageNum > 1) pageNum--;
                        showNetErrorPage();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    if (pageNum == requestedPage && pageNum > 1) pageNum--;
                    showNetErrorPage();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // refreshComplete runs 300 ms after the request ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefresh.refreshComplete();
                        }
                    }, 300);
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.refreshComplete();
                }
            }, 300);
            // Without a network the request is never sent, so the page already counted by the
            // scroll listener is given back here.
            if (pageNum > 1) pageNum--;
            showNetErrorPage();
        }
    }

    private void showNetErrorPage() {
        // The full-screen error page appears only when no rows are shown; otherwise existing rows
        // stay, and a retry reloads the current pageNum.
        if (mListData == null || mListData.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSaleDetailList();
                }
            });
        }
    }

    /**
     * Fetches the records of the current user for the day of queryTime. Only a non-empty result
     * replaces the list, which is then grouped by day; if the list is still empty, a toast is
     * shown.
     */
    private void searchDaySignInfo(long queryTime) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/basedata/all-getonoffdetail.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("businessTime", DateUtils.getFromatDateFromLong(queryTime));
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("getMoreDataList success:" + responseBody);

                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        JSONArray list = payload.optJSONArray("result");
                        if (list != null) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<LocationActionModel>>() {
                            }.getType();
                            List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(), listType);
                            if (locationActionModels != null && locationActionModels.size() > 0) {
                                // An empty response leaves the previous rows in place, so the
                                // toast below appears only if the list was already empty.
                                mListData.clear();
                                mListData.addAll(locationActionModels);
                            }
                            if (mListData.size() > 0) {
                                generateHeaderId(mListData);
                                mAdapter.updateData(mListData);
                            } else {
                                ToastUtils.show(mContext, "您选择的当天没有打卡数据", Toast.LENGTH_LONG);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The footer is hidden however the request ends, since this result is a single
                    // day with no further pages.
                    handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
                }
            });
        }
    }

    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing type extra defaults to 0x100, so broadcasts that carry no type also
                // reload page one.
                int type = intent.getIntExtra("type", 0x100);
                if (type == 0x100) {
                    pageNum = 1;
                    getSaleDetailList();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSyncReceiver != null) {
            unregisterReceiver(mSyncReceiver);
        }

        if (mUploadReceiver != null) {
            unregisterReceiver(mUploadReceiver);
        }
    }

    /**
     * Appends the local rows after whatever mListData already holds and refreshes the adapter;
     * getSaleDetailList calls it right after clearing the list for page one.
     */
    private void getUnUploadData(boolean isFirst) {
        mDBListData = getDataFromDB(isFirst);
        if (mDBListData != null && mListData != null) {
            mListData.addAll(mDBListData);
            mAdapter.updateData(mListData);
        }
    }

    MyClickListener myOnItemClick = new MyClickListener() {
        @Override
        public void onClick(Object data) {
            LocationActionModel model = (LocationActionModel) data;
            gotoDetailActivity(model);
        }
    };

    private void gotoDetailActivity(LocationActionModel model) {
        Intent intent = new Intent(SignDetailActivity.this, TerminalDynamicDetailActivity.class);
        intent.putExtra("id", model.getUuid());
        // The type is sent as a String extra, not an int.
        intent.putExtra("type", "" + mType);
        startActivity(intent);
    }
}
