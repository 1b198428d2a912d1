/*
 * Lists the people who reported sales for a terminal under the caller's filter params, and opens a
 * per-person detail on tap. getRowType, getUrl and onItemSelected are the points a subclass
 * overrides to reuse the same layout, loading and list for another level. loadData posts a copy of
 * the filters with urlSignature removed and, on success, replaces mListData from page.content.
 * mParams is kept as received, so a tap can add userId and hand the same filters to the next
 * screen.
 */
package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端的上报人员列表：调用方的筛选条件（"params"，含 terminalId）下，给该终端上报过销售的人员及其数量、金额；
 * 点击人员查看其上报明细。
 */
public class SalesReportPersonListActivity extends BaseActionBarActivity {

    protected final List<SalesReportCollectModel> mListData = new ArrayList<>();
    protected SalesReportCollectItemAdapter mAdapter;
    /**
     * The caller's filters. When null, only the token params are posted and taps open nothing.
     */
    protected XHttpParams mParams;
    private TextView mEmptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_dynamic);
        setTitle(getIntent().getStringExtra("title"));
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new SalesReportCollectItemAdapter(mContext, mListData, getRowType());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(mListData.get(position));
            }
        });
        loadData();
    }

    /**
     * Row layout type handed to the adapter; subclasses return their own level.
     */
    protected int getRowType() {
        return SalesreportConstant.SHOW_BY_USER;
    }

    protected String getUrl() {
        return URLList.getFullUrl(URLList.URL_GET_SALES_REPORT_TERMINAL_USER);
    }

    protected void onItemSelected(SalesReportCollectModel model) {
        // Without incoming filters, the tap opens nothing.
        if (mParams == null) {
            return;
        }
        // userId is written into the shared mParams itself, so each tap replaces the previous
        // person before the params are passed on.
        mParams.put("userId", model.getUserId());
        Intent intent = new Intent(this, SalesReportOtherDetailActivity.class);
        intent.putExtra("title", model.getUserName() + getString(R.string.sales_report_detail));
        intent.putExtra("type", SalesreportConstant.SHOW_USER_DETAIL);
        intent.putExtra("params", mParams);
        startActivity(intent);
    }

    private void loadData() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        if (mParams != null) {
            params.setRequestParams(mParams);
            params.remove("urlSignature");
        }
        XHttpClient.post(getUrl(), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取数据失败");
                if (payload == null) {
                    return;
                }
                // The list is cleared as soon as the response passes the error check, so a
                // response without page.content shows the empty message.
                mListData.clear();
                JSONObject page = payload.optJSONObject("page");
                JSONArray content = page == null ? null : page.optJSONArray("content");
                if (content != null) {
                    List<SalesReportCollectModel> rows = new Gson().fromJson(content.toString(),
                            new TypeToken<List<SalesReportCollectModel>>() {
                            }.getType());
                    mListData.addAll(rows);
                }
                mAdapter.updateData(mListData);
                mEmptyTv.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
