/*
 * Sign-in screen that shows a company logo, prefills the account field and enables the login
 * button only while both fields hold text. On login it posts the account and a 3DES-encrypted
 * password with device details, then stores the token, company list, per-user preference flags and
 * a login record in shared preferences and the member database. It queues downloads of the default
 * company's images for later launches and moves on to either a password-change screen or the main
 * screen. A receiver registered in onCreate and unregistered in onDestroy closes the screen once a
 * registration succeeds elsewhere.
 */
package com.quadania.tw.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.base.BaseActivity;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.security.TWcipher;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.view.ErrorUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view here by switching on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditEmail, mEditPassword ;
	private Button mBtnLogin, mRegister;
	private TextView mForget, mExp,mTextRegister;
	private ImageView mCompanyLogo;
	private LinearLayout mScrollChild ;
	private ScrollView mScroll ;
	private View mIpRoot ;
	private Button mIpButton ;
	private EditText mIpEdit ;

	/**
	 * Created with the activity, so its posts run on the main thread; scrollToBottom relies on it
	 * to get back from its worker thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Must come after requestWindowFeature, since window features cannot be requested once
		// content has been set.
		setContentView(R.layout.activity_login);

		initView();
		if (SharedHelper.isAppVersionFirstLogin(this)) {
			SharedHelper.setAppVersion(this);
		}
		
		// register register success receiver;
		registerReceiver(registerSuccessReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_REGISTER_SUCCESS));
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, showing the soft keyboard 600 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodUtils.showInputMethod(LoginActivity.this);
			}
		}, 600);
	}
	
	protected void initView() {
		mCompanyLogo = (ImageView)findViewById(R.id.company_logo);
		
		// Logo source, in order: the locally cached login image if its file still exists, else the
		// default company's remote login logo, else the bundled drawable. For example, a stored
		// path whose file was deleted and a default company with a logo URL leads to that URL.
		String compImg = SharedHelper.getCompanyLoginImg(mContext);
		if (!TextUtils.isEmpty(compImg)) {
			if (FileUtils.isFileExit(compImg)) {
				ImageLoader.getInstance().displayImage("file://" + compImg, mCompanyLogo, new ComplayLogoImageLoadingListener());
			} else {
				CompanyInfoModel defaultComp = SharedHelper.getDefaultCompany(mContext);
				if (defaultComp == null || TextUtils.isEmpty(defaultComp.getCompanyLogin())) {
					ImageLoader.getInstance().displayImage("drawable://2130838599", mCompanyLogo, new ComplayLogoImageLoadingListener());
				} else {
					ImageLoader.getInstance().displayImage(defaultComp.getCompanyLogin(), mCompanyLogo, new ComplayLogoImageLoadingListener());
				}
			}
		} else {
			ImageLoader.getInstance().displayImage("drawable://2130838599", mCompanyLogo, new ComplayLogoImageLoadingListener());
		}
		
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mRegister = (Button) findViewById(R.id.btn_register);
		
		mForget = (TextView) findViewById(R.id.forget);
		mExp = (TextView) findViewById(R.id.exp);
		mTextRegister = (TextView) findViewById(R.id.register);
		
		mEditEmail = (EditText) findViewById(R.id.email);
		mEditPassword = (EditText) findViewById(R.id.password);
		
		mEditEmail.addTextChangedListener(new LoginEditChangeListener());
		mEditPassword.addTextChangedListener(new LoginEditChangeListener());
		
		mScroll = (ScrollView) findViewById(R.id.s) ;
		mScrollChild = (LinearLayout) findViewById(R.id.i) ;
		
		mBtnLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForget.setOnClickListener(this);
		mExp.setOnClickListener(this);
		mTextRegister.setOnClickListener(this);
		// Fires on every layout pass and is never removed. When the content is taller than the
		// viewport by more than 100 px it scrolls by that overflow; for example, a child of 1400
		// px in a 1200 px scroll view gives l = 200, so it scrolls to y = 200.
		mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int l = mScrollChild.getMeasuredHeight() - mScroll.getMeasuredHeight() ;
				
				if (l>100) {
					scrollToBottom(mScroll,l) ;
				}
			}
		});
		
		// Prefill uses the last account that logged in successfully, saved under this key in
		// onSuccess, or else the device phone number. In both cases the cursor goes to the end of
		// the text.
		String loginName = SharedUtils.getString(mContext, "login_name") ;
		
		if(!TextUtils.isEmpty(loginName)) {
			mEditEmail.setText(loginName);
			mEditEmail.setSelection(mEditEmail.getText().length());
		} else {
			mEditEmail.setText(PhoneUtils.getPhoneNumber(this));
			mEditEmail.setSelection(mEditEmail.getText().length());
		}
		
		LogUtils.d("手机号码:" + PhoneUtils.getPhoneNumber(this));
		
		mIpRoot = findViewById(R.id.ip_root) ;
		mIpEdit = (EditText)findViewById(R.id.ip_edit) ;
		mIpButton = (Button)findViewById(R.id.ip_btn) ;
		mIpButton.setOnClickListener(this);
		// for test
		boolean isTestServer = ("t.app.example/".equals("api.app.example")) || ("pre.app.example".equals("api.app.example")) ;
		// When shown, the server-address panel starts with the stored address, which ip_btn
		// overwrites.
		if (isTestServer) {
			String ip = SharedHelper.getServerAddress(mContext);
			mIpEdit.setText(ip);
			mIpRoot.setVisibility(View.VISIBLE);
		} else {
			mIpRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exp:
			startActivity(new Intent(LoginActivity.this, ExpActivity.class));
			break;
		
		case R.id.btn_register:
			startActivity(new Intent(LoginActivity.this, PhoneRegisterActivity.class));
			break;
		
		// A request goes out only when both fields are non-empty; otherwise a toast names the
		// first empty field, email before password.
		case R.id.btn_login:
			String email = mEditEmail.getText().toString();
			String pwd = mEditPassword.getText().toString();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext, getResources().getString(R.string.user_empty_mobile_email), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(mContext, getResources().getString(R.string.user_empty_pwd), Toast.LENGTH_SHORT).show();
			} else {
				doHttpLogin(email, pwd);
			}
			break;
		case R.id.register:
			startActivity(new Intent(LoginActivity.this, PhoneRegisterActivity.class));
			break;
		case R.id.forget:
			startActivity(new Intent(LoginActivity.this, ForgetActivity.class).putExtra("account", mEditEmail.getText().toString()));
			break;
		// Saves the typed address and the time it was set, switches HttpAddress to it for later
		// requests, and turns pinging off.
		case R.id.ip_btn:
			String ip = mIpEdit.getText().toString() ;
			
			SharedHelper.setServerAddress(mContext, ip);
			SharedHelper.setLastGetServerAddress(mContext, System.currentTimeMillis()) ;
			
			HttpAddress.setServerAddress(ip) ;
			
			Toast.makeText(mContext, "设置成功", Toast.LENGTH_LONG).show();
			SharedHelper.setNeedPing(this, false);
		default:
			break;
		}

	}
	
	/**
	 * Aborts before any request when the HTTP check fails or the password cannot be encrypted.
	 * Only a successful response leads to stored state or navigation.
	 */
	private void doHttpLogin(final String mail, final String pwd) {
		if (!XHttpHelper.checkHttp(mContext, true)) {
			return;
		}
		// The password is never sent in plain form; an empty cipher result stops the login with an
		// op_error toast.
		String url = URLList.getFullUrl("/rest/security/login.json");
		XHttpParams params = new XHttpParams(mContext);
		params.put("principal", mail);
        String encryStr = TWcipher.getInstantce().Des3Encrypt(pwd);
        if (TextUtils.isEmpty(encryStr)) {
            Toast.makeText(mContext, mContext.getText(R.string.op_error), Toast.LENGTH_SHORT).show();
            return;
        } 

        params.put("password", encryStr);
		params.put("platform", "android");
		// Device details travel with the credentials: MAC, OS version, model, screen size, IMEI,
		// IMSI and app version code.
		params.put("mac", PhoneUtils.getMac(mContext) );
		params.put("os", PhoneUtils.getAndroidVersion());
		params.put("device", PhoneUtils.getModel());
		params.put("device_width", PxUtils.getDeviceWidth());
		params.put("device_height", PxUtils.getDeviceHeight());
		params.put("imei", PhoneUtils.getImei(mContext));
		params.put("imsi", PhoneUtils.getImsi(mContext));
		params.put("versionCode", AppUtils.getVersionCode(mContext) );

		// Only onSuccess is overridden, so every other outcome is left to XHttpHandler.
		XHttpClient.post(url, params, true, new XHttpHandler(mContext, true, getResources().getString(R.string.login_ing), false) {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, String responseBody) {
            	//关闭输入法
                InputMethodUtils.closeInputMethod(LoginActivity.this);
                // A null result from checkError ends the handler, so nothing is stored and the
                // screen stays open.
                JSONObject json = XHttpHelper.checkError(mContext, responseBody, getResources().getString(R.string.login_error));
                if (json == null) return;
                String token = json.optString("__token");
                // The token is decrypted to validate it. The decrypted form becomes the app token,
                // while the encrypted form is kept in LoginModel below.
                String decryptToken = TWcipher.getInstantce().Des3Decrypt(token);
                if (TextUtils.isEmpty(decryptToken)) {
                    Toast.makeText(mContext, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // If a previous user's data exists, preferences and database are wiped first. This
                // must precede the writes below, or they would be erased too.
                if (MyApplication.getAppInstance().getMineModel(LoginActivity.this) != null) {
                	// 如果已经登陆过。清除所有登陆数据
                	SharedHelper.clear(LoginActivity.this);
                	DBHelper.clearDB(LoginActivity.this);
                }

                // 处理企业信息
                try {
                	// A malformed company list only prints a stack trace; the rest of the login
                	// still runs.
                	if(json.has("comanyList") && json.getJSONArray("comanyList") != null) {
                        JSONArray arr = json.getJSONArray("comanyList");
                        	SharedHelper.setCompanyInfo(mContext, arr.toString());
                	}
                	
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
                JSONObject userJson = json.optJSONObject("user");
                String qrCode = json.optString("qrcode");
                String imToken = json.optString("__im_token");
                String deviceId = json.optString("deviceId");
                boolean isFirstLog = json.optBoolean("isFirstLogin");
                if (!TextUtils.isEmpty(deviceId)) {
                	SharedHelper.setDeviceId(mContext, deviceId);
				}

                SharedHelper.setAppToken(mContext, decryptToken);
                SocketHelper.isAutoLogin = false;

                SharedUtils.setString(mContext, "login_name", mail);

                // 设置基础设置
                // 消息免打扰
                int messageAccept = userJson.optInt("messageAccept");
                SharedHelper.setMessageSilentFlag(mContext, messageAccept);
                
                // 消息设置 消息通知
                int messageDetail = userJson.optInt("messageDetail");
                SharedHelper.setMessageDetailFlag(mContext, messageDetail);
                
                //消息通知声音
                int messageVoice = userJson.optInt("messageVoice");
                SharedHelper.setMessageVoiceFlag(mContext, messageVoice);
                // 消息震动
                int messageVibration = userJson.optInt("messageVibration");
                SharedHelper.setMessageVibrationFlag(mContext, messageVibration);
                // 允许好友打我手机
                int allowFriendPhone = userJson.optInt("allowFriendPhone") ;
                SharedHelper.setAllowFriendCallMeFlag(mContext, allowFriendPhone);
                
                //允许陌生人打我手机
                int allowStangerPhone = userJson.optInt("allowStangerPhone") ;
                SharedHelper.setAllowStrangerCallMeFlag(mContext, allowStangerPhone);
                
                // 允许好友给我发邮件
                int allowFriendEmail = userJson.optInt("allowFriendEmail") ;
                SharedHelper.setAllowFriendEmailFlag(mContext, allowFriendEmail);
                
                //允许陌生人给我发邮件
                int allowStangerEmail = userJson.optInt("allowStrangerEmail") ;
                SharedHelper.setAllowStrangerEmailFlag(mContext, allowStangerEmail);

                // 查看同事邮箱权限设置
                int showEmail = userJson.optInt("showEmail") ;
                SharedHelper.setAllowColleagueEmailFlag(mContext, showEmail);
                // 是否显示入职时间
                int showEntryTime = userJson.optInt("showEntryTime") ;
                SharedHelper.setAllowColleagueDateFlag(mContext, showEntryTime);
                // 是否显示分机号
                int showExtensionNum = userJson.optInt("showExtensionNum") ;
                SharedHelper.setAllowColleagueCodeFlag(mContext, showExtensionNum);
                // 是否显示职位信息
                int showJobTitle = userJson.optInt("showJobTitle");
                SharedHelper.setAllowColleagueJobFlag(mContext, showJobTitle);
                // 是否显示同事手机号
                int showPhone = userJson.optInt("showPhone");
                SharedHelper.setAllowColleagueCallFlag(mContext, showPhone);
                // 是否2G3G网络下允许上传文件
                int cellularUpload = userJson.optInt("cellularUpload");
                SharedHelper.setFileUploadGprsFlag(mContext, cellularUpload);

                // Marks the app as logged in, so it is no longer in the logged-out state.
                SharedHelper.setAppLogout(mContext, false);
                
            	// 保存已经登陆
                Gson gson = new Gson() ;
                // The user JSON is mapped to LoginModel, completed with the QR code, IM token and
                // encrypted token, and saved back as JSON.
                LoginModel loginModel = gson.fromJson(userJson.toString(),LoginModel.class) ;
                loginModel.setQrcode(qrCode);
                loginModel.setImToken(imToken);
                loginModel.setToken(token);
                SharedHelper.setLoginInfo(mContext, gson.toJson(loginModel) );
                SharedHelper.setAppFirstStart(mContext, Integer.toString(2), false);

                // The member database is opened only for this upsert of the logged-in user and
                // closed right after.
                MemberDBHelper mdh = MemberDBHelper.getInstance() ;
                mdh.openDatabase() ;
                mdh.updateOrInsertMember(loginModel);
                mdh.closeDatabase() ;

                ErrorUtil.newInstance().writeErrorLog("user id:" + loginModel.getId() + "。 login LoginActivity 登录成功");
                
                // Drops the cached image paths so the next login screen falls back to remote or
                // bundled logos until DownLoadAdTask stores new paths.
                SharedUtils.remove(mContext, "company_loading_img");
                SharedUtils.remove(mContext, "company_login_img");
                
                // Type 1 fetches the loading image and type 2 the login logo. Each runs only when
                // the default company has that URL.
                CompanyInfoModel defaultComp = SharedHelper.getDefaultCompany(mContext);
                if (defaultComp != null) {
                	if (!TextUtils.isEmpty(defaultComp.getCompanyLoading())) {
                		// request for load pic
                		new DownLoadAdTask(defaultComp.getCompanyLoading(), 1).executeNew();
                	}
                	if (!TextUtils.isEmpty(defaultComp.getCompanyLogin())) {
                		// request for login pic
                		new DownLoadAdTask(defaultComp.getCompanyLogin(), 2).executeNew();
                	}
                }
                
					// Values 1 and 2 both open SetPasswordActivity with the plain password and
					// leave this screen open underneath. Any other value, including a missing key
					// read as 0, opens MainActivity and finishes this screen.
					int forceChange = userJson.optInt("forcedModifyPassword");
					//0:没有修改密码的需求
					//1:强制修改密码
					//2:建议修改密码
					if(forceChange == 1||forceChange == 2){
						//前往修改密码的页面
						Intent intent = new Intent(mContext, SetPasswordActivity.class);
						//传递参数：原密码， 以登录成功后需要使用
						intent.putExtra("password", pwd);
						SharedHelper.setMustSetPwd(mContext, true);
						mContext.startActivity(intent);
						
						mApp.initDataCacheAfterLogin();
						
					}else{
						Intent intent = new Intent(mContext, MainActivity.class);
						SharedHelper.setMustSetPwd(mContext, false);
						intent.putExtra("isfirstlogin", isFirstLog);
						
						mContext.startActivity(intent);
						
						mApp.initDataCacheAfterLogin();
						LoginActivity.this.finish();
					}
            }
		});
	}
	
	/**
	 * Sleeps 500 ms on a worker thread, then scrolls on the main thread through handler, because
	 * views may only be touched there. An interrupt just ends the wait early.
	 */
	public void scrollToBottom(final View scroll, final int offset) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, offset);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Of its callbacks, only completion does anything: it resizes the logo view to the bitmap's
	 * aspect ratio.
	 */
	class ComplayLogoImageLoadingListener implements ImageLoadingListener {
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ViewGroup.LayoutParams lp = mCompanyLogo.getLayoutParams();
				int w1 = loadedImage.getWidth();
				int h1 = loadedImage.getHeight();
				// Width follows from the fixed layout height with integer division; for example,
				// height 120 and a 400x200 bitmap give 120 * 400 / 200 = 240.
				int w2 = lp.height * w1 / h1;
				lp.width = w2;
				mCompanyLogo.setLayoutParams(lp);
				mCompanyLogo.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
	
	/**
	 * Each field gets its own instance, but every instance reads both fields, so either edit
	 * rechecks the pair.
	 */
	class LoginEditChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String email = mEditEmail.getText().toString();
			String password = mEditPassword.getText().toString();
			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
				// With either field empty the button is both unclickable and gray; it switches to
				// the blue selector only when both have text.
				mBtnLogin.setClickable(false);
				mBtnLogin.setBackgroundResource(R.drawable.btn_login_gray);
			} else {
				mBtnLogin.setClickable(true);
				mBtnLogin.setBackgroundResource(R.drawable.btn_big_blue_selector);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
	}
	
	/**
	 * Downloads a company image in the background and, on the main thread, stores its local path
	 * for the next launch.
	 */
	private class DownLoadAdTask extends AsyncTask<Void, Void, File> {
		
		private String mUrl;
		private int mType;
		
		public DownLoadAdTask(String url, int type) {
			
			mUrl = url;
			mType = type;
		}
		
		@Override
		protected File doInBackground(Void... params) {
			File file = null;
			// Type 1, the loading image, is requested sized to the device screen through genUrl;
			// any other type downloads the raw URL.
			if (mType == 1) {
				String genUrl = ImageUtils.genUrl(mUrl, PxUtils.getDeviceWidth(), PxUtils.getDeviceHeight());
				file = FileUtils.downloadBitmapFromWeb(genUrl);
			} else {
				file = FileUtils.downloadBitmapFromWeb(mUrl);
			}
			return file;
		}
		
		@Override
		protected void onPostExecute(File result) {
			LogUtils.e("Ad download onPostExecute");
			// A null file stores nothing, so the path cleared after login stays empty.
			if (result != null) {
				LogUtils.e("result path: " + result.getAbsolutePath());
				LogUtils.e("result url: " + mUrl);
				if (mType == 1) {
					SharedHelper.setCompanyLoadingImg(mContext, result.getAbsolutePath());
				} else if (mType == 2) {
					SharedHelper.setCompanyLoginImg(mContext, result.getAbsolutePath());
				}
			}
		}
		
	}
	//注册成功的广播接收器  
	BroadcastReceiver registerSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen when registration succeeds, unless it is already finishing.
			if (!isFinishing()) {
				finish();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; the receiver must be unregistered
		// before the activity is gone.
		if (registerSuccessReceiver != null) {
			unregisterReceiver(registerSuccessReceiver);
		}
	}
}
