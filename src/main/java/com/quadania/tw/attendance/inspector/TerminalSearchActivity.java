package com.quadania.tw.attendance.inspector;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.TerminalPatrolActivity;
import com.quadania.tw.attendance.adapter.NearbyTerminalAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalInfoModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端搜索：按名称在所在城市（"city"）搜索终端，点击后与附近终端列表一样进入
 * 终端监督（type 7）或巡店（type 4）。
 */
public class TerminalSearchActivity extends BaseActionBarActivity {

    private final List<TerminalInfoModel> mModels = new ArrayList<>();
    private NearbyTerminalAdapter mAdapter;
    private EditText mSearchEdit;
    private TextView mEmptyTv;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        setTitle("搜索");
        mType = getIntent().getIntExtra("type", 0);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mEmptyTv = (TextView) findViewById(R.id.search_empty_tv);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new NearbyTerminalAdapter(mContext, 0, mModels);
        mAdapter.setItemChecked(-1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (mType == 4) {
                    intent.setClass(TerminalSearchActivity.this, TerminalPatrolActivity.class);
                } else {
                    intent.setClass(TerminalSearchActivity.this, HeadquartersInspectorActivity.class);
                }
                intent.putExtra("type", mType);
                intent.putExtra("model", mModels.get(position));
                startActivity(intent);
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSearch();
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    private void doSearch() {
        String name = mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || !XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("companyId", !TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID) ? FindConstant.FIND_MENU_COMPANY_ID
                : SharedHelper.getDefaultCompany(mContext).getCompanyUuid());
        params.put("city", getIntent().getStringExtra("city"));
        params.put("name", name);
        XHttpClient.post(URLList.getFullUrl(URLList.URL_SEARCH_TEMINAL_BY_AREA), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (payload == null) {
                    return;
                }
                mModels.clear();
                JSONArray list = payload.optJSONArray("terminalinfolist");
                if (list != null) {
                    List<TerminalInfoModel> found = new Gson().fromJson(list.toString(),
                            new TypeToken<List<TerminalInfoModel>>() {
                            }.getType());
                    mModels.addAll(found);
                }
                mAdapter.updateData(mModels, -1);
                mEmptyTv.setVisibility(mModels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
