/*
 * Shows a paged, pull-to-refresh list of terminal patrol statistics loaded from one of two
 * endpoints, chosen by the "type" extra: 1002 uses the organization endpoint and 1001 the per-user
 * endpoint. onCreate runs initData before initView, because initView reads textRed and fromType. A
 * delayed autoRefresh then fires the pull handler, which calls doGetDataFromNet for page 1;
 * scrolling to the end loads later pages, and the two sort headers change the order and reload.
 * The isLoading flag is shared by both loaders, the scroll listener and onClick, and blocks
 * overlapping requests until refreshComplete clears it.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.StatisticsTerminalAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.StatisticalCollectModel;
import com.quadania.tw.signin.SignDetailActivity;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsTerminalActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private EmptyHintView mEmptyLayout;
    private PullRefreshLayout mPullView;
    /**
     * The "load more" footer row; the handler below adds or removes it from the list according to
     * hasMore.
     */
    private View rootView;
    private StatisticsTerminalAdapter mAdapter;
    /**
     * Backing list handed to the adapter; a successful page-1 response clears it and later pages
     * append to it.
     */
    private List<StatisticalCollectModel> mListData = new ArrayList<StatisticalCollectModel>();

    private TextView mInspectSortTv, mPeopleNumberSortTv;

    /**
     * Read from the "type" extra (default 1002); it picks the endpoint, whether the people-count
     * header is shown and which screen an item tap opens.
     */
    private int fromType;
    private int mBehaviorType;
    private XHttpParams mParams;

    // 选中哪一个排序 1巡店次数排序 0人数排序
    private int chooseOrder = 1;
    // 选中哪一个排序后，人数排序
    private int pnOrder = 1;
    // 选中巡店次数排序
    private int tnOrder = 1;
    private int textRed;
    private int textBlack;
    /**
     * Set true when a request starts and reset only in refreshComplete's delayed runnable, so it
     * also blocks sort taps and scroll paging during that delay.
     */
    private Boolean isLoading = false;
    private Drawable drawableRedUp;
    private Drawable drawableRedDown;
    private Drawable drawableGray;
    /**
     * Taken from the response's "hasMore"; it drives both the footer and whether scrolling to the
     * end loads another page.
     */
    private boolean hasMore = false;
    /**
     * One-based page index: incremented before a scroll-triggered load and decremented again on
     * failure or no network, so the next scroll asks for the same page.
     */
    private int mPage = 1;

    private final static int GROUP_FOOT_SHOW = 101;
    private final static int GROUP_FOOT_HIDE = 102;

    /**
     * Footer changes go through messages, so checkMore calls from different callbacks are applied
     * one at a time on the main thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    // Removing before adding keeps the footer in the list at most once, even
                    // though a load can send SHOW twice: once from onFinish and again from
                    // refreshComplete.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_termianl_select);
        initData();
        initView();

        // Posting the refresh 300 ms later runs it after onCreate returns; autoRefresh leads to
        // onRefreshBegin, which loads page 1.
        mPullView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullView.autoRefresh();
            }
        }, 300);
    }

    private void initView() {
        mInspectSortTv = (TextView) findViewById(R.id.inspect_sort_tv);
        mInspectSortTv.setOnClickListener(this);
        // The inspect-count column starts highlighted, matching chooseOrder's initial value of 1.
        mInspectSortTv.setTextColor(textRed);
        mPeopleNumberSortTv = (TextView) findViewById(R.id.people_num_tv);
        // 按组织查询时才显示按人数排序
        if (fromType == 1002) {
            mPeopleNumberSortTv.setVisibility(View.VISIBLE);
            mPeopleNumberSortTv.setOnClickListener(this);
        }

        mPullView = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        mEmptyLayout = (EmptyHintView) findViewById(R.id.empty_hint);
        mListView = (ListView) findViewById(R.id.lv);
        mListView.setOnItemClickListener(this);
        // The footer is 50 dp tall, converted to pixels; it is added now but hidden until
        // checkMore decides whether it belongs.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(layoutParams);
        // Adding the footer before setAdapter keeps this working on platform versions that reject
        // footers added afterwards.
        mListView.addFooterView(rootView);
        mListView.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);

        mAdapter = new StatisticsTerminalAdapter(this, mListData, fromType);
        mListView.setAdapter(mAdapter);

        mPullView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doGetDataFromNet(true);
            }
        });

        // 分页加载
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle state, so the next page is requested only after scrolling
                // stops near the end, more data exists and no request is in flight.
                if (scrollState == 0 && mLastItemVisible && hasMore && !isLoading) {
                    mPage++;
                    doGetDataFromNet(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem
                // 12 and 8 visible, 20 >= 20, so the last data row counts as reached even while
                // the footer is hidden.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    private void initData() {
        textRed = mContext.getResources().getColor(R.color.tw_red);
        textBlack = mContext.getResources().getColor(R.color.tw_black);

        String title = getIntent().getStringExtra("title");
        setTitle(title);
        // Defaults when the extras are absent: type 1002 and behaviorType 4.
        fromType = getIntent().getIntExtra("type", 1002);
        mBehaviorType = getIntent().getIntExtra("behaviorType", 4);
        // Filter parameters from the calling screen; they are merged into every request and
        // forwarded to the detail screens. A non-empty orgId overwrites their "orgId" entry, and
        // it is dropped when no params were passed.
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        String orgId = getIntent().getStringExtra("orgId");
        if (!TextUtils.isEmpty(orgId) && mParams != null) {
            mParams.put("orgId", orgId);
        }
        drawableRedUp = mContext.getResources().getDrawable(R.drawable.red_arrow_up);
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing without them.
        drawableRedUp.setBounds(0, 0, drawableRedUp.getMinimumWidth(),
                drawableRedUp.getMinimumHeight());
        drawableRedDown = mContext.getResources().getDrawable(R.drawable.red_arrow_down);
        drawableRedDown.setBounds(0, 0, drawableRedDown.getMinimumWidth(),
                drawableRedDown.getMinimumHeight());
        drawableGray = mContext.getResources().getDrawable(R.drawable.default_arrow);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions at or past the data size belong to the footer row.
        if (position >= mListData.size()) {
            return;
        }
        StatisticalCollectModel item = mListData.get(position);
        // Rows with a patrol count of zero have nothing to drill into, so taps on them are
        // ignored.
        if (item == null || item.getPatrolNum() == 0) {
            return;
        }
        // The organization view opens TerminalStatisticsActivity with type 1004 and the row's
        // uuid; the user view opens SignDetailActivity with the row's terminal uuid and a title
        // built from the "userName" extra.
        if (fromType == 1002) {
            Intent intent = new Intent(mContext, TerminalStatisticsActivity.class);
            intent.putExtra("type", 1004);
            intent.putExtra("behaviorType", mBehaviorType);
            intent.putExtra("title", item.getName());
            intent.putExtra("terminalId", item.getUuid());
            intent.putExtra("params", mParams);
            startActivity(intent);
        } else if (fromType == 1001) {
            Intent intent = new Intent(mContext, SignDetailActivity.class);
            intent.putExtra("type", 10000);
            intent.putExtra("behaviorType", mBehaviorType);
            intent.putExtra("title", getIntent().getStringExtra("userName")
                    + getString(R.string.terminal_shop_tour_detail));
            intent.putExtra("terminalId", item.getTerminalUuid());
            intent.putExtra("params", mParams);
            startActivity(intent);
        }
    }

    /**
     * 获取网络数据
     */
    private void doGetDataFromNet(boolean isRefrsh) {
        // Any other fromType sends no request.
        if (fromType == 1002) {
            getDataFromNetByOrg(isRefrsh);
        } else if (fromType == 1001) {
            getDataFromNetByUser(isRefrsh);
        }
    }

    public void getDataFromNetByOrg(boolean isRefresh) {
        // Guards against a scroll, sort tap or pull arriving while a request is still pending.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Resetting to page 1 makes onSuccess replace the list instead of appending to it.
        if (isRefresh) {
            mPage = 1;
        }

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList
                    .getFullUrl("/rest/terminalreport/terminal-patrol-cover.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // Both sort keys are removed from the shared mParams before it is copied, so only the
            // key chosen below is sent, and mParams reaches the detail screens without them.
            if (mParams != null) {
                mParams.remove("pn_order");
                mParams.remove("puNumOrder");
                mParams.remove("urlSignature");
                params.setRequestParams(mParams);
            }
            // This endpoint takes "pageNumber", while the user endpoint takes "pageNum".
            params.put("pageNumber", mPage);
            // chooseOrder 1 sends pn_order with tnOrder; otherwise puNumOrder is sent with
            // pnOrder. Either value is 0 (shown with an up arrow) or 1 (down arrow).
            if (chooseOrder == 1) {
                // 巡店次数
                params.put("pn_order", tnOrder);
            } else {
                // 人数
                params.put("puNumOrder", pnOrder);
            }

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000,
                    new XHttpHandler(mContext, false, null, false) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            Log.d("XXX", "doFindTaskBySearch == " + responseBody);
                            JSONObject response = XHttpHelper.checkError(mContext, responseBody,
                                    "获取任务数据失败");
                            if (response != null) {
                                // Page 1 replaces the rows only once checkError has accepted the
                                // response, so a failed refresh keeps the old rows on screen.
                                if (mPage == 1) {
                                    mListData.clear();
                                }
                                // Results are nested under "page" here and under "result" in the
                                // user endpoint; if that object is missing, hasMore keeps its
                                // previous value.
                                JSONObject object = response.optJSONObject("page");
                                if (object != null) {
                                    hasMore = object.optBoolean("hasMore");
                                    JSONArray resultArr = object.optJSONArray("resultList");
                                    Gson gson = new Gson();
                                    if (resultArr != null) {
                                        // The anonymous TypeToken subclass captures the generic
                                        // list type so Gson can build StatisticalCollectModel
                                        // elements.
                                        java.lang.reflect.Type type = new TypeToken<List<StatisticalCollectModel>>() {
                                        }.getType();
                                        List<StatisticalCollectModel> tempList = gson.fromJson(
                                                resultArr.toString(), type);
                                        if (tempList != null) {
                                            mListData.addAll(tempList);
                                        }
                                    }
                                }
                                // The adapter is refreshed with the whole accumulated list, not
                                // just the new page.
                                mAdapter.updateData(mListData);
                            }
                            // Runs after every success, including responses that checkError
                            // rejected, so the empty hint is registered on the first reply.
                            showEmptyView();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // Undoes the increment made by the scroll listener, so the failed page
                            // is requested again.
                            if (mPage > 1) {
                                mPage--;
                            }
                            mPullView.refreshComplete();
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after either outcome; refreshComplete is what
                            // eventually clears isLoading.
                            super.onFinish();
                            refreshComplete();
                            checkMore();
                        }
                    });
        } else {
            // With no network no request is sent, so the page is rolled back and loading ends
            // here.
            if (mPage > 1) {
                mPage--;
            }
            refreshComplete();
        }
    }

    /**
     * Per-user variant of the organization loader. It differs in its endpoint, its "pageNum" key
     * and its "result" response object, and it removes only urlSignature from mParams. Its footer
     * update comes from refreshComplete alone.
     */
    public void getDataFromNetByUser(boolean isRefresh) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (isRefresh) {
            mPage = 1;
        }
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/basedata/sale-detail-all-item.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (mParams != null) {
                mParams.remove("urlSignature");
                params.setRequestParams(mParams);
            }
            params.put("pageNum", mPage);
            if (chooseOrder == 1) {
                // 巡店次数
                params.put("pn_order", tnOrder);
            } else {
                // 人数
                params.put("puNumOrder", pnOrder);
            }

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000,
                    new XHttpHandler(mContext, false, null, false) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            Log.d("XXX", "doFindTaskBySearch == " + responseBody);
                            JSONObject response = XHttpHelper.checkError(mContext, responseBody,
                                    "获取任务数据失败");
                            if (response != null) {
                                if (mPage == 1) {
                                    mListData.clear();
                                }
                                JSONObject object = response.optJSONObject("result");
                                if (object != null) {
                                    hasMore = object.optBoolean("hasMore");
                                    JSONArray resultArr = object.optJSONArray("resultList");
                                    Gson gson = new Gson();
                                    if (resultArr != null) {
                                        java.lang.reflect.Type type = new TypeToken<List<StatisticalCollectModel>>() {
                                        }.getType();
                                        List<StatisticalCollectModel> tempList = gson.fromJson(
                                                resultArr.toString(), type);
                                        if (tempList != null) {
                                            mListData.addAll(tempList);
                                        }
                                    }
                                }
                                // As in the organization loader, the adapter receives the full
                                // accumulated list.
                                mAdapter.updateData(mListData);
                            }
                            showEmptyView();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            if (mPage > 1) {
                                mPage--;
                            }
                            mPullView.refreshComplete();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            refreshComplete();
                        }
                    });
        } else {
            if (mPage > 1) {
                mPage--;
            }
            refreshComplete();
        }
    }

    // 刷新完毕
    private void refreshComplete() {
        // After 300 ms the pull indicator is stopped, isLoading is cleared and the footer updated;
        // until then paging and sort taps stay blocked.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullView.refreshComplete();
                isLoading = false;
                checkMore();
            }
        }, 300);
    }

    // 显示无数据提示
    private void showEmptyView() {
        // The empty view is registered only once; from then on ListView shows or hides it itself
        // according to whether the adapter is empty.
        if (mListView.getEmptyView() == null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyLayout);
        }
    }

    private void checkMore() {
        // The footer is shown while more pages exist and hidden once the last page has arrived.
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while a load is pending or when they come as a rapid double tap.
        if (isLoading || Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.inspect_sort_tv:
                // Switching from the other column starts at 1 (down arrow); tapping the column
                // that is already active toggles between 0 and 1. Example: a first tap on people
                // count sets pnOrder to 1, and a second tap sets it to 0 with an up arrow.
                if (chooseOrder == 0) {
                    tnOrder = 1; // 按巡店次数排序
                } else {
                    tnOrder = (tnOrder == 0) ? 1 : 0;
                }
                chooseOrder = 1;
                if (tnOrder == 0) {
                    mInspectSortTv.setCompoundDrawables(null, null, drawableRedUp, null);
                } else {
                    mInspectSortTv.setCompoundDrawables(null, null, drawableRedDown, null);
                }
                mInspectSortTv.setTextColor(textRed);
                mPeopleNumberSortTv.setTextColor(textBlack);
                mPeopleNumberSortTv.setCompoundDrawables(null, null, drawableGray, null);
                // autoRefresh goes through onRefreshBegin and reloads from page 1 with the new
                // order.
                mPullView.autoRefresh();
                break;
            case R.id.people_num_tv:
                // Mirrors the inspect-count branch: switching columns starts pnOrder at 1, and
                // repeat taps flip it.
                if (chooseOrder == 1) {
                    pnOrder = 1; // 按人数排序
                } else {
                    pnOrder = (pnOrder == 0) ? 1 : 0;
                }
                chooseOrder = 0;
                if (pnOrder == 0) {
                    mPeopleNumberSortTv.setCompoundDrawables(null, null, drawableRedUp, null);
                } else {
                    mPeopleNumberSortTv.setCompoundDrawables(null, null, drawableRedDown, null);
                }
                mPeopleNumberSortTv.setTextColor(textRed);
                mInspectSortTv.setTextColor(textBlack);
                mInspectSortTv.setCompoundDrawables(null, null, drawableGray, null);
                // Resets the other header to black text with the gray arrow, then reloads page 1.
                mPullView.autoRefresh();
                break;
            default:
                break;
        }
    }

}
