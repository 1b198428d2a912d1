package com.quadania.tw.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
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
 * 创建公司：填写公司全称与简称，创建者成为该公司的管理员
 */
public class ComCreateActivity extends BaseActionBarActivity {
	private EditText mName;
	private EditText mAbbreviation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_create);
		setTitle(R.string.com_create);
		mName = (EditText) findViewById(R.id.et_company_name);
		mAbbreviation = (EditText) findViewById(R.id.et_abbreviation_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			String name = mName.getText().toString().trim();
			String abbreviation = mAbbreviation.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, R.string.com_name_empty, Toast.LENGTH_SHORT).show();
			} else {
				// 简称不填时与全称相同
				doHttpCreate(name, TextUtils.isEmpty(abbreviation) ? name : abbreviation);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doHttpCreate(String name, String abbreviation) {
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("companyName", name);
			params.put("abbreviationName", abbreviation);
			XHttpClient.post(URLList.getFullUrl("/rest/registercompany/add-company.json"), params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_UPDATE);
						intent.putExtra("uuid", payload.optString("companyUuid"));
						sendBroadcast(intent);
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}
	}
}
