/*
 * Offers up to three ways to pass a security check as clickable rows: a phone code, an email code
 * or a security answer. On creation it asks the server's get-safe-mode endpoint which ways the
 * account has, hides each row whose flag is not "1", and shows the save_no_way dialog when all
 * three end up hidden. A click on the phone or email row opens MailPhoneCommonActivity only when
 * the login model holds a non-empty phone or email. The answer row always opens
 * SecurityCheckAnswerActivity.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.CommonMethod;

import org.apache.http.Header;
import org.json.JSONObject;

public class SecurityCheckCommonActivity extends BaseActionBarActivity implements View.OnClickListener{
	/**
	 * The rows keep the visibility the layout gives them until the get-safe-mode response changes
	 * it; nothing else in this class touches their visibility.
	 */
	private RelativeLayout relByPhoneCode;
	private RelativeLayout relByEmailCode;
	private RelativeLayout relBySecurityAnwser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_check_common);
		getSupportActionBar().setTitle(getString(R.string.security_check));
		SetApplication.getInstance().addActivity(this);
		initView();
		initAction();
	}

	private void initView() {
		relByPhoneCode=(RelativeLayout)findViewById(R.id.relByPhoneCode);
		relByEmailCode=(RelativeLayout)findViewById(R.id.relByEmailCode);
		relBySecurityAnwser=(RelativeLayout)findViewById(R.id.relBySecurityAnwser);
		// getSaveMode needs the three rows found above, because its callback sets their
		// visibility.
		getSaveMode();
	}

	private void initAction() {
		relByPhoneCode.setOnClickListener(this);
		relByEmailCode.setOnClickListener(this);
		relBySecurityAnwser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.relByPhoneCode:
			// This checks the locally held login model, not the server flag; a null model, a null
			// phone or an empty phone all show the phone_no_data notice instead of navigating.
			if(getLoginModel()!=null&&null!=getLoginModel().getPhone()&&!"".equals(getLoginModel().getPhone())){
				intent.setClass(this, MailPhoneCommonActivity.class);
				// The from value tells the opened screen which row started it: 2 for phone, 1 for
				// email, 3 for the answer screen.
				intent.putExtra("from", 2);
				startActivity(intent);
			}else{
				CommonMethod.toShowNoData(this,getResources().getString(R.string.phone_no_data));
			}
			break;
		case R.id.relByEmailCode:
			if(getLoginModel()!=null&&null!=getLoginModel().getEmail()&&!"".equals(getLoginModel().getEmail())){
				intent.setClass(this, MailPhoneCommonActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}else{
				CommonMethod.toShowNoData(this,getResources().getString(R.string.mail_no_data));
			}
			break;
		case R.id.relBySecurityAnwser:
			intent.setClass(this,SecurityCheckAnswerActivity.class);
			intent.putExtra("from", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getSaveMode() {
		String url = URLList.getFullUrl("/rest/account-safe/get-safe-mode.json");
		XHttpParams params = new XHttpParamsWithToken(this);
		params.put("userId", mLoginModel.getId());
		// When checkHttp returns false no request is sent and the rows keep their layout
		// visibility.
		if (XHttpHelper.checkHttp(this)) {
			XHttpClient.post(url, params, new XHttpHandler(this, true,
					getString(R.string.loading), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								String response) {
							JSONObject mJSONObject = XHttpHelper.checkError(
									SecurityCheckCommonActivity.this, response);

							// A null result from checkError ends the callback without touching any
							// row.
							if (mJSONObject != null) {
								// Only the exact text "1" shows a row, so a missing key, which
								// optString turns into an empty string, hides it just as "0" does.
								String existEmailFlag=mJSONObject.optString("existEmailFlag");
								String existPhoneNumbFlag=mJSONObject.optString("existPhoneNumbFlag");
								String setAnswerQuestionFlag=mJSONObject.optString("setAnswerQuestionFlag");
								if("1".equals(existEmailFlag)){
									relByEmailCode.setVisibility(View.VISIBLE);
								}else{
									relByEmailCode.setVisibility(View.GONE);
								}
								if("1".equals(existPhoneNumbFlag)){
									relByPhoneCode.setVisibility(View.VISIBLE);

								}else{
									relByPhoneCode.setVisibility(View.GONE);
								}
								if("1".equals(setAnswerQuestionFlag)){
									relBySecurityAnwser.setVisibility(View.VISIBLE);
								}else{
									relBySecurityAnwser.setVisibility(View.GONE);
								}
								// Checked only after all three updates; for example, flags "0",
								// "1", "0" leave just the phone row visible and no dialog, while
								// three flags other than "1" show the save_no_way dialog.
								if(relByPhoneCode.getVisibility()==View.GONE&&relByEmailCode.getVisibility()==View.GONE&&relBySecurityAnwser.getVisibility()==View.GONE){
									CommonMethod.noDataDialogShow(SecurityCheckCommonActivity.this, getResources().getString(R.string.save_no_way));
								}
							}
						}
			});
		}
	}
}
