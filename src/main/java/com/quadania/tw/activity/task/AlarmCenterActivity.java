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
import com.quadania.tw.adapter.AlarmCenterAdapter;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.view.EmptyHintView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒中心：我的全部提醒（/rest/user/my-all-remindinfo.json），已过的在上，
 * 中间一行“以上为历史提醒”（businessKey 为 "-1"），未到的在下。任务提醒打开任务详情，备忘打开提醒详情。
 */
public class AlarmCenterActivity extends BaseActionBarActivity {

    private final List<AlarmInfoModel> mListData = new ArrayList<AlarmInfoModel>();
    private AlarmCenterAdapter mAdapter;
    private EmptyHintView mEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        getSupportActionBar().setTitle(R.string.alarm_center);
        mEmptyHint = (EmptyHintView) findViewById(R.id.empty_hint);
        ListView list = (ListView) findViewById(R.id.listView);
        mAdapter = new AlarmCenterAdapter(mContext, mListData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmInfoModel model = mListData.get(position);
                Intent intent = null;
                if (TaskAlarmHelper.TASK.equals(model.getRemindType())) {
                    intent = new Intent(mContext, TaskDetailActivity.class);
                } else if (TaskAlarmHelper.MEMO.equals(model.getRemindType())) {
                    intent = new Intent(mContext, AlarmDetailActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("id", model.getBusinessKey());
                    startActivity(intent);
                }
            }
        });
        doHttpGetAlarms();
    }

    private void doHttpGetAlarms() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        XHttpClient.post(URLList.getFullUrl(URLList.URL_MY_ALL_REMINDINFO), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray array = payload == null ? null : payload.optJSONArray("remindInfoList");
                List<AlarmInfoModel> all = new ArrayList<AlarmInfoModel>();
                if (array != null) {
                    all = new Gson().fromJson(array.toString(), new TypeToken<List<AlarmInfoModel>>() {
                    }.getType());
                }
                long now = System.currentTimeMillis();
                List<AlarmInfoModel> history = new ArrayList<AlarmInfoModel>();
                List<AlarmInfoModel> coming = new ArrayList<AlarmInfoModel>();
                for (AlarmInfoModel m : all) {
                    (m.getRemindTime() <= now ? history : coming).add(m);
                }
                mListData.clear();
                mListData.addAll(history);
                if (!history.isEmpty() && !coming.isEmpty()) {
                    AlarmInfoModel tip = new AlarmInfoModel();
                    tip.setBusinessKey("-1");
                    mListData.add(tip);
                }
                mListData.addAll(coming);
                mAdapter.updateData(mListData);
                mEmptyHint.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
