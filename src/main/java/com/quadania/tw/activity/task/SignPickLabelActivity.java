package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TaskLabelModel;
import com.quadania.tw.view.EmptyHintView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程筛选里选一个任务标签：列出 /rest/label/list.json 的标签（已选的 “select” 不再列出），
 * 点一个以 “select”（TaskLabelModel）返回。
 */
public class SignPickLabelActivity extends BaseActionBarActivity {

    private final List<TaskLabelModel> mDataList = new ArrayList<TaskLabelModel>();
    private final List<String> mNames = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private EmptyHintView mEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        getSupportActionBar().setTitle(R.string.task_label);
        mEmptyHint = (EmptyHintView) findViewById(R.id.empty_hint);
        ListView list = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("select", mDataList.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        doHttpGetLabels();
    }

    private void doHttpGetLabels() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        XHttpClient.post(URLList.getFullUrl("/rest/label/list.json"), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray array = payload == null ? null : payload.optJSONArray("labelList");
                if (array == null) {
                    return;
                }
                List<TaskLabelModel> labels = new Gson().fromJson(array.toString(),
                        new TypeToken<List<TaskLabelModel>>() {
                        }.getType());
                ArrayList<String> selected = getIntent().getStringArrayListExtra("select");
                mDataList.clear();
                mNames.clear();
                for (TaskLabelModel label : labels) {
                    if (selected == null || !selected.contains(label.getId())) {
                        mDataList.add(label);
                        mNames.add(label.getName());
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyHint.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
