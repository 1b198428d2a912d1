/*
 * Shows a paged list of reminder entries fetched from the server and opens a detail or comment
 * screen for the tapped entry. onCreate reads the paging and scope extras, builds the list with a
 * load-more footer and requests the first page. Later pages come from a footer tap or from
 * scrolling to the end, with the last entry's operation time sent as the offset. Every page is
 * appended to one list that backs the adapter. After the first page of a non-global list loads, a
 * second request closes the reminders on the server, resets the local reminder count and
 * broadcasts a zero count.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SquareRemindListAdapter;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.SquareRemindModel;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.EmptyHintView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquareRemindActivity extends BaseActionBarActivity {

    private ListView mListView;
    /**
     * Holds a reference to mData, so changes to that list show up after notifyDataSetChanged.
     */
    private SquareRemindListAdapter mAdapter;
    private List<SquareRemindModel> mData;
    // 加载更多
    private View mFoot;
    /**
     * Scroll-triggered loading stays off until a footer-tap load succeeds and the server still
     * reports more entries.
     */
    private boolean shouldLoadMore = false;
    private final int perCount = 10;
    /**
     * Size of the first page, also reused when retrying from the error page.
     */
    private int mInitSize;

    private String companyId;
    private String category;
    private String menuId;
    /**
     * Copied from the "hasMore" flag of the latest page; false until a page arrives, which blocks
     * scroll loading.
     */
    private boolean hasMore;
    /**
     * When true, the list uses the personal endpoint and sends no category or company, and the
     * close step is skipped.
     */
    private boolean isGlobal = false;
    private EmptyHintView empty_hint;
    /**
     * Set before each list request and cleared in both callbacks; only the scroll listener checks
     * it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_remind, true);
        // 设置标题
        getSupportActionBar().setTitle(getResources().getString(R.string.message));
        Intent intent = getIntent();
        // The "total" extra sets how many entries the first request asks for, e.g. total 25 gives
        // limit 25, and a missing extra gives perCount, 10.
        mInitSize = intent.getIntExtra("total", perCount);
        companyId = intent.getStringExtra("companyId");
        menuId = intent.getStringExtra("menuId");
        category = intent.getStringExtra("category");
        isGlobal = intent.getBooleanExtra("isGlobal", false);
        initView();
        doHttpRemindGet(0, mInitSize, true);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        empty_hint = (EmptyHintView) findViewById(R.id.empty_hint);
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        // Fixes the footer height at 50dp, converted to pixels for the screen density.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        mFoot.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        mFoot.findViewById(R.id.layoutLoad).setVisibility(View.GONE);
        // The footer is added before setAdapter, so it appears as the last row and is counted in
        // the list's item total.
        mListView.addFooterView(mFoot);
        mFoot.findViewById(R.id.tip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offset is the operation time of the last loaded entry, or 0 when nothing is
                // loaded yet.
                long offset = 0;
                if (!mData.isEmpty()) {
                    offset = mData.get(mData.size() - 1).getOperationTime();
                }
                doHttpRemindGet(offset, perCount, false);
                // 显示加载中
                mFoot.findViewById(R.id.tip).setVisibility(View.GONE);
                mFoot.findViewById(R.id.layoutLoad).setVisibility(View.VISIBLE);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only once scrolling stops with the end in view, so one fling triggers at
                // most one request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                    if (hasMore && shouldLoadMore && !isLoading) {
                        long offset = 0;
                        if (!mData.isEmpty()) {
                            offset = mData.get(mData.size() - 1).getOperationTime();
                        }
                        doHttpRemindGet(offset, perCount, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts the end as visible when the last shown row is within one of the total.
                // Example: 11 entries plus footer gives total 12; first 5 with 6 visible gives 11
                // >= 11, so it counts.
                this.mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        mData = new ArrayList<SquareRemindModel>();
        mAdapter = new SquareRemindListAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The init flag marks a first-page load. It decides whether the close step runs and whether
     * scroll loading gets enabled, and it is handed to the handler. With no connection only the
     * error page is shown.
     */
    private void doHttpRemindGet(long offset, int limit, final boolean init) {
        if (XHttpHelper.checkHttp(mContext)) {
            isLoading = true;
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("menuId", menuId);
            String url;
            if (isGlobal) {
                url = URLList.getFullUrl("/rest/square/get-my-ilog.json");
            } else {
                url = URLList.getFullUrl("/rest/square/fetch-ilog.json");
                params.put("category", category);
                // For the INDIVIDUAL category the company id is left out of the request.
                if (!"INDIVIDUAL".equals(category)) {
                    params.put("companyId", companyId);
                }
            }
            XHttpClient.get(url, params, new XHttpHandler(mContext, init, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    isLoading = false;
                    // checkError returns null for a response it treats as failed, which leads to
                    // the error page below.
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    if (json != null) {
                        Gson gson = new Gson();
                        JSONObject page = json.optJSONObject("page");
                        if (page != null) {
                            Type listType = new TypeToken<List<SquareRemindModel>>() {
                            }.getType();
                            JSONArray contentArray = page.optJSONArray("content");
                            if (contentArray != null) {
                                List<SquareRemindModel> getList = gson.fromJson(contentArray.toString(), listType);
                                if (getList != null) {
                                    // New entries are appended, never replacing old ones. A
                                    // first-page reload happens only from the error page, which
                                    // appears only while the list is empty, so nothing is
                                    // duplicated.
                                    mData.addAll(getList);
                                }
                            }
                            hasMore = page.optBoolean("hasMore");
                            // Closing runs once, after the first page of a non-global list, so
                            // entries are loaded before the server reminders are cleared.
                            if (init && !isGlobal) {
                                doHttpCloseRemind();
                            }
                            if (!hasMore) {
                                // Removing the footer ends tap loading, and the false hasMore flag
                                // also stops scroll loading.
                                mListView.removeFooterView(mFoot);
                            } else {
                                // A first-page load never turns on scroll loading, so the user
                                // must tap the footer once before scrolling fetches more.
                                if (!init) {
                                    if (!shouldLoadMore) {
                                        shouldLoadMore = true;
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // The empty hint is attached only after the first successful response, so
                        // it does not show while the first page is still loading.
                        if (mListView.getEmptyView() == null) {
                            empty_hint.setVisibility(View.VISIBLE);
                            mListView.setEmptyView(empty_hint);
                        }
                        hideNetErrorPage();
                    } else {
                        showNetErrorPage();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.String responseBody, java.lang.Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    isLoading = false;
                    showNetErrorPage();
                }
            });

        } else {
            showNetErrorPage();
        }
    }

    private void showNetErrorPage() {
        // The error page covers the screen only when nothing is loaded; if entries are already
        // shown, a failed page load leaves them in place. Its retry reloads the first page with
        // mInitSize.
        if (mData == null || mData.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doHttpRemindGet(0, mInitSize, true);
                }
            });
        }
    }

    private void doHttpCloseRemind() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url;
            // FindConstant.FROM_WHERE selects the endpoint: 2 uses the group announcement path, 3
            // the group share path, and any other value the square path.
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/close-iremind.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/close-iremind.json");
            } else {
                url = URLList.getFullUrl("/rest/square/close-iremind.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // The user id here comes from the login model, not from mUserId as in the list
            // request.
            params.put("userId", mLoginModel.getId());
            params.put("category", category);
            params.put("menuId", menuId);
            if (!"INDIVIDUAL".equals(category)) {
                params.put("companyId", companyId);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getResources().getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    if (json != null) {
                        SquareRemindDBHelper helper = SquareRemindDBHelper.getInstance();
                        helper.openDatabase();
                        // fact is the count returned by resetSquareRemind for this menu; menu
                        // status is synced only when it is positive.
                        int fact = helper.resetSquareRemind(menuId);
                        helper.closeDatabase();
                        if (fact > 0) {
                            HttpDataHelper.httpSyncMenuStatus(mContext, true, menuId, 1, 1);
                        }
                        // The zero count is broadcast after any successful close, even when fact
                        // was 0.
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_SQUARE);
                        intent.putExtra("count", 0);
                        intent.putExtra("menuId", menuId);
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps that come too soon after the previous one, so one double tap cannot
            // start two screens.
            if(Utils.isFastDoubleClick()){
                return;
            }
            // The footer row has position mData.size(), so tapping it does nothing here.
            if (position >= mData.size()) {
                return;
            }
            SquareRemindModel remindModel = mData.get(position);
            Intent intent;
            // An entry with no comment id opens the detail screen for its theme type; an unknown
            // type falls back to the article screen.
            if (TextUtils.isEmpty(remindModel.getCommentId())) {
                intent = new Intent();
                intent.putExtra("type", remindModel.getThemeType());
                intent.putExtra("squareId", remindModel.getSquareId());

                intent.putExtra("category", remindModel.getCategory());
                intent.putExtra("companyId", companyId);

                if ("ACTIVITY".equals(remindModel.getThemeType())) {
                    // 活动
                    intent.setClass(mContext, SquareDetailActivity.class);
                } else if ("ARTICLE".equals(remindModel.getThemeType())) {
                    // 文章
                    intent.setClass(mContext, SquareDetailArticleActivity.class);
                } else if ("ANNOUNMNT".equals(remindModel.getThemeType())) {
                    // 公告
                    intent.setClass(mContext, SquareDetailNoticeActivity.class);
                } else if ("SURVEY".equals(remindModel.getThemeType())) {
                    // 投票
                    intent.setClass(mContext, VoteDisplayDetailActivity.class);
                } else {
                    // 默认文章
                    intent.setClass(mContext, SquareDetailArticleActivity.class);
                }
            } else {
                // An entry with a comment id opens a comment screen instead, with the entry's ids
                // and content copied into a GroupAtModel.
                GroupAtModel gam = new GroupAtModel();
                gam.setCommentId(remindModel.getCommentId());
                gam.setContent(remindModel.getContent());
                gam.setReplyId(remindModel.getReplyId());
                gam.setSquareId(remindModel.getSquareId());
                // A reply id chooses the comment message screen; without one the at-message screen
                // opens.
                if (remindModel != null && !TextUtils.isEmpty(remindModel.getReplyId())) {
                    intent = new Intent(SquareRemindActivity.this, ViewCommentsMessageActivity.class);
                } else {
                    intent = new Intent(SquareRemindActivity.this, ViewCommentsAtMessageActivity.class);
                }
                intent.putExtra("model", gam);
            }
            mContext.startActivity(intent);
        }
    };

}
