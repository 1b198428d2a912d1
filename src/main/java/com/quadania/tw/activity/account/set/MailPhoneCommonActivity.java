/*
 * Runs the send-and-check step that verifies the user with a code sent to their phone or email
 * before a phone, email or security-question change. The "from" extra picks the target (2 phone, 1
 * email, 3 security question). For 3, the static FindConstant.THE_SPECIAL_WAY picks the channel (2
 * phone, 1 email). initData reads the address from the login model and starts a 60-second
 * countdown whose first tick asks the server to send the code. btnNextStep posts the typed code
 * for validation and, on success, opens the next screen and finishes. A Timer thread posts ticks
 * to a Handler so that button updates happen on the main thread.
 */
package com.quadania.tw.activity.account.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.FindConstant;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑账户
 * 修改手机号码，修改邮箱，修改安全问题
 */
public class MailPhoneCommonActivity extends BaseActionBarActivity implements View.OnClickListener{

	private TextView tvHint,tvOtherCheckWay;
	private EditText etInput;
	private Button btnSendCode,btnNextStep;
	/**
	 * The phone number or email the code is sent to. It stays null when no address is found, which
	 * blocks both the countdown and the send.
	 */
	private String PhoneEmail;
	private String randomCode, validateFlag;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Remaining seconds. startTask and updateTime write it, and the handler reads it to detect the
	 * first tick.
	 */
	private int mCount;
	/**
	 * Countdown start in seconds: the button shows 60 down to 0 before it is enabled again.
	 */
	private static final int COUNT_TOTAL = 60;
	private int fromFlag;
	private MyHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailphone_common);
		SetApplication.getInstance().addActivity(this);
		// Order matters here: initData needs the views, timer and handler that initView creates,
		// and it may start the countdown at once.
		initView();
		initData();
		initAction();
	}
	
	private void initView() {
		mTimer = new Timer();
		mHandler = new MyHandler(MailPhoneCommonActivity.this);
		// Defaults to 0 when the extra is absent, which falls to the last branch of initData and
		// leaves no address.
		fromFlag =  getIntent().getIntExtra("from", 0);
		tvHint = (TextView) findViewById(R.id.tvHint);
		etInput = (EditText) findViewById(R.id.etInput); 
		btnSendCode = (Button) findViewById(R.id.btnSendCode);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		tvOtherCheckWay = (TextView) findViewById(R.id.tvOtherCheckWay);
		// ORs the underline bit into the existing paint flags so that any other flags are kept.
		tvOtherCheckWay.getPaint().setFlags(tvOtherCheckWay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//下划线
		
	}

	
	private void initData() {
		if(2 == fromFlag){
			getSupportActionBar().setTitle(getString(R.string.change_phone_num));
			if(getLoginModel() == null || getLoginModel().getPhone() == null || "".equals(getLoginModel().getPhone())){
				toShowNoData(getResources().getString(R.string.phone_no_data));
			}else{
				PhoneEmail = getLoginModel().getPhone();
				String phoneNum = CommonMethod.getFormatPhoneNum(PhoneEmail);
				tvHint.setText(getResources().getString(R.string.input_hint)+phoneNum);
			}
		}else if(1 == fromFlag){
			getSupportActionBar().setTitle(getString(R.string.change_email_num));
			if(getLoginModel() == null || getLoginModel().getEmail() == null || "".equals(getLoginModel().getEmail())){
				toShowNoData(getResources().getString(R.string.mail_no_data));
			}else{
				PhoneEmail = getLoginModel().getEmail();
				String mailNum = CommonMethod.getFormatMailNum(PhoneEmail);
				tvHint.setText(getResources().getString(R.string.input_hint)+mailNum);
			}
		}else if(3 == fromFlag){
			// With from 3, the address comes from THE_SPECIAL_WAY; any value other than 1 or 2
			// leaves PhoneEmail null.
			if(FindConstant.THE_SPECIAL_WAY == 2){
				getSupportActionBar().setTitle(getString(R.string.change_phone_num));
				if(getLoginModel() == null || "".equals(getLoginModel().getPhone())){
					toShowNoData(getResources().getString(R.string.phone_no_data));
				}else{
					PhoneEmail = getLoginModel().getPhone();
					String phoneNum = CommonMethod.getFormatPhoneNum(PhoneEmail);
					tvHint.setText(getResources().getString(R.string.input_hint)+phoneNum);
				}
			}else if(FindConstant.THE_SPECIAL_WAY == 1){
				getSupportActionBar().setTitle(getString(R.string.change_email_num));
				if(getLoginModel() == null ||"".equals(getLoginModel().getEmail())){
					toShowNoData(getResources().getString(R.string.mail_no_data));
				}else{
					PhoneEmail = getLoginModel().getEmail();
					String mailNum = CommonMethod.getFormatMailNum(PhoneEmail);
					tvHint.setText(getResources().getString(R.string.input_hint)+mailNum);
				}
			}
		}else{
			toShowNoData(getResources().getString(R.string.question_no_data));
		}
		// With no address there is no countdown and so no code request. Otherwise the countdown
		// starts right away, so opening the screen sends the first code.
		if(TextUtils.isEmpty(PhoneEmail)){
			Toast.makeText(mContext,getResources().getString(R.string.user_empty_mobile_email),Toast.LENGTH_SHORT).show();
		}else{
			startTask();
		}
	}
	
	private void toShowNoData(String content) {
		CommonMethod.secondDialogShow(MailPhoneCommonActivity.this,getResources().getString(R.string.kindly_reminder),content,getResources().getString(R.string.sure));
	}
	
	private void initAction() {
		btnSendCode.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		tvOtherCheckWay.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnSendCode:
			// Resending restarts the countdown, whose first tick again triggers one request. The
			// button is disabled while a countdown runs, so the button schedules only one task at
			// a time.
			if(TextUtils.isEmpty(PhoneEmail)){
				Toast.makeText(mContext,getResources().getString(R.string.user_empty_mobile_email),Toast.LENGTH_SHORT).show();
			}else{
				startTask();
			}
			break;
		case R.id.btnNextStep:
			// The input is sent exactly as typed; only emptiness is checked here.
			randomCode = etInput.getText().toString();
			if(TextUtils.isEmpty(randomCode)){
				Toast.makeText(mContext,getResources().getString(R.string.get_random_code),Toast.LENGTH_SHORT).show();
			}else{
				toCheckMailorPhoneCode();
			}
			break;
		case R.id.tvOtherCheckWay:
			// Returns to the verification screen without a "from" extra and closes this one.
			startActivity(new Intent(MailPhoneCommonActivity.this,SecurityCheckCommonActivity.class));
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the running task and the timer thread so that no more ticks reach the handler once
		// the screen is gone.
		if (mTimerTask != null) {
			mTimerTask.cancel();
	    }
		mTimer.cancel();
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		WeakReference<MailPhoneCommonActivity> mActivity;
		MailPhoneCommonActivity mContext;

		public MyHandler(MailPhoneCommonActivity activity) {
			mActivity = new WeakReference<MailPhoneCommonActivity>(activity);
			mContext = mActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// updateTime shows the current value and then decrements it, so after the first
				// tick mCount is 59 and the test below is true once per countdown.
				mContext.updateTime();
				// the code is requested on the first tick of the countdown
				if(mCount == 59){
					getRandomCode();
				}
				break;
			}
		}
	}
	
	private void getRandomCode() {
		String url = "";
		XHttpParams params = new XHttpParamsWithToken(MailPhoneCommonActivity.this);
		// The endpoint and parameter name (mobile or email) follow the same target and channel
		// choice as initData, so the code goes to the address shown in the hint.
		if(2 == fromFlag){//修改手机号码
			url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
			params.put("userId", mLoginModel.getId());
			params.put("mobile",PhoneEmail);
		}else if(1 == fromFlag){//修改邮箱
			url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
			params.put("userId", mLoginModel.getId());
			params.put("email",PhoneEmail);
		}else if(3 == fromFlag){//修改安全问题
			if(FindConstant.THE_SPECIAL_WAY == 2){//验证码到手机获取
				url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
				params.put("userId", mLoginModel.getId());
				params.put("mobile",PhoneEmail);
			}else if(FindConstant.THE_SPECIAL_WAY == 1){//验证码到邮箱获取
				url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
				params.put("userId", mLoginModel.getId());
				params.put("email",PhoneEmail);
			}
		}else{
			return;
		}
		// The request is made only when checkHttp passes. On success, the response body goes only
		// to checkError, with no other handling.
		if (XHttpHelper.checkHttp(this)) {
			XHttpClient.post(url, params, new XHttpHandler(this,false,getString(R.string.loading),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					XHttpHelper.checkError(MailPhoneCommonActivity.this,responseBody);
				}
			});
		}
	}
	
	/**
	 * Posts the typed code to the validate endpoints, using the same target and channel choice as
	 * getRandomCode.
	 */
	private void toCheckMailorPhoneCode() {
		String url = "";
		XHttpParams params = new XHttpParamsWithToken(MailPhoneCommonActivity.this);
		if(2 == fromFlag){//修改手机号码
			url = URLList.getFullUrl("/rest/account-safe/validate-mobile-verification-code.json");
			params.put("userId", mLoginModel.getId());
			params.put("mobile",PhoneEmail);
			params.put("verificationCode",randomCode);			
		}else if(1 == fromFlag){//修改邮箱
			url = URLList.getFullUrl("/rest/account-safe/validate-email-verification-code.json");
			params.put("userId", mLoginModel.getId());
			params.put("email",PhoneEmail);
			params.put("verificationCode",randomCode);			
		}else if(3 == fromFlag){//修改安全问题
			if(FindConstant.THE_SPECIAL_WAY == 2){//验证码到手机获取
				url = URLList.getFullUrl("/rest/account-safe/validate-mobile-verification-code.json");
				params.put("userId", mLoginModel.getId());
				params.put("mobile",PhoneEmail);
				params.put("verificationCode",randomCode);		
			}else if(FindConstant.THE_SPECIAL_WAY == 1){//验证码到邮箱获取
				url = URLList.getFullUrl("/rest/account-safe/validate-email-verification-code.json");
				params.put("userId", mLoginModel.getId());
				params.put("email",PhoneEmail);
				params.put("verificationCode",randomCode);		
			}
		}else{
			return;
		}
		if (XHttpHelper.checkHttp(this)) {
			XHttpClient.post(url, params, new XHttpHandler(this,true,getString(R.string.loading),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject jsonObject =	XHttpHelper.checkError(
							MailPhoneCommonActivity.this,responseBody);
					if(jsonObject != null){
						// A validateFlag of "1" passes and "0" fails with a toast. Any other
						// value, or a null from checkError, leaves the screen unchanged.
						validateFlag = jsonObject.optString("validateFlag");
						if("1".equals(validateFlag)){//验证通过
							Toast.makeText(MailPhoneCommonActivity.this,"验证通过",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// THE_SPECIAL_WAY chooses the next screen, not fromFlag. Values 1 and
							// 2 go to the detail screen and 3 goes to choosing a security
							// question. fromFlag is forwarded as "from".
							if(FindConstant.THE_SPECIAL_WAY == 1){
								intent.setClass(MailPhoneCommonActivity.this,MailPhoneDetailCommonActivity.class);
							}else if(FindConstant.THE_SPECIAL_WAY == 2){
								intent.setClass(MailPhoneCommonActivity.this,MailPhoneDetailCommonActivity.class);
							}else if(FindConstant.THE_SPECIAL_WAY == 3){
								intent.setClass(MailPhoneCommonActivity.this,SecurityChooseQuestionActivity.class);
							}
							intent.putExtra("from",fromFlag);
							startActivity(intent);
							// Finishing removes this step from the back stack, so Back does not
							// return to a check that has already passed.
							finish();
						}else if("0".equals(validateFlag)){//验证码未通过
							Toast.makeText(MailPhoneCommonActivity.this,"验证未通过",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	private void startTask() {
		// The task runs on the Timer's own thread, so it only posts message 0 and leaves view
		// changes to the handler on the main thread.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		btnSendCode.setEnabled(false);
		mCount = COUNT_TOTAL;
		// Delay 0 and period 1000 ms: the first tick comes at once, then one per second.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	
	private void updateTime() {
		// Trace from 60: ticks 1 to 61 show 60 down to 0 and leave mCount at -1. Tick 62 cancels
		// the task and re-enables the button with the resend text, about 61 seconds after the
		// start.
		if (mCount < 0) {
			mTimerTask.cancel();
			btnSendCode.setEnabled(true);
			btnSendCode.setText(getResources().getString(R.string.get_new_code));
		} else {
			btnSendCode.setText(mCount + getResources().getString(R.string.code_later_get));
			mCount--;
		}
	}

}
