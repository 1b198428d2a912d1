/*
 * Shows a paged list of per-person terminal patrol or visit counts, loaded from one of two report
 * endpoints chosen by the behavior type from the launching intent. A pull on the list, or the
 * automatic refresh right after creation, loads page 1, and scrolling to the end while the server
 * reports more rows loads the next page. The page number, the more-rows flag and the loading flag
 * are shared between the pull handler, the scroll listener and the response callbacks. The loading
 * flag keeps at most one request running. Tapping a row with a non-zero patrol count opens a
 * detail screen with its own copy of the request parameters.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.StatisticalCollectItemAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.StatisticalCollectModel;
import com.quadania.tw.signin.SignDetailActivity;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TerminalStatisticsActivity extends BaseActionBarActivity {
    private PullRefreshLayout mPullView;
    private List<StatisticalCollectModel> mListData;
    private StatisticalCollectItemAdapter mAdapter;
    private ListView mListView;
    private View rootView;
    /**
     * Page 1 means the next successful response replaces the rows instead of adding to them.
     */
    private int mPage = 1;
    /**
     * Taken from the page object of the last successful response. It stays false until then, so no
     * load-more happens before the first page arrives.
     */
    private boolean hasMore;
    private View mEmptyLayout;
    /**
     * Set when a request starts and cleared in refreshComplete. Both the pull handler and the
     * scroll listener check it.
     */
    private Boolean isLoading = false;
    private int mType;
    private int mBehaviorType;
    private String startDate;
    private String endDate;
    /**
     * When present, this object is the parameter store for every list request, and pageNumber is
     * written into it each time.
     */
    private XHttpParams mParams;
    private String terminalId;

    /**
     * Message codes for the handler below, which shows or removes the load-more footer.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_statistics_layout);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle(getIntent().getStringExtra("title"));
        }

        // Defaults are 1003 and 4. Behavior type 4 selects the patrol endpoint and any other value
        // the visit endpoint. Type 1006 changes the detail title, and both values go to the
        // adapter.
        mType = getIntent().getIntExtra("type", 1003);
        mBehaviorType = getIntent().getIntExtra("behaviorType", 4);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        terminalId = getIntent().getStringExtra("terminalId");
        // The terminal id is written into mParams once here, so every request built from mParams
        // carries it. Without mParams it is added per request instead.
        if (!TextUtils.isEmpty(terminalId) && mParams != null) {
            mParams.put("terminalId", terminalId);
        }
        initView();
        // The first load is started as a refresh about 300 ms later instead of being called
        // directly.
        mPullView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullView.autoRefresh();
            }
        }, 300);
    }

    private void initView() {
        mPullView = (PullRefreshLayout) findViewById(R.id.pullToRefresh);
        mPullView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only while the list itself can be pulled down, that is, while
                // it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull restarts from the first page unless a request is already running. The old
                // rows are replaced only when that request succeeds.
                if (!isLoading) {
                    mPage = 1;
                    doGetDataFromNet();
                }
            }
        });
        mEmptyLayout = findViewById(R.id.empty_hint);

        mListView = (ListView) findViewById(R.id.list);
        // The load-more footer is 50 dp high and is added before setAdapter, then hidden. Later
        // the handler removes it or adds it again.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(lp);
        mListView.addFooterView(rootView);
        mListView.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);

        mListData = new ArrayList<>();
        // The adapter is given the same list object that the response callback clears and fills.
        mAdapter = new StatisticalCollectItemAdapter(mContext, mListData, mType, mBehaviorType);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the load-more footer has no entry in the list
                if (position >= mListData.size()) {
                    return;
                }
                StatisticalCollectModel model = mListData.get(position);
                // Rows with a patrol count of 0 do not react to a tap.
                if (model != null && model.getPatrolNum() != 0) {
                    Intent intent2 = new Intent(mContext, SignDetailActivity.class);
                    intent2.putExtra("type", 10000);
                    if (mType == 1006) {
                        intent2.putExtra("title", model.getUserName() + getString(R.string.visit_detail));
                    } else {
                        intent2.putExtra("title", model.getUserName() + getString(R.string.terminal_shop_tour_detail));
                    }
                    // The detail screen gets its own parameter object with the token, filled from
                    // the passed-in params when there are any. They are copied key by key, because
                    // setRequestParams would share mParams' request store with it.
                    XHttpParams detailParams = new XHttpParamsWithToken(mContext);
                    if (mParams != null) {
                        for (Map.Entry<String, Object> entry : mParams.getRequestMap().entrySet()) {
                            if (entry.getValue() != null) {
                                detailParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                    // The keys put here go only to the detail screen, not to later list requests.
                    detailParams.put("behaviorType", mBehaviorType);
                    detailParams.put("otherUserId", model.getUserId());
                    if (!TextUtils.isEmpty(model.getCenterOrgId())) {
                        detailParams.put("orgId", model.getCenterOrgId());
                    }

                    if (!TextUtils.isEmpty(model.getTerminalUuid())) {
                        detailParams.put("terminalId", model.getTerminalUuid());
                    }

                    if (!TextUtils.isEmpty(startDate)) {
                        detailParams.put("startDate", startDate);
                    }
                    intent2.putExtra("params", detailParams);

                    startActivity(intent2);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll event, and read when scrolling stops to decide whether to
            // load the next page.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    if (mLastItemVisible && hasMore && !isLoading) {
                        // The page number is raised before the request. If that request fails, the
                        // number is lowered again, and the next scroll asks for the same page.
                        mPage++;
                        doGetDataFromNet();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total includes the footer while it is attached. For example, 20 rows plus
                // the footer give 21 items, and with first 12 and 8 visible, 12+8 = 20 >= 20 marks
                // the end as reached even if the footer is not yet shown.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
                    mLastItemVisible = true;
                } else {
                    mLastItemVisible = false;
                }
            }
        });
    }

    /**
     * 请求列表数据
     */
    public void doGetDataFromNet() {
        // A second call while a request is running does nothing. It does not queue.
        if (!isLoading) {
            isLoading = true;
            if (XHttpHelper.checkHttp(mContext)) {
                // 请求类型
                String url;
                // Behavior type 4 uses the patrol-count endpoint, and any other value the
                // visit-count endpoint.
                if (mBehaviorType == 4) {
                    url = URLList
                            .getFullUrl("/rest/terminalreport/personnel-terminal-patrol-num.json");
                } else {
                    url = URLList
                            .getFullUrl("/rest/terminalreport/personnel-terminal-visit-num.json");
                }

                // 请求参数
                XHttpParams params = new XHttpParamsWithToken(mContext);
                // With mParams, only pageNumber is set here. The company, dates and terminal come
                // from whatever the caller put into mParams.
                if (mParams != null) {
                    mParams.put("pageNumber", mPage);
                    params.setRequestParams(mParams);
                } else {
                    // The company id from FindConstant takes priority, and the logged-in user's
                    // company is the fallback. If neither is available, no comUuid is sent.
                    if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                        params.put("comUuid",
                                FindConstant.FIND_MENU_COMPANY_ID);
                    } else if (mLoginModel != null) {
                        params.put("comUuid", mLoginModel.getCompanyId());
                    }

                    if (!TextUtils.isEmpty(terminalId)) {
                        params.put("terminalId", terminalId);
                    }
                    if (!TextUtils.isEmpty(startDate)) {
                        params.put("startDate", startDate);
                    }
                    if (!TextUtils.isEmpty(endDate)) {
                        params.put("endDate", endDate);
                    }
                    params.put("pageNumber", mPage);
                }

                LogUtils.i("发送请求：\n" + url + "?" + params.toString());

                // The request uses a 60-second timeout.
                XHttpClient.post(url, params, true, true, 60 * 1000,
                        new XHttpHandler(mContext, false,
                                getString(R.string.loading), false) {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] header, String responseBody) {
                                Log.d("XXX", "doFindTaskBySearch == "
                                        + responseBody);
                                // checkError returns null when the response reports an error, and
                                // then the else branch lowers a raised page number.
                                JSONObject data = XHttpHelper.checkError(mContext,
                                        responseBody, "获取任务数据失败");
                                if (data != null) {
                                    // The old rows are cleared only at this point, so a failed
                                    // refresh leaves the previous list on screen.
                                    if (mPage == 1) {
                                        mListData.clear();
                                    }
                                    // If the response has no page object, the rows and hasMore
                                    // keep their earlier values, but the list was already cleared
                                    // for page 1.
                                    JSONObject jpage = data.optJSONObject("page");
                                    if (null != jpage) {
                                        hasMore = jpage.optBoolean("hasMore");
                                        JSONArray resultArray = jpage
                                                .optJSONArray("resultList");
                                        Gson gson = new Gson();
                                        // A page without a result array still updates hasMore and
                                        // the adapter.
                                        if (resultArray != null) {
                                            Type types = new TypeToken<List<StatisticalCollectModel>>() {
                                            }.getType();
                                            List<StatisticalCollectModel> results = gson
                                                    .fromJson(
                                                            resultArray.toString(),
                                                            types);
                                            if (results != null) {
                                                mListData.addAll(results);
                                            }
                                        }

                                        mAdapter.updateData(mListData);
                                        // The empty view is attached only after the first
                                        // successful page. This keeps the empty hint hidden before
                                        // any data has arrived.
                                        if (mListView.getEmptyView() == null) {
                                            mEmptyLayout.setVisibility(View.VISIBLE);
                                            mListView.setEmptyView(mEmptyLayout);
                                        }
                                    }
                                } else if (mPage > 1) {
                                    // Lowered so that the next scroll asks for the same page
                                    // again.
                                    mPage--;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] header, String responseBody, Throwable t) {
                                super.onFailure(statusCode, header,
                                        responseBody, t);
                                // Only pages above 1 are lowered, so a failed refresh keeps the
                                // counter at 1.
                                if (mPage > 1) {
                                    mPage--;
                                }
                            }

                            @Override
                            public void onFinish() {
                                // This runs after the request ends, so the loading flag is
                                // released here and the footer follows the latest hasMore.
                                super.onFinish();
                                refreshComplete();
                                checkMore();
                            }
                        });

            } else {
                // Without a network no request is made, so the refresh spinner is closed here and
                // the flag is released. A raised page number is lowered again.
                if (mPage > 1) {
                    mPage--;
                }
                refreshComplete();
            }
        }
    }

    /**
     * The spinner is closed 300 ms later, but the loading flag is cleared at once, so a new
     * request can start before the spinner is gone.
     */
    private void refreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullView.refreshComplete();
            }
        }, 300);
        isLoading = false;
    }

    /**
     * 是否显示更多
     */
    private void checkMore() {
        // The footer change goes through the handler as a message, not as a direct view call.
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    /**
     * Created together with the activity, so its messages are handled on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    // Removing before adding keeps at most one copy of the footer. It also puts
                    // the footer back after an earlier hide removed it.
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;

                case GROUP_FOOT_HIDE:
                    // Hiding detaches the footer instead of changing its visibility, so it no
                    // longer counts in the scroll listener's item total.
                    mListView.removeFooterView(rootView);
                    break;
            }
        }
    };
}
