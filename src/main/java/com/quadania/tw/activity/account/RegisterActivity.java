/*
 * Handles sign-up: it validates the form, asks the server to send a verification code to the typed
 * phone or email, and posts the registration. A successful code request starts a countdown. A
 * Timer ticks once a second and sends message 0 to MyHandler, which calls updateTime(true) on the
 * main thread to relabel and lock the send button until the count runs out. A successful
 * registration stores the decrypted app token, the login model, the member row and any company
 * list. It then opens MainActivity, broadcasts the register-success intent and finishes. onDestroy
 * cancels the timer and pending messages so no tick reaches a destroyed activity.
 */
package com.quadania.tw.activity.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.security.TWcipher;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private EditText mEditEmail;
	private EditText mEditName;
	private EditText mEditCode;
	private EditText mEditPassword;
	private Button mBtnRegister;
	private Button mBtnSendCode;
	private TextView mTextError;
	private ScrollView mScroll;
	private LinearLayout mScrollChild;
	/**
	 * Created in onCreate by initHandler, so it must exist before startTask schedules the timer
	 * that sends to it.
	 */
	private MyHandler mHandler;
	/**
	 * Seconds left in the countdown. It is set to COUNT_TOTAL by startTask and decremented after
	 * each tick is shown, so a value below zero means the countdown is over.
	 */
	private int mCount;
	private static final int COUNT_TOTAL = 59;
	/**
	 * The account a code was last sent to. The countdown label is shown only while the email field
	 * still equals this value.
	 */
	private String lastPhone;
	private Timer mTimer;
	private SharedPreferences companyInfoPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setTitle(R.string.user_register);
		initView();
		initHandler();
	}

	protected void initView() {
		mEditEmail = (EditText) findViewById(R.id.email);
		mEditName = (EditText) findViewById(R.id.name);
		mEditCode = (EditText) findViewById(R.id.code);
		mEditPassword = (EditText) findViewById(R.id.pwd);
		mBtnRegister = (Button) findViewById(R.id.btn_go);
		mBtnSendCode = (Button) findViewById(R.id.send_code);
		mTextError = (TextView) findViewById(R.id.text_error);
		mScroll = (ScrollView) findViewById(R.id.s);
		mScrollChild = (LinearLayout) findViewById(R.id.i);
		mBtnRegister.setOnClickListener(this);
		mBtnSendCode.setOnClickListener(this);
		mEditEmail.addTextChangedListener(textWatcher);
		// After each layout pass, if the form is more than 100 px taller than the visible scroll
		// area and the email field is not receiving keyboard input, scroll to the bottom so the
		// lower fields and buttons come into view.
		mScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int offset = mScrollChild.getMeasuredHeight()
								- mScroll.getMeasuredHeight();

						if ((offset > 100)
								&& !mEditEmail.isInputMethodTarget()) {
							scrollToBottom(mScroll, offset);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		String email = mEditEmail.getText().toString();
		switch (v.getId()) {
		// Checks run in a fixed order (code, account, password, then length) and stop at the first
		// failure with a toast. The password must be 6 to 16 characters inclusive, so 5 is
		// rejected and 16 is accepted.
		case R.id.btn_go:
			String code = mEditCode.getText().toString();
			String name = mEditName.getText().toString();
			String password = mEditPassword.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_verify),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_mobile_email),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_pwd),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.length() < 6) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_pwd_short),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.length() > 16) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_pwd_long),
						Toast.LENGTH_SHORT).show();
				break;
			}
			doHttpRegister(email, code, name, password);
			break;

		case R.id.send_code:
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.user_empty_mobile_email),
						Toast.LENGTH_SHORT).show();
				break;
			}
			doHttpCode(email);
			break;
		default:
			break;
		}
	}

	private void doHttpRegister(final String email, String code, String name,
			final String password) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/register.json");

			XHttpParams params = new XHttpParams(mContext);
			params.put("eop", email);
			params.put("name", name);
			params.put("captcha", code);
			params.put("platform", "android");
			params.put("mac", PhoneUtils.getMac(mContext));
			params.put("os", PhoneUtils.getAndroidVersion());
			params.put("device", PhoneUtils.getModel());
			params.put("device_width", PxUtils.getDeviceWidth());
			params.put("device_height", PxUtils.getDeviceHeight());
			params.put("imei", PhoneUtils.getImei(mContext));
			params.put("imsi", PhoneUtils.getImsi(mContext));
			params.put("versionCode", AppUtils.getVersionCode(mContext));

			// The password is sent only in 3DES-encrypted form. An empty result aborts with a
			// generic error toast and no request is made.
			String encryptPwd = TWcipher.getInstantce().Des3Encrypt(password);
			if (TextUtils.isEmpty(encryptPwd)) {
				Toast.makeText(mContext,
						mContext.getText(R.string.op_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				params.put("password", encryptPwd);
				
				XHttpClient.post(
						url,
						params,
						new XHttpHandler(mContext, true, getResources()
								.getString(R.string.register_ing), true) {
							@Override
							public void onSuccess(int statusCode,
									Header[] header, String responseBody) {
								JSONObject object = XHttpHelper
										.checkError(
												mContext,
												responseBody,
												getResources().getString(
														R.string.register_error));
								// A null result from checkError leaves the user on this screen
								// with nothing further done here.
								if (object != null) {
									JSONObject user = object
											.optJSONObject("user");
									String QRcode = object.optString("qrcode");
									String imToken = object.optString("__im_token");
									String token = object.optString("__token");
									String deviceId = object.optString("deviceId");
									if(!TextUtils.isEmpty(deviceId)) {
										SharedHelper.setDeviceId(mContext, deviceId);
									}
									// The server token arrives encrypted. The decrypted value is
									// saved as the app token, and if decryption yields nothing the
									// registration is treated as failed even though the server
									// accepted it.
									String finalToken = TWcipher.getInstantce().Des3Decrypt(token);
									if(TextUtils.isEmpty(finalToken)) {
										Toast.makeText(mContext, getResources().getString(R.string.register_error), Toast.LENGTH_SHORT).show();
									} else {
										SharedHelper.setAppToken(mContext, finalToken);
										
										SocketHelper.isAutoLogin = false;
										SharedUtils.setString(mContext, "login_name", email);
										SharedHelper.setAppLogout(mContext, false);
										
										Gson g = new Gson();
										LoginModel mineModel = g.fromJson(
												user.toString(), LoginModel.class);
										mineModel.setQrcode(QRcode);
										mineModel.setImToken(imToken);
										// The login model keeps the token exactly as received, not
										// the decrypted value passed to setAppToken.
										mineModel.setToken(token);
										SharedHelper.setLoginInfo(mContext,
												g.toJson(mineModel));
										SharedHelper.setAppFirstStart(mContext, Integer.toString(2), false);

										MemberDBHelper db = MemberDBHelper
												.getInstance();
										// The database is opened and closed around a single upsert
										// of the new member.
										db.openDatabase();
										db.updateOrInsertMember(mineModel);
										db.closeDatabase();

										try
										{
											// The company list is stored as raw JSON text only
											// when the response contains it. A JSON error here is
											// only logged and does not block entering
											// MainActivity.
											if (object.has("comanyList") && (object.getJSONArray("comanyList") != null))
											{
												JSONArray comanyList = object.getJSONArray("comanyList");
												companyInfoPreferences = getSharedPreferences("about_company", MODE_PRIVATE);
												SharedPreferences.Editor editor = companyInfoPreferences.edit();
												editor.putString("company_info", comanyList.toString());
												editor.commit();
											}
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
										
										Intent intent = new Intent(mContext,
												MainActivity.class);
										intent.putExtra("isfirstlogin", true);
										mContext.startActivity(intent);
										sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_REGISTER_SUCCESS));
										finish();
										
									}
								}
							}
						});
			}
		}
	}

	private void doHttpCode(final String phone) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/security/register-captcha.json");

			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("account", phone);

			XHttpClient.post(url, params, new XHttpHandler(mContext, false,
					null, true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject object = XHttpHelper

					.checkError(
							mContext,
							responseBody,
							getResources().getString(
									R.string.user_get_verfity_time_out),
							false);
					if (object != null) {
						// Remembering the account lets updateTime tie the countdown to this exact
						// value. Editing the field shows the send button again, and retyping the
						// same value brings the countdown back.
						lastPhone = phone;
						mTextError.setVisibility(View.VISIBLE);
						mTextError.setTextColor(getResources()
								.getColorStateList(R.color.tw_light_blue));
						if (phone.contains("@")) {
							mTextError
									.setText(getResources().getString(R.string.send_code_for_email));
						} else {
							mTextError.setText(getResources().getString(
									R.string.send_code_for_phone));
						}
						// stopTask runs before startTask so any earlier timer is cancelled.
						// Otherwise two timers would tick together and mCount would fall twice per
						// second.
						stopTask();
						startTask();
					} else {
						mTextError.setVisibility(View.VISIBLE);
						mTextError.setTextColor(getResources()
								.getColorStateList(R.color.tw_red));
						mTextError.setText(XHttpHelper
								.getErrorString(
										mContext,
										responseBody,
										getResources()
												.getString(
														R.string.user_get_verfity_time_out)));
						// On failure the error text is shown in red, and the button is reset so
						// the user can retry at once.
						stopTask();
					}
				}
			});
		}
	}

	/**
	 * The 500 ms sleep runs on a separate thread so the UI is not blocked. The scroll itself is
	 * posted back through the main-thread handler, because views may only be touched there.
	 */
	public void scrollToBottom(final View scroll, final int offset) {
		LogUtils.d("scrollToBottom");
		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						scroll.scrollTo(0, offset);
					}
				});
			}
		}).start();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit to the account field refreshes the send button without consuming a tick
			// (isCount is false).
			updateTime(false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The button state depends only on lastPhone and mCount. Trace: startTask sets mCount to 59
	 * and the first tick fires at once, showing (59) and leaving 58. Later ticks show (58) down to
	 * (0). The next tick finds -1, cancels the timer and re-enables the button. When the field
	 * differs from lastPhone, the button is enabled, but ticks with isCount true still decrement
	 * mCount.
	 */
	private void updateTime(boolean isCount) {
		if (!TextUtils.isEmpty(lastPhone)
				&& lastPhone.equals(mEditEmail.getText().toString())) {
			if (mCount < 0) {
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				mBtnSendCode.setEnabled(true);
				mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
				mBtnSendCode.setText(getResources().getString(
						R.string.user_send_verify_code));
				
			} else {
				mBtnSendCode.setEnabled(false);
				mBtnSendCode.setBackgroundResource(R.drawable.btn_big_gray_press);
				mBtnSendCode.setText(getResources().getString(R.string.rerandom_code)
						+ "(" + mCount + ")");

				
			}
		} else {
			mBtnSendCode.setText(getResources().getString(
					R.string.user_send_verify_code));
			mBtnSendCode.setEnabled(true);
			mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
		}
		if (isCount) {
			mCount--;
		}
	}

	private void initHandler() {
		mHandler = new MyHandler(this);
	}

	TimerTask mTimerTask;

	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a finished activity
	 * alive. A message is dropped if the activity has already been collected.
	 */
	private static class MyHandler extends Handler {
		WeakReference<RegisterActivity> mActivity;
		RegisterActivity mContext;

		public MyHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RegisterActivity activity = mActivity.get();
				if (activity != null) {
					activity.updateTime(true);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * TimerTask runs on the timer's own thread, so it only sends message 0. MyHandler then
	 * performs the UI update on the main thread. The first run is immediate (delay 0), then every
	 * 1000 ms.
	 */
	private void startTask() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				LogUtils.d("send");
				mHandler.sendEmptyMessage(0);
			}
		};
		
		mBtnSendCode.setEnabled(false);
		mBtnSendCode.setBackgroundResource(R.drawable.btn_big_gray_press);
		mCount = COUNT_TOTAL;
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Resets the button to its enabled send state and cancels the timer and task. Callers that
	 * want a new countdown must call startTask afterwards.
	 */
	private void stopTask() {
		mBtnSendCode.setText(getResources().getString(
				R.string.user_send_verify_code));
		mBtnSendCode.setEnabled(true);
		mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
		if(mTimer!=null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mTimer!=null) {
			mTimer.cancel();
		}
		if (mHandler != null) {
			// Removes ticks already queued, since cancelling the timer does not recall messages it
			// has already sent.
			mHandler.removeMessages(0);
		}
	}
	
	/**
	 * 解决滚动的Handler
	 */
	private final Handler handler = new Handler();
}
