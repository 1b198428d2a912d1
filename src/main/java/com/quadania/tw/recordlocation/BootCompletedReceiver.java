/*
 * Handles each broadcast it receives by reading the sign-in and sign-out flags from the work-state
 * preferences. It starts LocationService only when the first flag is set and the second is not.
 */
package com.quadania.tw.recordlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "XXX";
	public static final int SYNC_SERVICE_REQUEST = 0;

	/**
	 * 延时时间,以毫秒为单位。
	 */
	private long triggerAtMillis = 3 * 1000;

	/**
	 * 时间间隔,以毫秒为单位。
	 */
	private long intervalMillis = 30 * 1000;
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 已签到且未签退时，开机后重新启动定位服务
		Log.d(LOG_TAG, "收到开机广播");
		preferences = context.getSharedPreferences(Constant.WORK_STATE_SP, Context.MODE_PRIVATE);
		// Missing keys read as false, so a device that never signed in starts nothing.
		boolean b_sign_in = preferences.getBoolean(Constant.WORK_SIGN_IN, false);
		boolean b_sign_out = preferences.getBoolean(Constant.WORK_SIGN_OUT, false);
		// A set sign-out flag keeps the service stopped even when sign-in is also set.
		if (b_sign_in && !b_sign_out) {
			Intent locationService = new Intent(context, LocationService.class);
			context.startService(locationService);
		}
	}

}
