package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.SummaryCommentModel;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论一条工作总结（/rest/work-summary/comment.json），新评论以 “summaryCommentModel” 返回给详情页。
 */
public class SummaryNewCommentActivity extends BaseActionBarActivity {

    private EditText mEdit;
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_new_comment);
        getSupportActionBar().setTitle(R.string.discuss);
        mId = getIntent().getStringExtra("id");
        mEdit = (EditText) findViewById(R.id.comment_edit);
        TextView content = (TextView) findViewById(R.id.summary_content);
        String text = getIntent().getStringExtra("content");
        content.setText(text == null ? "" : text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            doHttpComment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doHttpComment() {
        String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("wsId", mId);
        params.put("content", text);
        XHttpClient.post(URLList.getFullUrl("/rest/work-summary/comment.json"), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (payload != null && payload.optJSONObject("comment") != null) {
                    SummaryCommentModel model = new Gson().fromJson(payload.optJSONObject("comment").toString(),
                            SummaryCommentModel.class);
                    Intent data = new Intent();
                    data.putExtra("summaryCommentModel", model);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }
}
