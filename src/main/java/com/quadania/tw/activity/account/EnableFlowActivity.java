package com.quadania.tw.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 企业流程的启用/停用：启用时填写接收流程通知的邮箱和通知方式；结果（state、email、flowNotifType）返回企业详情页
 */
public class EnableFlowActivity extends BaseActionBarActivity {

	/** 通知方式：仅应用内 / 同时发邮件 */
	private static final int NOTIF_APP = 0;
	private static final int NOTIF_APP_AND_EMAIL = 1;

	private boolean mEnable;
	private String mCompanyId;
	private EditText mEmail;
	private CheckBox mNotifEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_flow);
		Intent intent = getIntent();
		mEnable = intent.getBooleanExtra("enable", true);
		mCompanyId = intent.getStringExtra("companyId");
		getSupportActionBar().setTitle(mEnable ? R.string.flow_enable : R.string.flow_disable);

		mEmail = (EditText) findViewById(R.id.flow_email);
		mNotifEmail = (CheckBox) findViewById(R.id.flow_notif_email);
		mEmail.setText(intent.getStringExtra("email"));
		mNotifEmail.setChecked(intent.getIntExtra("flowNotifType", NOTIF_APP) == NOTIF_APP_AND_EMAIL);
		findViewById(R.id.flow_enable_root).setVisibility(mEnable ? View.VISIBLE : View.GONE);

		Button sure = (Button) findViewById(R.id.btn_sure);
		sure.setText(mEnable ? R.string.flow_enable : R.string.flow_disable);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnable && TextUtils.isEmpty(mEmail.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.flow_email_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				doHttpSubmit();
			}
		});
	}

	private void doHttpSubmit() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		final String email = mEmail.getText().toString().trim();
		final int notifType = mNotifEmail.isChecked() ? NOTIF_APP_AND_EMAIL : NOTIF_APP;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("companyId", mCompanyId);
		String url;
		if (mEnable) {
			url = URLList.getFullUrl(URLList.URL_TO_ENFLOW);
			params.put("email", email);
			params.put("flowNotifType", notifType);
		} else {
			url = URLList.getFullUrl(URLList.URL_TO_DISABLE_ENFLOW);
		}
		XHttpClient.post(url, params, new XHttpHandler(mContext, true, getString(R.string.operating), false) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject json = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (json == null) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("state", mEnable);
				data.putExtra("email", email);
				if (mEnable) {
					data.putExtra("flowNotifType", notifType);
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
