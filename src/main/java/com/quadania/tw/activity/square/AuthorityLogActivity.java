/*
 * Shows a square's permission history in one list split into sections by sticky headers. onCreate
 * reads squareId, and only when it is non-empty does getScopeLog fetch the current scope type and
 * names plus three log lists. Each entry is tagged with header id 1, 2 or 3 and appended in that
 * order to allDatas, which the adapter reads directly. Scrolling to the bottom then calls
 * getForwardLog, which appends more forward-log entries and uses the createTime of the last one as
 * offset. hasMore, isLoadingMore and offset are shared by both requests and the scroll listener,
 * and checkMore sets footer visibility through the handler.
 */
package com.quadania.tw.activity.square;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.message.AuthorityModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权日志页面
 */
public class AuthorityLogActivity extends BaseActionBarActivity {
    private static final String LOG_TAG = "AuthorityLogActivity";
    private static final int GROUP_FOOT_SHOW = 101; // 显示加载更多
    private static final int GROUP_FOOT_HIDE = 102; // 隐藏加载更多
    private LayoutInflater mLayoutInflater;

    /**
     * Sticky-header list that draws a section header above each run of entries with the same
     * header id.
     */
    private StickyListHeadersListView scope_log_list;
    /**
     * Underlying ListView that holds the load-more footer; the handler adds and removes the footer
     * on this view.
     */
    private ListView listView;

    private LinearLayout scope_log_layout;
    private TextView scope_type;
    private TextView scope_name;

    /**
     * Load-more footer view; attached once in initView, then re-added or removed by the handler.
     */
    private View rootView;

    /**
     * The adapter keeps a reference to the allDatas list object, so entries appended to allDatas
     * appear after notifyDataSetChanged.
     */
    private MyAdapter scopeAdapter;
    private String squareId;
    private boolean hasMore;//分页处使用
    /**
     * Set just before a forward-log request and cleared on its success or failure, so the scroll
     * listener does not start a second page while one is pending.
     */
    private boolean isLoadingMore;
    /**
     * createTime of the last forward-log entry received, sent as the offset of the next page;
     * stays 0 until a page with entries and a hasMore key arrives.
     */
    private long offset;
    /**
     * All entries in display order: scope log (header 1), share settings (2), then forward log (3)
     * including every later page. The groups stay contiguous because later pages only append
     * header-3 entries at the end.
     */
    private List<AuthorityModel> allDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_log);
        mLayoutInflater = LayoutInflater.from(mContext);
        setTitle(R.string.authority_log);
        squareId = getIntent().getStringExtra("squareId");
        initView();
        // Without a squareId nothing is requested and the list stays empty; hasMore stays false,
        // so scrolling never loads pages either.
        if (!TextUtils.isEmpty(squareId)) {
            getScopeLog();
        }
    }

    /**
     * 初始化界面UI
     */
    private void initView() {
        scope_type = (TextView) findViewById(R.id.scope_type);
        scope_name = (TextView) findViewById(R.id.scope_name);
        scope_log_layout = (LinearLayout) findViewById(R.id.scope_log_layout);
        scope_log_list = (StickyListHeadersListView) findViewById(R.id.scope_log_list);
        listView = scope_log_list.getWrappedList();
        allDatas = new ArrayList<>();
        // 设置加载更多
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        // Fixed footer height of 50 dp converted to pixels for the current screen density.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(param);
        listView.addFooterView(rootView);
        listView.setFooterDividersEnabled(false);
        // Stays hidden until the first GROUP_FOOT_SHOW message makes it visible.
        rootView.setVisibility(View.GONE);

        scopeAdapter = new MyAdapter(allDatas);
        scope_log_list.setAdapter(scopeAdapter);
        scope_log_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next forward-log page only when scrolling stops near the bottom and
                // the last response said more exist and no page request is pending.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    if (hasMore && !isLoadingMore) {
                        getForwardLog();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last visible position reaches the second-to-last item or beyond.
                // For example, totalItemCount 21, firstVisibleItem 12 and visibleItemCount 8 give
                // 20 >= 20; an empty list never counts.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    /**
     * 获取权限设置日志
     * URL：/rest/square/get-scope-log.json
     */
    private void getScopeLog() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/get-scope-log.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("squareId", squareId);
            LogUtils.i("发送请求：\n" + url);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    LogUtils.d(LOG_TAG, "success:" + responseBody);
                    // A null result from checkError leaves the labels and the list unchanged.
                    JSONObject jsonObj = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObj != null) {
                        // Each label keeps its layout text when its field is absent or empty.
                        if (jsonObj.has("currentScope")) {
                            String currentScope = jsonObj.optString("currentScope");
                            if (!TextUtils.isEmpty(currentScope)) {
                                scope_type.setText(currentScope);
                            }
                        }
                        if (jsonObj.has("scopeNames")) {
                            String names = jsonObj.optString("scopeNames");
                            if (!TextUtils.isEmpty(names)) {
                                scope_name.setText(names);
                            }
                        }
                        JSONArray scopeLog = jsonObj.optJSONArray("list");

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<AuthorityModel>
                        // type, so Gson builds model objects rather than maps.
                        Type type = new TypeToken<List<AuthorityModel>>() {
                        }.getType();

                        if (scopeLog != null) {
                            List<AuthorityModel> datas = gson.fromJson(scopeLog.toString(), type);
                            if (datas != null && datas.size() > 0) {
                                for (AuthorityModel model : datas) {
                                    // Header id 1 groups these entries as the scope log section;
                                    // getHeaderView maps ids 1, 2 and 3 to their section titles.
                                    model.setHeaderId(1);
                                }
                                allDatas.addAll(datas);
                            }
                        }

                        JSONArray shareSetLogList = jsonObj.optJSONArray("shareSetLogList");
                        if (shareSetLogList != null) {
                            List<AuthorityModel> shareSetdatas = gson.fromJson(shareSetLogList.toString(), type);
                            if (shareSetdatas != null && shareSetdatas.size() > 0) {
                                for (AuthorityModel model : shareSetdatas) {
                                    model.setHeaderId(2);
                                }
                                allDatas.addAll(shareSetdatas);
                            }
                        }

                        // The forward log arrives as a page object whose content holds the first
                        // page and whose hasMore flag starts paging.
                        JSONObject fwdObject = jsonObj.optJSONObject("forwardLogList");

                        if (fwdObject != null) {
                            JSONArray forwardLogList = fwdObject.optJSONArray("content");
                            if (forwardLogList != null) {
                                List<AuthorityModel> forwardLodDatas = gson.fromJson(forwardLogList.toString(), type);
                                if (forwardLodDatas != null && forwardLodDatas.size() > 0) {
                                    for (AuthorityModel model : forwardLodDatas) {
                                        model.setHeaderId(3);
                                    }
                                    allDatas.addAll(forwardLodDatas);

                                    // hasMore and offset are taken only when the first page has
                                    // entries and carries a hasMore key; otherwise hasMore stays
                                    // false and no further page is requested.
                                    if (fwdObject.has("hasMore")) {
                                        hasMore = fwdObject.optBoolean("hasMore");
                                        // Example: entries with createTime 1000, 900 and 800 set
                                        // offset to 800, the last one in list order.
                                        offset = forwardLodDatas.get(forwardLodDatas.size() - 1).getCreateTime();
                                        checkMore(hasMore);
                                    }
                                }
                            }
                        }
                        // Passes the same list object back, so in effect this only triggers
                        // notifyDataSetChanged.
                        scopeAdapter.updateDatas(allDatas);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String errorResponse,
                                      Throwable e) {
                    // After a failure allDatas stays empty and hasMore stays false, so the list
                    // cannot page.
                    super.onFailure(statusCode, header, errorResponse, e);
                    ToastUtils.show(mContext, getResources().getString(R.string.load_error),
                            1);
                }

            });
        }
    }

    /**
     * 获取转发日志
     * URL：/rest/square/get-forward-log.json
     */
    private void getForwardLog() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/get-forward-log.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("squareId", squareId);
            // offset is the last forward entry's createTime from the previous response.
            params.put("offset", offset);
            LogUtils.i("发送请求：\n" + url);
            // Set before posting, so a scroll stop arriving before the response cannot start a
            // duplicate request.
            isLoadingMore = true;
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getResources().getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // Cleared first so paging can resume even when the body turns out to be an
                    // error.
                    isLoadingMore = false;
                    LogUtils.d(LOG_TAG, "success:" + responseBody);
                    JSONObject jsonObj = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObj != null) {
                        // Entries from this endpoint come under page, not under forwardLogList as
                        // in getScopeLog.
                        JSONObject page = jsonObj.optJSONObject("page");

                        if (page != null) {
                            JSONArray content = page.optJSONArray("content");

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AuthorityModel>>() {
                            }.getType();

                            if (content != null) {
                                List<AuthorityModel> forwardLodDatas = gson.fromJson(content.toString(), type);
                                // New entries join the header-3 group at the end of allDatas.
                                if (forwardLodDatas != null && forwardLodDatas.size() > 0) {
                                    for (AuthorityModel model : forwardLodDatas) {
                                        model.setHeaderId(3);
                                    }
                                    allDatas.addAll(forwardLodDatas);
                                    scopeAdapter.updateDatas(allDatas);
                                    // Without a hasMore key, hasMore keeps its previous value and
                                    // offset is not advanced.
                                    if (page.has("hasMore")) {
                                        hasMore = page.optBoolean("hasMore");
                                        // Moves the cursor past this page. An empty page ends
                                        // paging.
                                        offset = forwardLodDatas.get(forwardLodDatas.size() - 1).getCreateTime();
                                        checkMore(hasMore);
                                    }
                                } else {
                                    // Once hasMore is false the scroll listener stops calling
                                    // getForwardLog, so the footer stays removed.
                                    hasMore = false;
                                    checkMore(false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String errorResponse,
                                      Throwable e) {
                    super.onFailure(statusCode, header, errorResponse, e);
                    ToastUtils.show(mContext, getResources().getString(R.string.load_error),
                            1);
                    // Cleared here too, so a failed page can be requested again on the next scroll
                    // stop with the same offset.
                    isLoadingMore = false;
                }
            });
        }
    }


    /**
     * 是否显示更多加载按钮
     */
    private void checkMore(boolean hasMores) {
        // Passed to the handler as a message instead of changing the footer directly.
        if (hasMores) {
            handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
        } else {
            handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
        }
    }

    /**
     * Created on the thread that constructs the activity, so footer changes run on that thread's
     * looper after the current callback returns.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    rootView.setVisibility(View.VISIBLE);
                    // Removing before adding keeps a single copy of the footer when it is already
                    // attached.
                    listView.removeFooterView(rootView);
                    listView.addFooterView(rootView);
                    break;
                case GROUP_FOOT_HIDE:
                    // The footer is removed rather than hidden, which is why GROUP_FOOT_SHOW must
                    // add it back.
                    listView.removeFooterView(rootView);
                    break;
            }

        }
    };

    /**
     * Cached row TextViews, stored as the row view's tag in getView.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_description;
    }

    /**
     * Reads entries straight from the list it was given and reports each entry's header id, so the
     * sticky list draws a header wherever the id changes.
     */
    class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<AuthorityModel> listData;

        public MyAdapter(List<AuthorityModel> datas) {
            listData = datas;
        }

        /**
         * Replaces the list reference and redraws; getScopeLog and getForwardLog both pass
         * allDatas itself.
         */
        public void updateDatas(List<AuthorityModel> datas) {
            listData = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            ViewHeaderHolder mHeaderHolder;
            // Header views are reused like rows, and the holder caches their section TextView.
            if (convertView == null) {
                convertView = View.inflate(AuthorityLogActivity.this.mContext, R.layout.authority_log_header_view, null);
                mHeaderHolder = new ViewHeaderHolder();
                mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
                convertView.setTag(mHeaderHolder);
            } else {
                mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
            }

            // Header id 1 is the scope log, 2 forward settings and 3 the forward log; any other id
            // leaves the reused view's text as it was.
            AuthorityModel nearbyGroupModel = listData.get(position);
            if (nearbyGroupModel.getHeaderId() == 1) {
                mHeaderHolder.section.setText(AuthorityLogActivity.this.mContext.getResources().getString(R.string.scope_log));
            } else if (nearbyGroupModel.getHeaderId() == 2) {
                mHeaderHolder.section.setText(AuthorityLogActivity.this.mContext.getResources().getString(R.string.forward_set));
            } else if (nearbyGroupModel.getHeaderId() == 3) {
                mHeaderHolder.section.setText(AuthorityLogActivity.this.mContext.getResources().getString(R.string.forward_log));
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Neighbouring entries with equal ids share one header, so ids 1, 2 and 3 mark the
            // section boundaries.
            return listData.get(position).getHeaderId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused through ViewHolder, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_authority,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_description = (TextView) convertView
                        .findViewById(R.id.tv_description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AuthorityModel model = listData.get(position);

            if (model != null) {
                // A createTime of 0 is treated as missing and the time text is cleared, as is the
                // description when it is empty.
                if (model.getCreateTime() != 0) {
                    viewHolder.tv_time.setText(DateUtils.getFromatDateFromLong2(model.getCreateTime()));
                } else {
                    viewHolder.tv_time.setText("");
                }
                if (!TextUtils.isEmpty(model.getDescription())) {
                    viewHolder.tv_description.setText(model.getDescription());
                } else {
                    viewHolder.tv_description.setText("");
                }
            }

            return convertView;
        }
    }

    /**
     * Cached section TextView of a header view, stored as that view's tag.
     */
    public class ViewHeaderHolder {
        TextView section;
    }
}
