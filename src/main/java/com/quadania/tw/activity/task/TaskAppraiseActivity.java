package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评价任务：打分和评语提交到 /rest/task/comment-on-finally.json。
 * “model”可以是 TaskModel（详情页）或 ScheduleModel（日程列表），结果以 “model”（TaskModel）返回。
 */
public class TaskAppraiseActivity extends BaseActionBarActivity {

    private RatingBar mRating;
    private EditText mEdit;
    private String mTaskId;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_appraise);
        getSupportActionBar().setTitle(R.string.evalute);
        mRating = (RatingBar) findViewById(R.id.rating);
        mEdit = (EditText) findViewById(R.id.appraise_edit);
        Parcelable model = getIntent().getParcelableExtra("model");
        if (model instanceof TaskModel) {
            mTaskId = ((TaskModel) model).getId();
        } else if (model instanceof ScheduleModel) {
            mTaskId = ((ScheduleModel) model).getId();
        }
        mPosition = getIntent().getIntExtra("position", -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            doHttpSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doHttpSubmit() {
        if (mTaskId == null || !XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        params.put("taskId", mTaskId);
        params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
        params.put("score", "" + (int) mRating.getRating());
        XHttpClient.post(URLList.getFullUrl(URLList.URL_TASK_COMMENT), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody,
                        getString(R.string.error_evaluate_task));
                if (payload != null && payload.optJSONObject("task") != null) {
                    TaskModel model = new Gson().fromJson(payload.optJSONObject("task").toString(), TaskModel.class);
                    // change_type 7：已评价，与列表里快捷评价相同
                    Intent broadcast = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("taskModel", ScheduleModel.task2Schedule(model));
                    bundle.putInt("position", mPosition);
                    bundle.putInt("change_type", 7);
                    broadcast.putExtra("bundle", bundle);
                    sendBroadcast(broadcast);
                    Intent data = new Intent();
                    data.putExtra("model", model);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }
}
