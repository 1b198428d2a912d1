package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首次登录完善资料：姓名（必填）、性别、职位，保存后写回本地登录信息
 */
public class PerfectInformationActivity extends BaseActionBarActivity {
	private EditText mName;
	private EditText mJob;
	private RadioGroup mGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);
		setTitle(R.string.perfect_info);
		mName = (EditText) findViewById(R.id.et_name);
		mJob = (EditText) findViewById(R.id.et_job);
		mGender = (RadioGroup) findViewById(R.id.rg_gender);
		if (mLoginModel != null) {
			mName.setText(mLoginModel.getName());
			mJob.setText(mLoginModel.getJobTitle());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_done) {
			return super.onOptionsItemSelected(item);
		}
		String name = mName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, R.string.name_empty, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("name", name);
			params.put("jobTitle", mJob.getText().toString().trim());
			params.put("gender", mGender.getCheckedRadioButtonId() == R.id.rb_female ? 2 : 1);
			XHttpClient.post(URLList.getFullUrl("/rest/user/update-user-info.json"), params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject result = XHttpHelper.checkError(mContext, responseBody);
					JSONObject user = result == null ? null : result.optJSONObject("user");
					if (user != null) {
						LoginModel model = new Gson().fromJson(user.toString(), LoginModel.class);
						mLoginModel.setName(model.getName());
						mLoginModel.setGender(model.getGender());
						mLoginModel.setJobTitle(model.getJobTitle());
						SharedHelper.setLoginInfo(mContext, new Gson().toJson(mLoginModel));
						sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
						finish();
					}
				}
			});
		}
		return true;
	}
}
