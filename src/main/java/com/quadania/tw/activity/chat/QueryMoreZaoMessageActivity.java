/*
 * Runs a paged keyword search of chat records against a REST endpoint and shows the hits in a
 * sticky-header list, opening a detail, chat or message-list screen when a row is tapped. A search
 * starts from the "keyword" extra in onCreate or from the editor action of the action-bar field;
 * scrolling to the end asks for the next page while the last response reported more. Every request
 * stamps currentToken with a timestamp, so only the newest search may fill mQueryData, the list
 * the adapter was built on. Footer changes go through the handler, while the tip overlay follows
 * setState.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.component.at.DefaultAtStringMatchingHandler;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.QueryAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class QueryMoreZaoMessageActivity extends BaseActionBarActivity {
    /**
     * Shared with the adapter from initData on; a new search clears it and each accepted response
     * parses rows into it.
     */
    private List<QueryModel> mQueryData;
    private View mFoot;
    private StickyListHeadersListView mListView;
    private EditText etSearch;
    private TextView tvCancel;
    private View mBtnBack;
    private QueryAdapter mAdapter;
    private final int pageSize = 10;
    /**
     * One-based page sent to the server; a new search sets it back to 1 and load-more raises it
     * just before the request.
     */
    private int pageNum = 1;
    /**
     * Set in onStart and cleared in onFinish of a request, so the scroll listener sends one page
     * request at a time.
     */
    private boolean isLoading;
    private boolean hasMore;
    /**
     * Timestamp of the newest request, or 0 after the field was submitted blank. A response with
     * token 1000 that arrives after a request with token 2000 was sent fails currentToken <= token
     * and is dropped.
     */
    private long currentToken;
    private View mViewTip, mViewTipLoading, mViewTipEmptyResult;
    /**
     * Values for setState, which drives the tip overlay over the list.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_HAS_RESULT = 1;
    private static final int STATE_NO_RESULT = 2;

    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;
    private static final int FOOT_MESSAGE_HINT = 103;

    /**
     * Footer changes are posted to this Handler, which is bound to the thread that builds the
     * activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    // Removing first keeps a repeated FOOT_SHOW from adding the footer twice.
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mListView.removeFooterView(mFoot);
                    break;
                case FOOT_MESSAGE_HINT:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_more);

        Intent it = getIntent();
        String keyword = it.getStringExtra("keyword");

        mListView = (StickyListHeadersListView) findViewById(R.id.listView);
        mViewTip = findViewById(R.id.layoutTip);
        mViewTipLoading = findViewById(R.id.layoutLoading);
        mViewTipEmptyResult = findViewById(R.id.layoutResult);

        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // take clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodUtils.closeInputMethod(QueryMoreZaoMessageActivity.this);
                return false;
            }
        });

        mFoot = LayoutInflater.from(QueryMoreZaoMessageActivity.this).inflate(R.layout.list_load_more, null);
        // The footer is inflated with no parent, so it gets list layout params here: full width
        // and 50 dp high.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is only asked for once scrolling has stopped at the end, not on each
                // frame of a fling.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    // isLoading stops a second page request while one is still in flight. hasMore
                    // comes from the last response. With no network search sends nothing, so
                    // the page is not advanced and the same page is asked for on the next scroll.
                    if (hasMore && !isLoading && XHttpHelper.checkHttp(mContext)) {
                        pageNum++;
                        // Uses the field's current text and a fresh token, so this request
                        // supersedes older ones.
                        search(etSearch.getText().toString(), System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as the end one item early: with 11 items (10 rows and the footer), first
                // 5 and 5 visible, 10 >= 10 is true. An empty list never counts.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        // initActionbar must run first because it creates etSearch, and initData creates mAdapter,
        // which is used just below.
        initActionbar();
        initData();

        // Uses the same type value 5 that search passes to QueryModel.initQueryModels.
        etSearch.setHint(QueryModel.getHintRes(5));
        if (!TextUtils.isEmpty(keyword)) {
            etSearch.setText(keyword);
            etSearch.setSelection(keyword.length());

            // The adapter gets the trimmed keyword, while the request sends the text as it was
            // given.
            mAdapter.setKeyWord(keyword.trim());
            search(keyword, System.currentTimeMillis());
        }
    }

    /**
     * STATE_NONE and STATE_HAS_RESULT only hide the container and leave its loading and empty
     * children as they were.
     */
    private void setState(int state) {
        switch (state) {
            case STATE_NONE:
                mViewTip.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                mViewTip.setVisibility(View.VISIBLE);
                mViewTipLoading.setVisibility(View.VISIBLE);
                mViewTipEmptyResult.setVisibility(View.GONE);
                break;
            case STATE_HAS_RESULT:
                mViewTip.setVisibility(View.GONE);
                break;
            case STATE_NO_RESULT:
                mViewTip.setVisibility(View.VISIBLE);
                mViewTipLoading.setVisibility(View.GONE);
                mViewTipEmptyResult.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces the action-bar title with a custom view that holds the search field, a cancel
     * button and a back button.
     */
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        View actionbar = View.inflate(mContext, R.layout.view_actionbar_query, null);
        tvCancel = (TextView) actionbar.findViewById(R.id.tvCancle);
        etSearch = (EditText) actionbar.findViewById(R.id.etSearch);
        mBtnBack = actionbar.findViewById(R.id.layout_back);

        android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionbar, layout);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.closeInputMethod(QueryMoreZaoMessageActivity.this);
                Intent it = new Intent();
                // Cancel returns RESULT_OK with "cancel" set to true, while back finishes with no
                // result set, so the caller can tell them apart.
                it.putExtra("cancel", true);
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = etSearch.getText().toString();

                if (!TextUtils.isEmpty(keyword.trim())) {
                    // Clearing and notifying before the request removes the old rows at once; the
                    // footer stays hidden until a response reports hasMore.
                    pageNum = 1;
                    mQueryData.clear();
                    mAdapter.notifyDataSetChanged();

                    mAdapter.setKeyWord(keyword.trim());
                    search(keyword, System.currentTimeMillis());

                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                } else {
                    pageNum = 1;
                    // A zero token makes any response still in flight clear the list instead of
                    // filling it.
                    currentToken = 0;
                    mQueryData.clear();
                    setState(STATE_NONE);
                    mAdapter.notifyDataSetChanged();
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                return true;
            }
        });
    }

    private void initData() {
        mQueryData = new ArrayList<QueryModel>();

        mAdapter = new QueryAdapter(mContext, mQueryData);
        mAdapter.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext));
        // On older platform versions a ListView only takes footers added before setAdapter, so one
        // is added and removed here so that FOOT_SHOW can add it later.
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mFoot);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks past the rows, on the load-more footer, are ignored.
                if (position >= mQueryData.size())
                    return;
                QueryModel model = mQueryData.get(position);
                final int type = model.getType();
                Intent it = null;
                // Rows flagged as "more" open nothing.
                if (!model.isMore()) {
                    switch (type) {
                        case QueryModel.QUERY_COLLEAGUE:
                            String id1 = model.getColleague().id;
                            it = new Intent(mContext, MemberDetailActivity.class);
                            it.putExtra("id", id1);
                            break;
                        case QueryModel.QUERY_GROUP:
                            QueryModel.Group group = model.getGroup();
                            String id2 = group.id;
                            it = new Intent(mContext, GroupSimpleDetailActivity.class);
                            it.putExtra("id", id2);
                            break;
                        case QueryModel.QUERY_ORG:
                            String id3 = model.getOrg().orgId;
                            it = new Intent(mContext, OrgMemberListActivity.class);
                            it.putExtra("orgId", id3);
                            it.putExtra("orgName", model.getOrg().name);
                            break;
                        case QueryModel.QUERY_USER:
                            String id4 = model.getUser().id;
                            it = new Intent(mContext, MemberDetailActivity.class);
                            it.putExtra("id", id4);
                            break;
                        case QueryModel.QUERY_MESSAGE:
                            QueryModel.Msg msg = model.getMsg();
                            if (msg != null) {
                                // One hit opens the chat at that message; more than one opens the
                                // session's message list with the search text; a count of zero or
                                // less opens nothing.
                                if (msg.msgCount == 1) {
                                    doMessageChat(msg);
                                    return;
                                } else if (msg.msgCount > 1) {
                                    it = new Intent(mContext, QueryMessageActivity.class);
                                    it.putExtra("sessionId", msg.sessionId);
                                    it.putExtra("sessionType", msg.sessionType);
                                    it.putExtra("sessionName", msg.sessionName);
                                    it.putExtra("sessionAvatar", msg.avatar);
                                    it.putExtra("count", msg.msgCount);
                                    it.putExtra("key", etSearch.getText().toString());
                                    it.putExtra("querytype", 2);
                                    it.putExtra("type", 1);
                                }
                            }
                            break;
                    }
                }

                if (it != null)
                    startActivityForFinishResult(it);
            }
        });
    }

    /**
     * Opens the session's chat positioned at the message id of msg.lastMsg, so lastMsg must not be
     * null.
     */
    private void doMessageChat(QueryModel.Msg msg) {
        Intent it = new Intent(mContext, ChatMessageScanActivity.class);
        it.putExtra("sessionId", msg.sessionId);
        it.putExtra("sessionName", msg.sessionName);
        it.putExtra("sessionType", msg.sessionType);
        it.putExtra("targetMessageId", msg.lastMsg.getMessageId());
        startActivityForFinishResult(it);
    }

    /**
     * With no network it does nothing: neither the token, the loading flag nor the overlay
     * changes.
     */
    private void search(final String keyword, final long token) {
        if (XHttpHelper.checkHttp(mContext)) {
            final String url = URLList.getFullUrl("/rest/chat/query-chat-record-more.json");
            // The token is stored before the request is sent, so a response to any earlier request
            // is already stale when it arrives.
            currentToken = token;
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("keywords", keyword);
            params.put("querytype", 2);
            params.put("page", pageNum);
            params.put("pageSize", pageSize);
            // Captured per request: only the first page shows the loading overlay and decides
            // between results and no result.
            final boolean init = (pageNum == 1);
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.friend_finding), true) {
                @Override
                public void onStart() {
                    super.onStart();
                    isLoading = true;
                    if (init) {
                        setState(STATE_LOADING);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isLoading = false;
                    if (init) {
                        // The overlay is chosen from what the list holds when the request ends,
                        // not from the response itself.
                        if (mQueryData.isEmpty()) {
                            setState(STATE_NO_RESULT);
                        } else {
                            setState(STATE_HAS_RESULT);
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    // A null from checkError drops the response, as does a token older than
                    // currentToken.
                    if (jsonObject != null && currentToken <= token) {
                        // The field was submitted blank while this request was running, so the
                        // list is emptied rather than filled.
                        if (currentToken == 0) {
                            mQueryData.clear();
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        hasMore = jsonObject.optBoolean("hasMore");
                        if (hasMore) {
                            handler.obtainMessage(FOOT_SHOW).sendToTarget();
                        } else {
                            handler.obtainMessage(FOOT_HIDE).sendToTarget();
                        }

                        // The list is not cleared here, so on later pages the rows from earlier
                        // pages stay in it ahead of the new ones.
                        QueryModel.initQueryModels(mQueryData, 5, jsonObject.optJSONArray("result"), false);
                        // With no rows the adapter is not notified, and for the first page
                        // onFinish then shows the no-result tip.
                        if (mQueryData.size() > 0) {
                            mAdapter.updateData(mQueryData);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
