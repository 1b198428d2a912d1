/*
 * Shows a pull-to-refresh list of one subordinate's work summaries, with the "type" extra choosing
 * day, week or month, and pages further entries in as the user scrolls to the end. A pull refresh
 * requests the first 20 entries; scrolling near the bottom requests 20 more using the last entry's
 * createTime as the offset. doHttpListDatas shares isLoading, hasMore and mRefreshSeq with the
 * scroll listener to avoid overlapping load-more calls and to drop stale pages after a refresh.
 * Tapping an entry opens WorkSummaryDetailActivity with its uuid.
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.util.CalendarUtils;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.MineSummaryListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.MineSummaryModel;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemberSummaryListActivity extends BaseActionBarActivity {

    private PullRefreshLayout mPullRefreshLayout;

    private ListView mListView;
    private View mFoot;

    /**
     * True between onStart and onFinish of a request; the scroll listener skips load-more while it
     * is set.
     */
    private boolean isLoading;
    /**
     * Taken from the last response's page.hasMore; it also decides whether the loading footer is
     * shown.
     */
    private boolean hasMore;

    private String mType;
    private String mMemberId;
    private String mMemberName;
    private List<MineSummaryModel> mDatas;
    private MineSummaryListAdapter mAdapter;
    /**
     * Counts refreshes; a load-more response whose captured value differs from this was requested
     * before a newer refresh and is discarded.
     */
    private int mRefreshSeq;

    private final static int FOOT_SHOW = 101;
    private final static int FOOT_HIDE = 102;

    /**
     * Footer changes go through this handler; FOOT_SHOW removes before adding so the footer is
     * never attached twice.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case FOOT_SHOW:
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mListView.removeFooterView(mFoot);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_summary_list);
        initView();

        initData();
    }

    private void initData() {
        mType = getIntent().getStringExtra("type");
        mMemberId = getIntent().getStringExtra("memberId");

        mMemberName = getIntent().getStringExtra("memberName");
        if(!TextUtils.isEmpty(mMemberName)){
            // The title defaults to the day format and is replaced for week or month types; with
            // no member name the action bar title is left as it is.
            String title = String.format(mContext.getString(R.string.summary_member_list_title_day_format), mMemberName);
            if("WORK_SUMMARY_WEEK".equals(mType)){
                title = String.format(mContext.getString(R.string.summary_member_list_title_week_format), mMemberName);
            }else if("WORK_SUMMARY_MONTH".equals(mType)){
                title = String.format(mContext.getString(R.string.summary_member_list_title_month_format), mMemberName);
            }
            getSupportActionBar().setTitle(title);
        }

        mDatas = new ArrayList<>();
        mAdapter = new MineSummaryListAdapter(mContext, mType, mDatas);
        // The footer is added before setAdapter and removed right after, so the list wraps the
        // adapter in one that supports footers and later addFooterView calls work on older
        // platform versions.
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);

        mAdapter.setOnContentClickListener(new MineSummaryListAdapter.OnContentClickListener() {
            @Override
            public void onClick(int position) {
                // position is used to index mDatas, so the adapter's rows must stay in the same
                // order as mDatas.
                MineSummaryModel model = mDatas.get(position);

                Intent intent = new Intent(mContext,
                        WorkSummaryDetailActivity.class);
                intent.putExtra("id", model.getUuid());
                intent.putExtra("type", mType);
                intent.putExtra("isSameOne", false);
                startActivity(intent);
            }
        });

        // Triggers onRefreshBegin, which loads the first page.
        mPullRefreshLayout.autoRefresh();
    }

    private void initView() {

        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullToRefreshView);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setEmptyView(findViewById(R.id.empty_hint));

        mPullRefreshLayout.disableWhenHorizontalMove(true);
        mPullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks from offset 0, which leaves offset out of the request, for
                // 20 entries.
                doHttpListDatas(true, 0L, 20);
            }
        });

        mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50.0F));
        mFoot.setLayoutParams(lp);

        mListView.setOnItemClickListener(null);
        mListView.setSelector(R.drawable.tw_null);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Load-more fires only when scrolling stops near the end, the server reported
                    // more data and no request is running; the next page starts after the last
                    // entry's createTime.
                    if (mLastItemVisible) {
                        if (hasMore && !isLoading) {
                            //加载更多
                            MineSummaryModel model = mDatas.get(mDatas.size() - 1);
                            doHttpListDatas(false, model.getCreateTime(), 20);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end means the last visible index reaches totalItemCount - 1; e.g. with
                // 21 rows, first visible 12 and 8 visible, 12 + 8 = 20 >= 20, so it counts as
                // visible.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
                    mLastItemVisible = true;
                } else {
                    mLastItemVisible = false;
                }
            }
        });
    }


    /**
     * 获取数据
     *
     * @param refresh
     * @param offset
     * @param limit
     */
    private void doHttpListDatas(final boolean refresh, final long offset, final int limit) {
        // When the network check fails, nothing is sent, so a pull-to-refresh that is already
        // running is completed right away.
        if (refresh) {
            // Each refresh bumps the sequence, and seq captures the value this request belongs to.
            mRefreshSeq++;
        }
        final int seq = mRefreshSeq;
        if (XHttpHelper.checkHttp(mContext)) {

            final String url = URLList.getFullUrl("/rest/work-summary/subordinate-report-list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // mType is converted by CalendarUtils.getTypeValue before sending; offset is only sent
            // for load-more, since 0 means the first page.
            params.put("type", CalendarUtils.getTypeValue(mType));
            if (offset != 0) {
                params.put("offset", offset);
            }
            params.put("subordinateId", mMemberId);
            params.put("limit", limit);
            XHttpClient.get(url, params, new XHttpHandler(mContext) {

                @Override
                public void onStart() {
                    isLoading = true;
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // Cleared on every finish, success or failure, so load-more can run again.
                    isLoading = false;
                    if (refresh) {
                        mPullRefreshLayout.refreshComplete();
                    }
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // Stale load-more pages are dropped, while refresh responses are always
                    // applied.
                    if (!refresh && seq != mRefreshSeq) {
                        return;
                    }

                    // When checkError yields null, the list, hasMore and the footer are all left
                    // unchanged.
                    JSONObject obj = XHttpHelper.checkError(mContext, responseString);
                    if (obj != null) {
                        JSONObject pageObj = obj.optJSONObject("page");
                        if (pageObj != null) {
                            JSONArray contentArray = pageObj.optJSONArray("content");
                            // A missing hasMore reads as false, which hides the footer and stops
                            // further load-more.
                            hasMore = pageObj.optBoolean("hasMore");
                            if (hasMore) {
                                handler.obtainMessage(FOOT_SHOW).sendToTarget();
                            } else {
                                handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }
                            if (contentArray != null) {
                                Type type = new TypeToken<List<MineSummaryModel>>() {
                                }.getType();
                                Gson gson = new Gson();
                                List<MineSummaryModel> list = gson.fromJson(contentArray.toString(), type);
                                // The refresh spinner is also completed in onFinish, so errors or
                                // a missing "page" end it as well.
                                if (refresh) {
                                    // A refresh replaces the list, while a load-more appends the
                                    // new page after the existing entries.
                                    mDatas.clear();
                                    mPullRefreshLayout.refreshComplete();
                                }
                                mDatas.addAll(list);
                                mAdapter.updateList(mDatas);
                            }
                        }
                    }
                }
            });
        } else if (refresh) {
            mPullRefreshLayout.refreshComplete();
        }
    }
}
