package com.quadania.tw.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.group.GroupReportDemandModel;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 按群上报要求（"model"）提交自己的上报内容，成功返回 RESULT_OK。
 */
public class GroupReportCreateActivity extends BaseActionBarActivity {

	private GroupReportDemandModel mModel;
	private EditText mContent;
	private boolean mSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_report_create);
		getSupportActionBar().setTitle(R.string.group_report_create_title);
		mModel = getIntent().getParcelableExtra("model");
		((TextView) findViewById(R.id.digest)).setText(mModel.getDigest());
		mContent = (EditText) findViewById(R.id.content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSubmit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSubmit() {
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, R.string.group_report_content_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSubmitting || !XHttpHelper.checkHttp(mContext)) {
			return;
		}
		mSubmitting = true;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("groupId", mModel.getGroupId());
		params.put("reportRequestId", mModel.getReportRequestId());
		params.put("content", content);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_GROUP_REPORT_ADD_REPORT), params, new XHttpHandler(mContext, true, getString(R.string.report_ing), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (payload != null) {
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mSubmitting = false;
			}
		});
	}
}
