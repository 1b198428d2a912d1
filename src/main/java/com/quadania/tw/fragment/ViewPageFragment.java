/*
 * Shows one paged, pull-to-refresh list of square posts inside a view pager page, and picks the
 * server endpoint from the menu model's url value (INDIVIDUAL, TECHNOLOGY or NEWS). Every fetch
 * goes through toGetTopicData, which first reads a local cache keyed by topic id plus menu id and
 * calls the server only when that read comes back empty. Server results are written to the cache
 * and then read back into the adapter. Pull-down, timed refresh and broadcasts reset the paging
 * fields before fetching, while reaching the list end advances the page and passes the last item's
 * create time as offset.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.adapter.FindCommonAdapter;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.TopicModel;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the list's item click listener, so a tapped post opens the detail screen that
 * matches its theme type.
 */
public class ViewPageFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private View view;

    /**
     * Holds the posts plus one load-more footer, so adapter positions and the view's item counts
     * include that footer while it is attached.
     */
    private ListView lvListView;

    /**
     * Empty-state image; it replaces the whole pull-refresh container when a server page leaves
     * the adapter empty.
     */
    private ImageView llNoDateView;

    /**
     * Container whose height is measured in onResume and then changed by heightReceiver.
     */
    private LinearLayout llMainLayout;

    private PullRefreshLayout prFindInfoListView;

    private TopicModel topicModel;

    private int topicId;

    public String labelNames;

    private String topicName;

    private FindCommonAdapter findAdapter;

    /**
     * Sent as the server's limit parameter on every request.
     */
    private final int pageSize = 10;

    /**
     * Taken from the server page's hasMore flag; while false, reaching the list end drops the
     * footer instead of loading another page.
     */
    private boolean hasMore = true;

    /**
     * Starts at 1, goes up by one per load-more, and goes back to 1 on every refresh path and in
     * toShowNoData.
     */
    private int pageNo = 1;

    /**
     * Create time of the last adapter item after a server page; sent only on load-more and cleared
     * to "" on refresh.
     */
    private String offset = "";

    /**
     * Timestamp the server returns with each page; toAddTopicId parses it into every saved post,
     * and toGetTopicData sends it on a refresh only while it is not "".
     */
    private String lastUpdateTime = "";

    /**
     * Count of rows already in the adapter, used as the start index for cache reads. For example,
     * after two pages of 10 it is 20, so the next cache read starts past the rows on screen.
     */
    private int itemNum = 0;

    /**
     * Menu url value from findMenuModel; it selects both the endpoint and whether initView clears
     * unread counts.
     */
    private String newUrl = "";

    /**
     * Load-more footer; it stays hidden until a server page reports more data.
     */
    private View mComFoot;

    private String companyUuid = "";

    private String companyType = "";

    private String menuId = "";

    /**
     * Set by every refresh path; it makes toGetTopicData clear the cache for this key and makes
     * the result replace the adapter contents instead of adding to them.
     */
    private boolean isPullBottomRefresh = false;

    /**
     * Set by the scroll listener when loading more, so the offset is sent; cleared on refresh and
     * after a server page with content.
     */
    private boolean isPullTopRefresh = false;

    private Timer refreshTimer;

    private TimerTask mTimerTask;

    /**
     * Container height in pixels, measured one second after resume and then changed in 62 dp steps
     * by heightReceiver.
     */
    private int parantHeight = 0;

    // 模型
    private FindMenuModel findMenuModel;

    /**
     * Only forwards to the superclass; arguments are read later in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments are read before the adapter and views are built. The companyUuid from the
        // bundle is overwritten below when a findMenuModel is present.
        LayoutInflater lif = getActivity().getLayoutInflater();
        Bundle bundle = getArguments();
        if (bundle != null) {
            companyUuid = bundle.getString("companyUuid");
            findMenuModel = bundle.getParcelable("findMenuModel");
            topicModel = bundle.getParcelable("topicModel");
        }

        if (findAdapter == null) {
            findAdapter = new FindCommonAdapter(mContext);
        }
        // The view pager is passed as the parent only so layout params are resolved; attachToRoot
        // is false because the fragment framework attaches the returned view itself.
        view = lif.inflate(R.layout.fragement_find_viewpage,
                (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        prFindInfoListView = view.findViewById(R.id.prFindInfoListView);
        lvListView = (ListView)view.findViewById(R.id.listView);
        mComFoot = lif.inflate(R.layout.list_load_more, null);
        llNoDateView = (ImageView)view.findViewById(R.id.no_share_view);
        if (findMenuModel != null) {
            // NEWS menus get their own empty-state image; every other menu keeps the layout
            // default.
            if (!TextUtils.isEmpty(findMenuModel.getUrl()) && "NEWS".equals(findMenuModel.getUrl())) {
                llNoDateView.setImageResource(R.drawable.no_news_img);
            }
        }
        llMainLayout = view.findViewById(R.id.llMainLayout);

        // Gives the footer a fixed 50 dp height before it is added. It is added before setAdapter,
        // so the list wraps the adapter and footer positions return no item in onItemClick.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        mComFoot.setLayoutParams(lp);
        lvListView.addFooterView(mComFoot);
        lvListView.setFooterDividersEnabled(false);
        mComFoot.setVisibility(View.GONE);
        lvListView.setAdapter(findAdapter);

        // Menu values take priority over the bundle values because they are assigned last.
        if (findMenuModel != null) {
            companyUuid = findMenuModel.getCompanyId();
            menuId = findMenuModel.getMenuId();
            newUrl = findMenuModel.getUrl();
            companyType = findMenuModel.getCompanyType();
        }
        // 注册刷新广播
        registerAppReceiver(findReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND));
        registerAppReceiver(heightReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_HEIGHT_SQUARE));

        // A menu with a red point (value 1) gets a single refresh 300 ms after view creation.
        // Every other menu gets a repeating timer instead, with FindConstant.USE_TIME as both the
        // delay and the period.
        if (findMenuModel != null && findMenuModel.getMenuExistRedPoint() == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            }, 300);
        } else {
            // Cancels any earlier timer, so a recreated view never leaves two timers firing.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the refresh is posted to
                    // the UI thread, because it touches views and the adapter.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoRefresh();
                        }
                    });
                }
            };
            refreshTimer.schedule(mTimerTask, FindConstant.USE_TIME.longValue(), FindConstant.USE_TIME.longValue());
        }
        return view;
    }

    /**
     * On Android 13 (TIRAMISU) and above, the receiver is registered as not exported, so it only
     * gets broadcasts from inside the app. Older versions use the plain two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measures after a one-second delay so layout has finished. heightReceiver then adjusts
        // from this value, not from the layout params.
        llMainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                parantHeight = llMainLayout.getBottom() - llMainLayout.getTop();
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initData fills topicId and topicName before initView starts the first
        // fetch, whose cache key and request use them. initAction attaches the listeners before
        // any data arrives.
        super.onActivityCreated(savedInstanceState);

        initData();
        initAction();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a topicModel, topicId stays 0 and the names stay null, so the cache key becomes
        // "0" plus menuId.
        if (topicModel != null) {
            topicId = topicModel.getId();
            topicName = topicModel.getName();
            labelNames = topicModel.getLabelNames();
        }
    }

    /**
     * 初始化事件
     */
    private void initAction() {
        // 加载更多
        lvListView.setOnItemClickListener(this);
        lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll event and checked only when scrolling stops, so a fling that
            // passes the end without stopping there loads nothing.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once the list is idle at its end. When the server
                // reported no more data, the footer is removed instead.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.mLastItemVisible) {
                    if (hasMore) {
                        isPullTopRefresh = true;
                        isPullBottomRefresh = false;
                        pageNo++;
                        toGetTopicData();
                    } else {
                        lvListView.removeFooterView(mComFoot);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as the end when the last visible row is at or past the second-to-last
                // item, which leaves room for the footer. Example: first 5, visible 6, total 12
                // gives 11 >= 11, so true.
                this.mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        // 下拉刷新
        prFindInfoListView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down restarts paging from page 1 with no offset and no timestamp, so the
                // whole list is rebuilt.
                lastUpdateTime = "";
                isPullBottomRefresh = true;
                isPullTopRefresh = false;
                offset = "";
                pageNo = 1;
                itemNum = 0;
                toGetTopicData();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 未读消息减数
        if ("INDIVIDUAL".equals(newUrl) || "TECHNOLOGY".equals(newUrl) || "NEWS".equals(newUrl)) {
            // 将消息记录刷新到本地
            SquareRemindDBHelper squareRemindDBHelper = SquareRemindDBHelper.getInstance();
            // Opens and closes the shared database around the reset. fact is the value
            // resetSquareNew returns for menuId, and a value above zero also syncs menu status
            // through HttpDataHelper.
            squareRemindDBHelper.openDatabase();
            int fact = squareRemindDBHelper.resetSquareNew(menuId);
            squareRemindDBHelper.closeDatabase();
            if (fact > 0) {
                // 设置标记
                HttpDataHelper.httpSyncMenuStatus(mContext, true, menuId, 1, 1);
            }
            // Sent on every initView for these three menu types, even when nothing was reset, so
            // other screens get menuId either way.
            Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE);
            intent.putExtra("menuId", menuId);
            mContext.sendBroadcast(intent);
        }
        // 获取上次时间戳
        toGetTopicData();
    }

    /**
     * 无数据时重置分页状态并显示空页面
     */
    private void toShowNoData() {
        // 为空
        lastUpdateTime = "";
        offset = "";
        pageNo = 1;
        itemNum = 0;
        prFindInfoListView.setVisibility(View.GONE);
        llNoDateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the calls sit in a try
        // block. Nulling each field keeps a second onDestroy from unregistering again.
        try {
            if (findReceiver != null) {
                mContext.unregisterReceiver(findReceiver);
                findReceiver = null;
            }
            if (heightReceiver != null) {
                mContext.unregisterReceiver(heightReceiver);
                heightReceiver = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新
     */
    private void autoRefresh() {
        // Same reset as a pull-down, but isPullTopRefresh is left unchanged. Called from the view
        // creation delay and from each timer tick.
        lastUpdateTime = "";
        offset = "";
        pageNo = 1;
        itemNum = 0;
        isPullBottomRefresh = true;
        toGetTopicData();
    }

    /**
     * 先读本地缓存，缓存为空时再请求服务器
     */
    private void toGetTopicData() {
        // url stays "" when newUrl matches none of the three menu types, but the common parameters
        // below are still added.
        String url = "";

        XHttpParams params = new XHttpParamsWithToken(mContext);

        // 下拉刷新时将时间戳传入
        if (isPullBottomRefresh && !"".equals(lastUpdateTime)) {
            // 取出最新时间戳
            lastUpdateTime = String.valueOf(SquareDealDBHelper.getLastUpdateTime(String.valueOf(topicId) + menuId));
            params.put("lastUpdateTime", lastUpdateTime);
        }
        // 上拉加载更多时将offset值为参数、拉刷新传入lastUpdateTime
        if (isPullTopRefresh) {
            // 上拉刷新
            if (!"".equals(offset)) {
                params.put("offset", offset);
            }
        }

        // 个人
        if ("INDIVIDUAL".equals(newUrl)) {
            // INDIVIDUAL sends the user id, TECHNOLOGY sends the company id and type, and NEWS
            // sends all three plus type NEWS.
            url = URLList.getFullUrl("/rest/square/topic-square-list-offset.json");
            params.put("userId", mLoginModel.getId());
        } else if ("TECHNOLOGY".equals(newUrl)) {
            // 科技
            url = URLList.getFullUrl("/rest/square/list-technology-offset.json");
            params.put("companyId", companyUuid);
            params.put("companyType", companyType);
        } else if ("NEWS".equals(newUrl)) {
            url = URLList.getFullUrl("/rest/square/list-news-offset.json");
            params.put("userId", mLoginModel.getId());
            params.put("companyId", companyUuid);
            params.put("type", "NEWS");
            params.put("companyType", companyType);
        }
        params.put("order", "create");
        params.put("pageNo", pageNo);
        params.put("topicId", topicId);
        params.put("limit", pageSize);
        params.put("menuId", menuId);

        // A refresh drops the cached rows for this key first, so the cache read below finds
        // nothing and the request goes to the server.
        if (isPullBottomRefresh) {
            SquareDealDBHelper.deleteTopicModels(String.valueOf(topicId) + menuId);
        }

        // Reads cached rows starting at itemNum. On load-more, rows not yet shown come straight
        // from the cache, and the server is asked only when the cache has none left.
        List<SquareDetailModle> mSquareModels = SquareDealDBHelper.getCreateTimeTopicModels(itemNum, String.valueOf(topicId) + menuId);
        if (mSquareModels == null || mSquareModels.size() == 0) {
            toRequestMyData(url, params);
        } else {
            toGenData(mSquareModels);
        }
    }

    /**
     * Shows rows that came from the cache. findAdapter is created in onCreateView, so the null
     * checks here only guard later calls.
     */
    private void toGenData(List<SquareDetailModle> mSquareModels) {
        if (isPullBottomRefresh) {
            // 刷新数据
            findAdapter.removeAllItems();
            findAdapter.addItems(mSquareModels);
            findAdapter.notifyDataSetChanged();
        }
        if (findAdapter != null) {
            findAdapter.addItems(mSquareModels);
            findAdapter.notifyDataSetChanged();
        }

        if (findAdapter != null && findAdapter.getItems() != null && findAdapter.getItems().size() > 0) {
            // itemNum is recounted from the adapter, so the next cache read starts after
            // everything now shown.
            itemNum = findAdapter.getItems().size();
        } else {
            itemNum = 0;
        }
        // Ends the pull-down indicator, since no network callback will do it on the cache path.
        prFindInfoListView.refreshComplete();
    }

    /**
     * 请求自己数据
     */
    private void toRequestMyData(final String url, XHttpParams params) {
        // With no connection, no request is made and the error page logic runs straight away.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onFinish() {
                    // onFinish runs after success and after failure, so the refresh indicator
                    // always stops.
                    super.onFinish();
                    prFindInfoListView.refreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    if (json != null) {
                        // Saved before the posts are parsed because toAddTopicId stamps this value
                        // into every post.
                        lastUpdateTime = json.optString("lastUpdateTime");
                        JSONObject pageObj = json.optJSONObject("page");
                        if (pageObj != null) {
                            hasMore = pageObj.optBoolean("hasMore");
                            if (hasMore) {
                                mComFoot.setVisibility(View.VISIBLE);
                                // 不同手机不同效果，加入下面一行可以解决
                                lvListView.removeFooterView(mComFoot);
                                lvListView.addFooterView(mComFoot);
                            } else {
                                // 不同手机不同效果，加入下面一行可以解决
                                lvListView.removeFooterView(mComFoot);
                            }
                            // When the page has no content array, the adapter and both refresh
                            // flags are left as they were.
                            JSONArray taskJson = pageObj.optJSONArray("content");
                            if (taskJson != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<SquareDetailModle>>() {
                                }.getType();
                                List<SquareDetailModle> squareDetailModles = gson
                                        .fromJson(taskJson.toString(), listType);
                                if (squareDetailModles != null) {
                                    // The adapter is cleared before anything new is added, so a
                                    // refresh replaces the list instead of adding to it.
                                    if (isPullBottomRefresh) {
                                        findAdapter.removeAllItems();
                                    }
                                    // New posts are tagged and saved, then read back from the
                                    // cache starting at itemNum. The adapter therefore shows the
                                    // cache's order and fields, not the raw response.
                                    SquareDealDBHelper.insertSquareListDB(toAddTopicId(squareDetailModles));
                                    List<SquareDetailModle> tempModels = SquareDealDBHelper.getCreateTimeTopicModels(itemNum, String.valueOf(topicId) + menuId);
                                    if (tempModels != null) {
                                        findAdapter.addItems(tempModels);
                                        findAdapter.notifyDataSetChanged();
                                    }
                                }

                                if (findAdapter.getItems() != null && findAdapter.getItems().size() > 0) {
                                    itemNum = findAdapter.getItems().size();
                                    // The next load-more offset is the create time of the last row
                                    // in the adapter, so the server continues after it.
                                    offset = String.valueOf(((SquareDetailModle) findAdapter.getItems().get(itemNum - 1)).getCreateDatetime());
                                    prFindInfoListView.setVisibility(View.VISIBLE);
                                    llNoDateView.setVisibility(View.GONE);
                                } else {
                                    // An empty adapter after a server page hides the list and
                                    // shows the empty image.
                                    toShowNoData();
                                }
                                // 刷新结束
                                isPullBottomRefresh = false;
                                isPullTopRefresh = false;
                            }
                            // 隐藏网络错误页
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((FindDetailActivity) getActivity()).hideNetErrorPage();
                            }
                        }
                    } else {
                        // 设置网络异常余context相同
                        showNoNetErrorView();
                    }
                }

                // Both network failure and an error body (checkError returning null) end in
                // showNoNetErrorView.
                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
                    super.onFailure(statusCode, header, responseBody, error);
                    // 设置网络异常与context相同
                    showNoNetErrorView();
                }
            });
        } else {
            // 设置网络异常与context相同
            showNoNetErrorView();
        }
    }

    /**
     * Changes the given models in place and returns the same list. Each one gets the composite
     * cache key as its topic id, plus the company id, topic name and server timestamp.
     */
    private List<SquareDetailModle> toAddTopicId(List<SquareDetailModle> detailModles) {
        int size = detailModles.size();
        for (int i = 0; i < size; i++) {
            detailModles.get(i).setTopicId(String.valueOf(topicId) + menuId);
            detailModles.get(i).setCompanyId(companyUuid);
            detailModles.get(i).setTopicName(topicName);
            // Long.parseLong throws NumberFormatException when lastUpdateTime is empty or not a
            // number.
            detailModles.get(i).setNewLastUpdateTime(Long.parseLong(lastUpdateTime));
        }
        return detailModles;
    }

    /**
     * Shows the full-page error only when the adapter has no models, so a failed refresh keeps the
     * posts already on screen.
     */
    private void showNoNetErrorView() {
        // 控制在首页加载不成功情况下不会出现多余的弹框
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (findAdapter == null || findAdapter.getModles() == null || findAdapter.getModles().isEmpty()) {
                ((FindDetailActivity) getActivity()).showNetErrorPage(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry runs toGetTopicData with whatever paging fields and flags are
                        // current.
                        toGetTopicData();
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Utils.isFastDoubleClick filters quick repeat taps, so one tap opens one screen.
        if (!Utils.isFastDoubleClick()) {
            // Taken from the list's own adapter, which includes the footer; the footer position
            // yields null and returns early.
            SquareDetailModle detailModle = (SquareDetailModle)parent.getAdapter().getItem(position);
            if (detailModle == null) {
                return;
            }
            Intent intent = new Intent();
            // ACTIVITY opens SquareDetailActivity and SURVEY opens VoteDisplayDetailActivity.
            // ARTICLE, ANNOUNMNT, null and any other type open SquareDetailArticleActivity.
            if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {
                // 活动
                intent.setClass(mContext, SquareDetailActivity.class);
            } else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {
                // 文章
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            } else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
                // 公告
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            } else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {
                // 投票
                intent.setClass(mContext, VoteDisplayDetailActivity.class);
            } else {
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            }
            intent.putExtra("type", detailModle.getThemeType());
            intent.putExtra("companyId", companyUuid);
            intent.putExtra("topicName", topicName);
            intent.putExtra("model", detailModle);
            intent.putExtra("menuId", menuId);
            mContext.startActivity(intent);
        }
    }

    /**
     * 刷新重新赋值的UI
     */
    BroadcastReceiver heightReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isShow true takes 62 dp off the container height; false adds 62 dp back. The result
            // is applied to the layout params, and a relayout is requested.
            boolean isShow = intent.getBooleanExtra("isShow", false);
            if (isShow) {
                parantHeight = parantHeight - PxUtils.dip2px(mContext, 62);
            } else {
                parantHeight = parantHeight + PxUtils.dip2px(mContext, 62);
            }
            llMainLayout.getLayoutParams().height = parantHeight;
            llMainLayout.requestLayout();
        }
    };

    /**
     * 刷新
     */
    BroadcastReceiver findReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The do extra decides what happens. send plus topicName reloads from page 1, praise
            // plus topicName replaces the matching row by id, and any other flag containing
            // topicName only saves the model. A topicId of -1 accepts any flag.
            if (intent != null) {
                String flag = "";
                if (intent.hasExtra("do")) {
                    flag = intent.getStringExtra("do");
                }

                if ((flag != null && topicName != null && flag.contains(topicName)) || topicId == -1) {
                    if (flag.equals("send" + topicName) || (flag.contains("send") && topicId == -1)) {
                        // 刷新头部数据
                        pageNo = 1;
                        offset = "";
                        itemNum = 0;
                        isPullBottomRefresh = true;
                        isPullTopRefresh = false;
                        lastUpdateTime = "";
                        toGetTopicData();
                    } else {
                        // 改版赞/点赞数据库传值结构体更改
                        final SquareDetailModle detailModle = intent.getParcelableExtra("model");
                        List<SquareDetailModle> createListModels = findAdapter.getItems();

                        // The first row with the same id is replaced by the received model, and
                        // the list is redrawn. The model is saved to the database whether or not a
                        // row matched.
                        if (flag.equals("praise" + topicName) && createListModels != null) {
                            for (SquareDetailModle squareDetailModle : createListModels) {
                                if (squareDetailModle != null && squareDetailModle.getId() != null && squareDetailModle.getId().equals(detailModle.getId())) {
                                    int index = createListModels.indexOf(squareDetailModle);
                                    createListModels.set(index, detailModle);
                                    findAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        // 更新到数据库
                        SquareDealDBHelper.insertSquareModel(detailModle);
                    }
                }
            }
        }
    };
}
