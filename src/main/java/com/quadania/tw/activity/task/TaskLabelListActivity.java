/*
 * Shows the tasks filed under one label. onCreate binds the list to mListData through
 * ScheduleItemNoHeadAdapter, then posts the "labelId" extra and the user id to the server. The
 * reply handler replaces the contents of mListData with the parsed taskList and refreshes both the
 * adapter and the empty hint. Tapping a row opens TaskDetailActivity with that task's id.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ScheduleItemNoHeadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.view.EmptyHintView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个标签下的任务（/rest/task/get-by-labelId.json），点一条打开详情。
 */
public class TaskLabelListActivity extends BaseActionBarActivity {

    /**
     * Filled in place, never replaced. The same list object goes to the adapter at construction
     * and again through updateData.
     */
    private final List<ScheduleModel> mListData = new ArrayList<ScheduleModel>();
    private ScheduleItemNoHeadAdapter mAdapter;
    private EmptyHintView mEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        getSupportActionBar().setTitle(R.string.task_label);
        mEmptyHint = (EmptyHintView) findViewById(R.id.empty_hint);
        ListView list = (ListView) findViewById(R.id.listView);
        mAdapter = new ScheduleItemNoHeadAdapter(mContext, mListData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions past the end of the data are ignored, so a row with no task
                // behind it cannot cause an IndexOutOfBoundsException.
                if (position < mListData.size()) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("id", mListData.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        // Loads only once, at creation. The list shows the server state as it was when the screen
        // opened.
        doHttpGetTasks(getIntent().getStringExtra("labelId"));
    }

    private void doHttpGetTasks(String labelId) {
        // When checkHttp reports no connection, nothing is requested and the list stays empty.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("labelId", labelId);
        XHttpClient.post(URLList.getFullUrl(URLList.SHOW_TASK_LABEL_LIST), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                // On an error reply, checkError gives null, so array is null and the list is still
                // cleared. A failed call therefore shows the empty hint instead of stale rows.
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray array = payload == null ? null : payload.optJSONArray("taskList");
                mListData.clear();
                if (array != null) {
                    // The anonymous TypeToken subclass keeps the List<ScheduleModel> element type
                    // that erasure would otherwise drop. Gson then maps each taskList element onto
                    // a ScheduleModel.
                    List<ScheduleModel> tasks = new Gson().fromJson(array.toString(),
                            new TypeToken<List<ScheduleModel>>() {
                            }.getType());
                    mListData.addAll(tasks);
                }
                mAdapter.updateData(mListData);
                mAdapter.notifyDataSetChanged();
                mEmptyHint.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
