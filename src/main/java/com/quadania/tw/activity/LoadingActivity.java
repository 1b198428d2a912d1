/*
 * Splash screen that shows a background image, sends a device activation request, starts two
 * background services and, after a short delay, routes the user to the guide, login or main
 * screen. onCreate sizes the image view to the display and picks the image source. It then calls
 * doHttpActive, goJump and startUpLoadLogService in that order, and broadcasts the logout action.
 * goJump only posts a message code. The nested handler turns code 0, 1 or 2 into the next activity
 * and finishes this one, and onDestroy clears pending messages so no jump runs after the screen is
 * gone.
 */
package com.quadania.tw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.GlobalConfig;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.base.NoUserBaseActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.keeplive.foreground.DaemonService;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.service.UpLoadLogService;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.UpLoadLogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends NoUserBaseActivity {

	/**
	 * Passed as a string to SharedHelper.isAppFirstStart, which decides whether this launch counts
	 * as a first start in goJump.
	 */
	public static final int GUIDE_VERSION = 2;

	/**
	 * 测试环境的标识
	 */
	private static final String TEST_ENVIRONMENT = "TEST";

	/**
	 * 是否是程序第一次启动，默认是否
	 */
	private boolean isAppFristIn = false;

	private Context mContext;

	/**
	 * Static handler that holds the activity only weakly; the delayed jump messages posted in
	 * goJump are delivered to it.
	 */
	private final Handler mHandler = new MyHandler(this);

	private ImageView ivLoginBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		mContext = this.getApplicationContext();

		ivLoginBg = (ImageView) findViewById(R.id.ivLoginBg);

		// Needs ivLoginBg from the line above; it stretches the view to the display size before
		// any image is shown.
		initGridView();
		
		// Background source priority: the stored local file, then the default company's loading
		// image URL, then the bundled drawable. A stored path whose file no longer exists falls
		// through to the company image.
		String bgUrl = SharedHelper.getCompanyLoadingImg(mContext);
		if (!TextUtils.isEmpty(bgUrl)) {
			if (FileUtils.isFileExit(bgUrl)) {
				ImageLoader.getInstance().displayImage("file://" + bgUrl, ivLoginBg);
			} else {
				CompanyInfoModel companyModel = SharedHelper.getDefaultCompany(mContext);
				if (companyModel!=null && !TextUtils.isEmpty(companyModel.getCompanyLoading())) {
					ImageLoader.getInstance().displayImage(companyModel.getCompanyLoading(), ivLoginBg);
				} else {
					ImageLoader.getInstance().displayImage("drawable://2130838274", ivLoginBg);
				}
			}
		} else {
			ImageLoader.getInstance().displayImage("drawable://2130838274", ivLoginBg);
		}
		
		doHttpActive();

		goJump();

		startUpLoadLogService();

		// Broadcast on every launch, whichever route goJump chose.
		sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_LOGOUT));


	}

	/**
	 * Called unconditionally from onCreate, so both the log upload service and the daemon service
	 * are started on each launch.
	 */
	private void startUpLoadLogService(){
		Intent intent = new Intent(this, UpLoadLogService.class);
		startService(intent);
		
		//开启----守护服务
		Intent grayIntent = new Intent(getApplicationContext(), DaemonService.class);
		startService(grayIntent);
	} 

	/**
	 * 延迟跳转到引导页、登录页或主页面
	 */
	private void goJump(){
		// Checks run in order: first start wins, then a version's first login (only when
		// GlobalConfig.IS_NEED_LOGIN), then logged in without a forced password set, else login.
		// For example, a logged-in user with getMustSetPwd true gets code 0, the login screen.
		isAppFristIn = SharedHelper.isAppFirstStart(LoadingActivity.this, Integer.toString(GUIDE_VERSION));

		if (isAppFristIn) {
			// On first start the log file for the current edition is deleted; the test path is
			// chosen only when EDITION equals TEST.
			File file = null;
			if(TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)){
				file = new File(UpLoadLogUtils.LOG_TEST_PATH);
			} else {
				file = new File(UpLoadLogUtils.LOG_PRODUCT_PATH);
			}
			
			if (file.exists()) {
				file.delete();
			}
			// 延时进入引导页面
			mHandler.sendEmptyMessageDelayed(2, 500);

		} else if(SharedHelper.isAppVersionFirstLogin(LoadingActivity.this) && GlobalConfig.IS_NEED_LOGIN) {
			// No delayed message is posted in this branch; any navigation comes from
			// mApp.doLogOut(true).
			mApp.doLogOut(true);
		} else if(mApp.hasLogin() && !SharedHelper.getMustSetPwd(mContext)){
			mHandler.sendEmptyMessageDelayed(1, 500);
		} else{
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		
	}
	
	/**
	 * Sends the device description to the activation endpoint. It is skipped when the activated
	 * flag is already stored or checkHttp fails. The flag is set only when the reply JSON has code
	 * SUCCESS. A malformed or unsuccessful reply leaves it unset, so the request is sent again on
	 * the next launch.
	 */
	private void doHttpActive() {
		boolean active = SharedHelper.getActived(mContext);
		if(!active && XHttpHelper.checkHttp(mContext, false)){
			String url = URLList.getFullUrl("/rest/logging/active.json");
			
			XHttpParams params = new XHttpParams(mContext);
			params.put("platform", "android");
			params.put("mac", PhoneUtils.getMac(mContext));
			params.put("os", PhoneUtils.getAndroidVersion());
			params.put("device", PhoneUtils.getModel());
			params.put("device_width", PxUtils.getDeviceWidth());
			params.put("device_height", PxUtils.getDeviceHeight());
			params.put("imei", PhoneUtils.getImei(mContext));
			params.put("imsi", PhoneUtils.getImsi(mContext));
			XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, null, false, false) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					try {
						JSONObject json = new JSONObject(responseBody);
						String code = json.optString("code");
						if(code.equals("SUCCESS")){
							SharedHelper.setActived(LoadingActivity.this.mContext);
						}
					} catch (JSONException e) {}
				}
			});
		}
	}

	/**
	 * Forces the background image view to the full display width and height; the cast requires the
	 * view's parent to be a LinearLayout.
	 */
	private void initGridView() {
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) ivLoginBg.getLayoutParams();

		para.width = w;

		para.height = h;

		ivLoginBg.setLayoutParams(para);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending jump, so a splash closed within the 500 ms delay does not start the
		// next screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class MyHandler extends Handler {
		private final WeakReference<LoadingActivity> mActivity;

		public MyHandler(LoadingActivity activity) {
			mActivity = new WeakReference<LoadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the message is then ignored.
			LoadingActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:// 跳转到登录页面
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
					break;
				case 1://已经登录，跳转到登主页面
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
					break;
				case 2://跳转到引导页面
					// Builds whose flavor name matches the checked value skip the guide and open
					// the login screen instead.
					String productFlavor = AppUtils.getProductFlavorName(activity);
					if(!TextUtils.isEmpty(productFlavor) && productFlavor.equals("CFCAT")){
						activity.startActivity(new Intent(activity, LoginActivity.class));
						activity.finish();
					} else{
						activity.startActivity(new Intent(activity, GuideActivity.class));
						activity.finish();
					}
					
					break;

				default:
					break;
				}
			}
		}
	}
}
