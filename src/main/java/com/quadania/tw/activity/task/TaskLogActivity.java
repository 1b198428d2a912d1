/*
 * Shows the change log of one task. onCreate posts the "id" extra with the user id. On success,
 * the logList array is parsed into TaskLogModel objects and a new TaskLogAdapter is set on the
 * list. A text view is shown when there are no entries. Entries keep the order the server sends.
 */
package com.quadania.tw.activity.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskLogAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TaskLogModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务日志：按任务 id 取变更记录（/rest/task/get-log.json），新的在前。
 */
public class TaskLogActivity extends BaseActionBarActivity {

    private ListView mListView;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_log);
        getSupportActionBar().setTitle(R.string.task_log);
        mListView = (ListView) findViewById(R.id.log_list);
        mEmptyView = (TextView) findViewById(R.id.empty_text);
        doHttpGetLog(getIntent().getStringExtra("id"));
    }

    private void doHttpGetLog(String taskId) {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("taskId", taskId);
        XHttpClient.post(URLList.getFullUrl(URLList.URL_TASK_LOG), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                // An error reply returns early. The list then has no adapter, and the empty text
                // stays as the layout defines it.
                if (payload == null) {
                    return;
                }
                // Starts as an empty list. A reply without logList still installs an adapter and
                // shows the empty text.
                List<TaskLogModel> list = new ArrayList<TaskLogModel>();
                JSONArray array = payload.optJSONArray("logList");
                if (array != null) {
                    list = new Gson().fromJson(array.toString(), new TypeToken<List<TaskLogModel>>() {
                    }.getType());
                }
                // A new adapter is created for each reply rather than an existing one being
                // updated. Only one request is made per screen, so this happens once.
                mListView.setAdapter(new TaskLogAdapter(mContext, list));
                mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
