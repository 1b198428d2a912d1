/*
 * Shows a paged list of sales-report rows loaded from the server, with pull-to-refresh, load-more
 * on scroll and two sort headers (number and money). onCreate reads the intent's type, title and
 * serialized request params, builds the views, then starts a refresh whose handler calls
 * doGetDataByTypeFromNet(true) for page 1. Scrolling to the end while idle raises mPage and
 * appends the next page. Tapping a sort header changes the sort key or direction and refreshes
 * again. isLoading blocks overlapping requests and is cleared 600 ms after each load, when the
 * load-more footer is also shown or removed by hasMore.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SalesReportCollectItemAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SalesReportCollectModel;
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

public class SalesReportSubCollectActivity extends BaseActionBarActivity implements View.OnClickListener {

    private EmptyHintView mEmptyLayout;
    private ListView mListView;
    private PullRefreshLayout mPullView;

    private SalesReportCollectItemAdapter mAdapter;
    private List<SalesReportCollectModel> mListData;
    private XHttpParams mParams;
    /**
     * Picks the endpoint in doGetDataByTypeFromNet and what a row tap opens; it is 1 when the
     * intent carries no "type" extra.
     */
    private int mType;//跳转类型

    private LinearLayout sort_ll;

    /**
     * Active sort column; only the matching numberOrder or moneyOrder value is sent with a
     * request.
     */
    private int chooseOrder = 1; //0 moneyOrder 1 numberOrder

    private TextView mNumberSortTv;
    private TextView mMoneySortTv;

    private Drawable drawableRedUp;
    private Drawable drawableRedDown;
    private Drawable drawableGray;

    /**
     * Direction of the number column, sent as "numberOrder" while chooseOrder is 1.
     */
    private int numberOrder = 1;    //0 up   1 down
    private int moneyOrder = 1; //0 up   1 down

    private View rootView;
    /**
     * Copied from the response's page.hasMore; it gates load-more in the scroll listener and the
     * footer in checkMore.
     */
    private boolean hasMore = false;
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    private int mPage = 1; //当前页
    /**
     * Set when a request starts and cleared only by the delayed task in refreshComplete, so a new
     * load cannot start until 600 ms after the last one ends.
     */
    private Boolean isLoading = false;

    private int textRed;
    private int textBlack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report_sub_collect);
        // initData must run first, because initView uses mType, the colours and the arrow
        // drawables it loads.
        initData();
        initView();
        // The first load goes through the pull view's autoRefresh 300 ms after creation, which
        // reaches onRefreshBegin and so loads page 1.
        mPullView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullView.autoRefresh();
            }
        }, 300);
    }

    private void initView() {
        sort_ll = (LinearLayout) findViewById(R.id.sort_ll);
        mNumberSortTv = (TextView) findViewById(R.id.inspect_sort_tv);
        mMoneySortTv = (TextView) findViewById(R.id.inspect_terminal_sort_tv);
        mNumberSortTv.setOnClickListener(this);
        mMoneySortTv.setOnClickListener(this);

        mPullView = (PullRefreshLayout) findViewById(R.id.sticky_list);
        mListView = (ListView) findViewById(R.id.listView);
        mEmptyLayout = (EmptyHintView) findViewById(R.id.empty_hint);
        //添加footer
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        // The load-more footer is 50 dp tall; it starts hidden and is later shown or removed
        // through the handler.
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(footerParams);
        mListView.addFooterView(rootView);
        mListView.setFooterDividersEnabled(false);
        rootView.setVisibility(View.GONE);
        // Starting look matches the starting state: number column active (chooseOrder 1) and
        // descending (numberOrder 1).
        mNumberSortTv.setTextColor(textRed);
        mNumberSortTv.setCompoundDrawables(null, null,
                drawableRedDown, null);
        mListData = new ArrayList<>();
        mAdapter = new SalesReportCollectItemAdapter(mContext, mListData, mType);
        mListView.setAdapter(mAdapter);
        mPullView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doGetDataByTypeFromNet(true);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible) {
                    if (hasMore && !isLoading) {
                        // The page is raised before the request; a failed load lowers it again,
                        // so the next scroll asks for the same page.
                        mPage++;
                        doGetDataByTypeFromNet(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible index reaches within one of the end, e.g. first 10, 8
                // visible, 19 total gives 18 >= 18; the count includes the footer while it is
                // attached.
                mLastItemVisible = ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= (totalItemCount - 1)));
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the load-more footer has no model behind it
                SalesReportCollectModel model = position < mListData.size() ? mListData.get(position) : null;
                if (model != null) {
                    Intent intent = null;
                    if (mType == SalesreportConstant.SHOW_USER_DETAIL) {
                        intent = new Intent(SalesReportSubCollectActivity.this, SalesReportOtherDetailActivity.class);
                        intent.putExtra("title", getTitle() + getString(R.string.sales_report_detail));
                    } else if (mType == SalesreportConstant.SHOW_ORG_DETAIL && model.getSaleAmount() > 0 || mType == SalesreportConstant.SHOW_PRO_DETAIL) {
                        //跳转到人员列表
                        intent = new Intent(SalesReportSubCollectActivity.this, SalesReportPersonListActivity.class);
                        intent.putExtra("title", model.getTerminalName());
                    }

                    // terminalId is written into the shared mParams; doGetDataByTypeFromNet strips
                    // it again before its own requests.
                    if (intent != null && mParams != null) {
                        mParams.put("terminalId", model.getTerminalId());
                        intent.putExtra("type", SalesreportConstant.SHOW_TERMINAL_DETAIL);//告诉下级要获取哪类数据
                        intent.putExtra("params", mParams);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 1);
        setTitle(intent.getStringExtra("title"));
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        textRed = mContext.getResources().getColor(R.color.tw_red);
        textBlack = mContext.getResources().getColor(R.color.tw_black);
        drawableRedUp = mContext.getResources().getDrawable(R.drawable.red_arrow_up);
        // setCompoundDrawables draws a drawable only inside its bounds, so each arrow is given its
        // natural size here.
        drawableRedUp.setBounds(0, 0, drawableRedUp.getMinimumWidth(), drawableRedUp.getMinimumHeight());
        drawableRedDown = mContext.getResources().getDrawable(R.drawable.red_arrow_down);
        drawableRedDown.setBounds(0, 0, drawableRedDown.getMinimumWidth(), drawableRedDown.getMinimumHeight());
        drawableGray = mContext.getResources().getDrawable(R.drawable.default_arrow);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());
    }

    /**
     * Runs footer changes on the main thread. Showing removes the footer before re-adding it, so
     * it is never attached twice; hiding detaches it until the next show.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    mListView.removeFooterView(rootView);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Sort taps are ignored while a load is running or when they come as a fast double tap.
        if (isLoading || Utils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.inspect_sort_tv:
                // Switching from the money column resets the number column to descending; tapping
                // the active number column flips its direction, e.g. 1 becomes 0 and the up arrow
                // is shown.
                if (chooseOrder == 0) {
                    numberOrder = 1;
                } else {
                    numberOrder = numberOrder == 0 ? 1 : 0;
                }
                if (numberOrder == 0) {
                    mNumberSortTv.setCompoundDrawables(null, null,
                            drawableRedUp, null);
                } else {
                    mNumberSortTv.setCompoundDrawables(null, null,
                            drawableRedDown, null);
                }
                mNumberSortTv.setTextColor(textRed);
                mMoneySortTv.setTextColor(textBlack);
                // The money arrow turns gray only when that column was the active one.
                if (chooseOrder == 0)
                    mMoneySortTv.setCompoundDrawables(null, null,
                            drawableGray, null);
                chooseOrder = 1;
                // getDataFromNet goes through autoRefresh, so a new sort always reloads from page
                // 1.
                getDataFromNet();
                break;
            case R.id.inspect_terminal_sort_tv:
                if (chooseOrder == 1) {
                    moneyOrder = 1;
                } else {
                    moneyOrder = moneyOrder == 0 ? 1 : 0;
                }
                if (moneyOrder == 0) {
                    mMoneySortTv.setCompoundDrawables(null, null,
                            drawableRedUp, null);
                } else {
                    mMoneySortTv.setCompoundDrawables(null, null,
                            drawableRedDown, null);
                }
                mMoneySortTv.setTextColor(textRed);
                mNumberSortTv.setTextColor(textBlack);
                if (chooseOrder == 1)
                    mNumberSortTv.setCompoundDrawables(null, null,
                            drawableGray, null);
                chooseOrder = 0;
                getDataFromNet();
                break;
        }
    }

    /**
     * Shows the pull indicator and starts a refresh through the same handler a manual pull uses.
     */
    public void getDataFromNet() {
        mPullView.autoRefresh();
    }

    /**
     * Loads one page. A refresh resets mPage to 1, and the list is cleared when that page arrives;
     * otherwise the page the scroll listener has already raised is appended. Each failure path
     * lowers mPage again for load-more.
     */
    public void doGetDataByTypeFromNet(final boolean isRefresh) {
        if(isLoading) {
            // Even when skipped, a refresh must end the pull indicator, or it would keep spinning.
            if (isRefresh) {
                mPullView.refreshComplete();
            }
            return;
        }
        isLoading = true;
        if(isRefresh) {
            mPage = 1;
        }
        // Without a network the raised page is taken back and the loading state is ended at once.
        if (!XHttpHelper.checkHttp(mContext)) {
            if (!isRefresh) {
                mPage--;
            }
            refreshComplete();
            return;
        }
        // Any mType other than the three handled leaves the URL empty.
        String url = "";
        if (mType == SalesreportConstant.SHOW_USER_DETAIL) {
            url = URLList.getFullUrl("/rest/terminalreport/sale/user/terminal.json");
        } else {
            if (mType == SalesreportConstant.SHOW_ORG_DETAIL) {
                url = URLList.getFullUrl("/rest/terminalreport/sale/terminal.json");
            } else if (mType == SalesreportConstant.SHOW_PRO_DETAIL){
                url = URLList.getFullUrl("/rest/terminalreport/sale/terminal.json");
            }
        }

        // Starts from a token-bearing params object filled from the caller's params, then drops
        // terminalId, both sort keys and urlSignature, so only this screen's own sort key is sent.
        XHttpParams params = new XHttpParamsWithToken(mContext);
        if (mParams != null) {
            params.setRequestParams(mParams);

            params.remove("terminalId");
            params.remove("numberOrder");
            params.remove("moneyOrder");
            params.remove("urlSignature");
        }
        if(chooseOrder == 1){
            params.put("numberOrder",numberOrder);
        }else{
            params.put("moneyOrder",moneyOrder);
        }

        params.put("pageNumber", mPage);

        LogUtils.i("发送请求：\n" + url + "?" + params.toString());
        XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false, null, false) {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                Log.d("XXX","responseBody == " + responseBody);
                JSONObject rspJson = XHttpHelper.checkError(mContext, responseBody, "获取数据失败");
                if (rspJson != null) {
                    // Page 1 replaces the list contents; later pages append to it.
                    if(mPage == 1) {
                        mListData.clear();
                    }

                    JSONObject jsonObject = rspJson.optJSONObject("page");
                    if(jsonObject != null) {
                        // optBoolean yields false when "hasMore" is missing, which ends load-more;
                        // a response with no "page" object leaves hasMore as it was.
                        hasMore = jsonObject.optBoolean("hasMore");
                        JSONArray dataJson = jsonObject.optJSONArray("content");
                        Gson gson = new Gson();
                        if (dataJson != null) {
                            Type collectType = new TypeToken<List<SalesReportCollectModel>>() {
                            }.getType();
                            List<SalesReportCollectModel> tmpList = gson.fromJson(dataJson.toString(), collectType);
                            if (tmpList != null) {
                                mListData.addAll(tmpList);
                            }
                        }
                    }
                    mAdapter.updateData(mListData);
                    showEmptyView();
                } else {
                    // checkError returned null, so the page is treated as not loaded and a later
                    // scroll asks for the same page again.
                    if (!isRefresh) {
                        mPage--;
                    }
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, header, responseBody, throwable);
                if (!isRefresh) {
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
    }

    /**
     * Stops the pull indicator and redraws the list. Clearing isLoading and updating the footer
     * wait 600 ms, so a scroll that ends right after a load does not start another.
     */
    private void refreshComplete() {
        mPullView.refreshComplete();
        mAdapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isLoading = false;
                checkMore();
            }
        }, 600);
    }

    private void checkMore() {
        if (hasMore) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    /**
     * Installs the empty-hint view only once; after that ListView itself shows or hides it as the
     * adapter becomes empty or filled.
     */
    private void showEmptyView() {
        if (mListView.getEmptyView() == null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyLayout);
        }
    }
}
