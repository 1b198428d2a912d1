/*
 * Shows the latest app version and its notes, fetched from the update-check endpoint, and lets the
 * user open the update link. The forceUpdate extra is read once into mForce, which hides the later
 * button, keeps the screen open after an update tap and ignores the back key. mVersionModel stays
 * null until the request succeeds, so onClick checks it before using the url.
 */
package com.quadania.tw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.VersionModel;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.PhoneUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本更新提示：forceUpdate 为 1 时不能跳过，返回键也不关闭
 */
public class UpdateMustActivity extends BaseActionBarActivity implements View.OnClickListener {
	private boolean mForce;
	private VersionModel mVersionModel;
	private TextView mVersion;
	private TextView mNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_must);
		// Any value but 1, or a missing extra (which reads as the default 0), leaves the update
		// optional.
		mForce = getIntent().getIntExtra("forceUpdate", 0) == 1;
		mVersion = (TextView) findViewById(R.id.tv_version);
		mNote = (TextView) findViewById(R.id.tv_note);
		findViewById(R.id.btn_update).setOnClickListener(this);
		View later = findViewById(R.id.btn_later);
		later.setOnClickListener(this);
		later.setVisibility(mForce ? View.GONE : View.VISIBLE);
		doHttpVersion();
	}

	private void doHttpVersion() {
		// With no network the request is skipped, so the labels are not filled and mVersionModel
		// stays null.
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParams(mContext);
		params.put("deviceId", PhoneUtils.getImei(mContext));
		params.put("system", AppUtils.getAppSystemID(mContext));
		params.put("code", AppUtils.getVersionCode(mContext));
		XHttpClient.get(URLList.getFullUrl("/app/update-check.json"), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
				if (payload != null) {
					// Gson maps the payload's fields onto VersionModel; the update button later
					// reads its update url from this model.
					mVersionModel = new Gson().fromJson(payload.toString(), VersionModel.class);
					mVersion.setText(getString(R.string.version, mVersionModel.getVersion()));
					mNote.setText(mVersionModel.getNote());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_update) {
			// Before the request succeeds, or when the url is empty, the tap opens nothing; a
			// non-forced screen still closes.
			if (mVersionModel != null && !TextUtils.isEmpty(mVersionModel.getUpdateUrl())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionModel.getUpdateUrl())));
			}
			if (!mForce) {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mForce) {
			super.onBackPressed();
		}
	}
}
