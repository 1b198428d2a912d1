/*
 * Lists the dynamics of one square, loaded from the server. onCreate reads the "squareId" and
 * "title" extras, builds the layout, action bar, list and adapter, and then sends the first
 * request with isShow true. Each later pull-to-refresh sends the same request with isShow false. A
 * successful response's "content" array is parsed into DynamicModel objects and passed to the
 * adapter, and a missing or empty list swaps the refresh layout for the no-data view. initView
 * must come before initData and initAction, because the request callback and the refresh handler
 * use the views and the adapter that it creates.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.FindDynamicAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.DynamicModel;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindDynamicActivity extends BaseActionBarActivity {
    private ListView mListView;
    private LinearLayout llNoDataView;
    private TextView tvShowMsg;
    private PullRefreshLayout lvDynamic;
    /**
     * Replaced by the parsed list on every successful response, so the ArrayList created in
     * initView is never the one given to the adapter.
     */
    private List<DynamicModel> dynamicModels;
    private FindDynamicAdapter findDynamicAdapter;
    private String squareId;
    /**
     * Used as the action bar title when the intent has no non-null "title" extra.
     */
    private String title = "文章动态";// 动态标题（文化圈名称）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        Intent mIntent = getIntent();
        // squareId stays null unless the extra is present and non-null, and it is sent as the "id"
        // parameter either way.
        if (mIntent.hasExtra("squareId")
                && mIntent.getStringExtra("squareId") != null) {
            squareId = mIntent.getStringExtra("squareId");
        }
        if (mIntent.hasExtra("title") && mIntent.getStringExtra("title") != null) {
            title = mIntent.getStringExtra("title");
        }
        setContentView(R.layout.activity_dynamic);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayShowCustomEnabled(true);
        
        lvDynamic = (PullRefreshLayout) findViewById(R.id.lvDynamic);
        mListView = (ListView) findViewById(R.id.listView);
        llNoDataView = (LinearLayout) findViewById(R.id.llNoDataView);
        tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
        

        dynamicModels = new ArrayList<DynamicModel>();
        // The adapter starts with no data and is filled only through updateData in the success
        // callback.
        findDynamicAdapter = new FindDynamicAdapter(mContext);
        mListView.setAdapter(findDynamicAdapter);
    }

    private void initData() {
        // The first load passes true as isShow, which becomes the second argument of the
        // XHttpHandler constructor; a refresh passes false for the same argument.
        toGetOperateData(true);
    }

    private void initAction() {

        lvDynamic.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling the list sends the same request again, and onFinish then calls
                // refreshComplete to end the gesture.
                toGetOperateData(false);
            }
        });
    }

    /**
     * 获取数据服务器获取动态信息
     * 
     * @param isShow
     */
    private void toGetOperateData(boolean isShow) {
        if (XHttpHelper.checkHttp(this)) {
            String url = URLList.getFullUrl("/rest/square/get-dynamic.json");
            XHttpParams params = new XHttpParamsWithToken(this);
            params.put("id", squareId);
            // The user id comes from mLoginModel, a field this class uses but does not declare.
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(
                    FindDynamicActivity.this, isShow, getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    JSONObject jsonObject = XHttpHelper.checkError(
                            FindDynamicActivity.this, responseBody);
                    if (jsonObject != null) {
                        // optJSONArray returns null when "content" is absent or not an array, and
                        // the list is then treated as empty.
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        Gson mGson = new Gson();
                        Type type = new TypeToken<List<DynamicModel>>() {
                        }.getType();
                        dynamicModels = jsonArray == null ? null : mGson
                                .<List<DynamicModel>>fromJson(jsonArray.toString(), type);
                        // Gson returns null only for a null JSON value, so an empty array is
                        // checked separately to show the no-data view.
                        if (dynamicModels != null && !dynamicModels.isEmpty()) {
                            // The adapter gets the whole new list each time, and
                            // notifyDataSetChanged makes the ListView redraw its rows.
                            findDynamicAdapter.updateData(dynamicModels);
                            findDynamicAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result hides the whole refresh layout and shows the no-data
                            // view.
                            lvDynamic.setVisibility(View.GONE);
                            llNoDataView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // refreshComplete runs in onFinish so the refresh indicator stops after
                    // success and failure alike; it is also called after the first load, when no
                    // pull was started.
                    lvDynamic.refreshComplete();
                }
            });
        }
    }
}
