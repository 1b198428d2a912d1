/*
 * Lets a user set a new password, with the current one passed in as the "password" intent extra.
 * The confirm button is made unclickable until both entry fields hold text. A click checks that
 * both entries match, that the length is 6 to 16 characters, and that the current password is
 * present. It then sends the current and new passwords 3DES-encrypted to the change-password
 * endpoint. On success it clears the must-set-password flag, opens MainActivity and finishes.
 */
package com.quadania.tw.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.security.TWcipher;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	private EditText et_pwd;
	private EditText et_pwd_again;
	private Button btn_sure;

	/**
	 * Read once in onCreate. A missing or empty extra blocks submission with a toast in onClick.
	 */
	private String oldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_password_reset);
		getSupportActionBar().setTitle(R.string.user_pwd_set);
		oldPassword = getIntent().getStringExtra("password");
		initView();
	}

	protected void initView() {
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		et_pwd.addTextChangedListener(new EditChangeListener());
		et_pwd_again.addTextChangedListener(new EditChangeListener());
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		btn_sure.setClickable(false);
		btn_sure.setBackgroundResource(R.drawable.btn_login_gray);
	}

	/**
	 * One instance is attached to each field, and both recompute from both fields' text after any
	 * change. So clearing either field makes the button unclickable again.
	 */
	class EditChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String pwd = et_pwd.getText().toString();
			String password = et_pwd_again.getText().toString();
			if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(password)) {
				btn_sure.setClickable(false);
				btn_sure.setBackgroundResource(R.drawable.btn_login_gray);
			} else {
				btn_sure.setClickable(true);
				btn_sure.setBackgroundResource(R.drawable.btn_big_blue_selector);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// old and newP are the first and second entries of the new password. Only newP is sent
			// as newPassword, while the current password comes from oldPassword.
			String old = et_pwd.getText().toString();
			String newP = et_pwd_again.getText().toString();
			if (TextUtils.isEmpty(old) || TextUtils.isEmpty(newP)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_new_pwd),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The entries are compared before the length checks, so mismatched entries are
			// reported even when both are too short.
			if (!newP.equals(old)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_pwd_no_common),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (newP.length() < 6) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_pwd_short),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (newP.length() > 16) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_pwd_long),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_old_pwd),
						Toast.LENGTH_SHORT).show();
				break;
			}
			doHttpChange(oldPassword, newP);
			break;

		default:
			break;
		}
	}

	private void doHttpChange(String password, String newpassword) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/security/change-password.json");

			XHttpParams params = new XHttpParamsWithToken(mContext);
			
			String encryptPwd = TWcipher.getInstantce().Des3Encrypt(password);
			String encryptNewPwd = TWcipher.getInstantce().Des3Encrypt(newpassword);
			
			// If either encryption returns empty, a generic error toast is shown and nothing is
			// sent.
			if(TextUtils.isEmpty(encryptPwd) || TextUtils.isEmpty(encryptNewPwd)) {
				Toast.makeText(mContext,
						mContext.getText(R.string.op_error), Toast.LENGTH_SHORT)
						.show();
			}else {
				params.put("password", encryptPwd);
				params.put("newPassword", encryptNewPwd);
				
				XHttpClient.post(
						url,
						params,
						true,
						new XHttpHandler(mContext, true, getResources().getString(
								R.string.modify_pwd_ing), false) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode, Header[] header, String responseBody) {
								JSONObject object = XHttpHelper.checkError(mContext,
										responseBody, getResources().getString(R.string.modify_pwd_error));
								if (object != null) {
									Toast.makeText(mContext, getResources()
											.getString(R.string.modify_pwd_success),
											Toast.LENGTH_LONG).show();
									// Clearing this flag is done only after the server confirms
									// the change, so a failed request leaves the requirement in
									// place.
									SharedHelper.setMustSetPwd(mContext, false);
									mContext.startActivity(new Intent(mContext, MainActivity.class));
									finish();

								}
							}
						});
			}
		}
	}
}
