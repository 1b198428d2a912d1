/*
 * Lists one terminal's activity records page by page. loadData requests the current pageNum; page
 * 1 replaces the list, later pages are appended, and showData pushes the list to the adapter and
 * toggles the empty hint. The scroll listener asks for the next page when the last row comes into
 * view, guarded by hasMore and isLoading. Both the listener and onFinish step pageNum back when a
 * request was not sent or delivered no page. loadData, showData and gotoDetailPage are
 * overridable, and the detail screen reuses this layout and list through them.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.adapter.TerminalDynamicAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalDynamicModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点动态：一个终端（"uuid"）的签到、巡店、上报等动态列表，分页加载，点击进入动态详情。
 */
public class TerminalDynamicActivity extends BaseActionBarActivity {

    /**
     * Shared with the adapter and with the subclass, which fills it with a single record instead
     * of pages.
     */
    protected final List<TerminalDynamicModel> mListData = new ArrayList<>();
    protected TerminalDynamicAdapter mAdapter;
    protected TextView mEmptyTv;
    /**
     * Read from the int "type" extra and handed to the detail screen as a string.
     */
    protected int mType;
    private String mTerminalId;
    /**
     * 1-based page to request; it only advances from the scroll listener and is rolled back when
     * that page fails.
     */
    private int pageNum = 1;
    /**
     * Taken from the server's "last" flag. It starts false, so no paging happens before the first
     * page has arrived.
     */
    private boolean hasMore;
    /**
     * True from the moment a request is sent until onFinish, so further scrolling cannot start a
     * second request for the same page.
     */
    private boolean isLoading;
    /**
     * Reset for each request and set only when a response passes the error check; onFinish relies
     * on it to undo a failed page step.
     */
    private boolean mPageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_dynamic);
        setTitle("网点动态");
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new TerminalDynamicAdapter(this, mListData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                gotoDetailPage(mListData.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the visible rows reach the end of the list, e.g. first 10 plus 8
                // visible >= total 18; an empty list never triggers.
                if (hasMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    pageNum++;
                    loadData();
                    // loadData returns without setting isLoading when the network check fails, so
                    // the page step is undone at once.
                    if (!isLoading) {
                        pageNum--;
                    }
                }
            }
        });
        mType = getIntent().getIntExtra("type", 0);
        mTerminalId = getIntent().getStringExtra("uuid");
        loadData();
    }

    protected void loadData() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        isLoading = true;
        mPageLoaded = false;
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("terminalId", mTerminalId);
        params.put("pageNum", pageNum);
        XHttpClient.get(URLList.getFullUrl(URLList.URL_BUSINESS_DYNAMIC), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (payload != null) {
                    mPageLoaded = true;
                    // Clearing only for page 1 lets a reload replace the list while later pages
                    // append to it.
                    if (pageNum == 1) {
                        mListData.clear();
                    }
                    JSONObject result = payload.optJSONObject("result");
                    JSONArray content = result == null ? null : result.optJSONArray("content");
                    List<TerminalDynamicModel> page = content == null ? null : new Gson().<List<TerminalDynamicModel>>fromJson(
                            content.toString(), new TypeToken<List<TerminalDynamicModel>>() {
                            }.getType());
                    if (page != null) {
                        mListData.addAll(page);
                    }
                    // A missing result or a missing "last" flag counts as the last page and stops
                    // further paging.
                    hasMore = result != null && !result.optBoolean("last", true);
                    showData();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Example: if page 3 fails, pageNum drops back to 2 and the next scroll retries
                // page 3. The > 1 check keeps pageNum from going below 1.
                if (!mPageLoaded && pageNum > 1) {
                    pageNum--;
                }
                isLoading = false;
            }
        });
    }

    protected void showData() {
        mAdapter.updateData(mListData);
        mEmptyTv.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开一条动态的详情（签到、巡店等记录本身）
     */
    public void gotoDetailPage(TerminalDynamicModel model) {
        if (model == null) {
            return;
        }
        Intent intent = new Intent(this, TerminalDynamicDetailActivity.class);
        // Uses the business id, or the record's own uuid when the business id is empty.
        intent.putExtra("id", !TextUtils.isEmpty(model.getBusinessId()) ? model.getBusinessId() : model.getUuid());
        intent.putExtra("type", "" + mType);
        startActivity(intent);
    }
}
