/*
 * Shows the details of one task log entry fetched from the server. onCreate inflates the layout,
 * sets the action bar title and binds the three text views, then sends a request only when the
 * launching intent has a non-empty "log_id" extra. The success callback takes the "tasklog" field
 * from the checked payload, parses it into a TaskLogModel with Gson and passes it to updateView,
 * which fills each view only when its value is non-empty. initView has to run before the request
 * is sent because updateView writes to the fields it sets.
 */
package com.quadania.tw.activity.square;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TaskLogModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class DynamicDetailActivity extends BaseActionBarActivity {

    private TextView operator_name;
    private TextView operator_time;
    private TextView operate_content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_layout);
        
        getSupportActionBar().setTitle(getResources().getString(R.string.trend_detail));
        
        initView();
        
        // With a missing or empty "log_id", no request is sent and the views keep whatever text
        // the layout gives them.
        String logId = getIntent().getStringExtra("log_id");
        if(!TextUtils.isEmpty(logId)){
            getDataFromNet(logId);
        }
    }

    private void initView() {
        operator_name = (TextView) findViewById(R.id.operator_name);
        operator_time = (TextView) findViewById(R.id.operator_time);
        operate_content = (TextView) findViewById(R.id.operate_content);
    }
    
    private void updateView(TaskLogModel model){
        // Each field is written only when it is non-empty, so a missing value leaves that view's
        // current text in place instead of blanking it.
        if(!TextUtils.isEmpty(model.getUserName())){
            operator_name.setText(model.getUserName());
        }
        
        if(!TextUtils.isEmpty(model.getCreatedDate())){
            // The creation date arrives as text and is parsed to a long before formatting, so it
            // must be plain decimal digits; Long.parseLong throws NumberFormatException for
            // anything else.
            operator_time.setText(DateUtils.getFromatDateFromLong2(Long.parseLong(model.getCreatedDate())));
        }
        
        // changeContent takes priority, and content is shown only when changeContent is empty;
        // when both are empty the content view is left untouched.
        if(!TextUtils.isEmpty(model.getChangeContent())){
            operate_content.setText(model.getChangeContent());
        }else if(!TextUtils.isEmpty(model.getContent())){
            operate_content.setText(model.getContent());
        }
    }
    
    private void getDataFromNet(String logId){
        // When checkHttp returns false, nothing is posted and no callback runs.
        if(XHttpHelper.checkHttp(mContext)){
            final String url = URLList.getFullUrl("/rest/task/get-detaillog.json");
            
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("logId", logId);
            
            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            
            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header,
                                String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            LogUtils.d(" success:" + responseBody);
                            // A null result from checkError ends the callback without touching the
                            // views.
                            JSONObject payload = XHttpHelper.checkError(mContext,
                                            responseBody, false);
                            
                            if (payload != null) {
                                if (payload.has("tasklog")) {
                                    // optString turns a nested JSON object into its JSON text,
                                    // which Gson then parses on its own into the model.
                                    String taskLog = payload.optString("tasklog");
                                    Gson gson = new Gson();
                                    TaskLogModel model = gson.fromJson(taskLog, TaskLogModel.class);
                                    if(model != null){
                                        updateView(model);
                                    }
                                }
                            }
                            
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header,
                                String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                            // The toast is the only visible result of a failed request; the detail
                            // views keep their earlier content.
                            Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }
}
