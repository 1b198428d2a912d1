package com.quadania.tw.activity.task;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 备忘提醒详情（/rest/user/memo-remind-detail.json）：标题、提醒时间、备注。
 */
public class AlarmDetailActivity extends BaseActionBarActivity {

    private TextView mTitle;
    private TextView mTime;
    private TextView mMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detail);
        getSupportActionBar().setTitle(R.string.alarm_detail);
        mTitle = (TextView) findViewById(R.id.alarm_title);
        mTime = (TextView) findViewById(R.id.alarm_time);
        mMemo = (TextView) findViewById(R.id.alarm_memo);
        doHttpGetDetail(getIntent().getStringExtra("id"));
    }

    private void doHttpGetDetail(String id) {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("id", id);
        params.put("companyId", StringUtils.checkNull(getIntent().getStringExtra("companyId")));
        XHttpClient.post(URLList.getFullUrl(URLList.URL_MEMO_REMIND_DETAIL), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONObject info = payload == null ? null : payload.optJSONObject("remindInfo");
                if (info == null) {
                    return;
                }
                AlarmInfoModel model = new Gson().fromJson(info.toString(), AlarmInfoModel.class);
                mTitle.setText(StringUtils.checkNull(model.getTitle()));
                mTime.setText(TimeUtils.genTimeDetail(model.getRemindTime()));
                mMemo.setText(StringUtils.checkNull(model.getMemo()));
            }
        });
    }
}
