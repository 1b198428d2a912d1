/*
 * Changes the account password. onClick checks the three fields in order and shows the first
 * failing message; doHttpChange then encrypts the old and new passwords with TWcipher's
 * Des3Encrypt and posts them with the token parameters. The screen closes only when the response
 * passes checkError.
 */
package com.quadania.tw.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.quadania.tw.security.TWcipher;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码（6～16 位）、确认新密码
 */
public class ChangePasswordActivity extends BaseActionBarActivity implements View.OnClickListener {
	private EditText etOld;
	private EditText etNew;
	private EditText etAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTitle(R.string.account_security_layout_change_password);
		etOld = (EditText) findViewById(R.id.et_old_pwd);
		etNew = (EditText) findViewById(R.id.et_pwd);
		etAgain = (EditText) findViewById(R.id.et_pwd_again);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String oldP = etOld.getText().toString();
		String newP = etNew.getText().toString();
		String again = etAgain.getText().toString();
		// 0 means no error; each branch stores a string resource id, so only the first failing
		// rule is reported.
		int error = 0;
		if (TextUtils.isEmpty(oldP)) {
			error = R.string.user_empty_old_pwd;
		} else if (TextUtils.isEmpty(newP)) {
			error = R.string.user_empty_new_pwd;
		} else if (newP.length() < 6) {
			error = R.string.user_pwd_short;
		} else if (newP.length() > 16) {
			error = R.string.user_pwd_long;
		} else if (!newP.equals(again)) {
			error = R.string.user_pwd_no_common;
		}
		if (error != 0) {
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			return;
		}
		doHttpChange(oldP, newP);
	}

	private void doHttpChange(String password, String newPassword) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		String encryptPwd = TWcipher.getInstantce().Des3Encrypt(password);
		String encryptNewPwd = TWcipher.getInstantce().Des3Encrypt(newPassword);
		// An empty cipher result stops the request with a generic error instead of posting empty
		// fields.
		if (TextUtils.isEmpty(encryptPwd) || TextUtils.isEmpty(encryptNewPwd)) {
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("password", encryptPwd);
		params.put("newPassword", encryptNewPwd);
		XHttpClient.post(URLList.getFullUrl("/rest/security/change-password.json"), params,
				new XHttpHandler(mContext, true, getString(R.string.modify_pwd_ing), false) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// checkError receives the change-password failure message; a null result keeps the
				// screen open so the user can try again.
				JSONObject object = XHttpHelper.checkError(mContext, responseBody, getString(R.string.modify_pwd_error));
				if (object != null) {
					Toast.makeText(mContext, R.string.modify_pwd_success, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}
}
