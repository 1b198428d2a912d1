package com.quadania.tw.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.helper.SharedHelper;

/**
 * 登录后页面的退出登录广播：退出登录（FILTER_LOGOUT）时关闭页面；服务器结束仍登录着的用户的登录（IM_LOGOUT）时，
 * 在前台的页面以对话框提示其 msg，确定后如设置的退出登录一样退出登录（引导页、登录页）。
 */
public abstract class LogoutReceiver extends BroadcastReceiver {
	/** 显示中的提示：几个页面、几次广播只显示一个 */
	private static Dialog sDialog;
	private final Activity mActivity;

	public LogoutReceiver(Activity activity) {
		mActivity = activity;
	}

	/** 页面是否在前台 */
	protected abstract boolean isInFront();

	/** 页面 onCreate 时注册，onDestroy 时注销 */
	public void register() {
		IntentFilter filter = new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_LOGOUT);
		filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT);
		mActivity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_LOGOUT.equals(intent.getAction())) {
			mActivity.finish();
		} else if (isInFront() && !mActivity.isFinishing() && !SharedHelper.getAppLogout(context)
				&& (sDialog == null || !sDialog.isShowing())) {
			sDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.hint).setMessage(intent.getStringExtra("msg"))
					.setCancelable(false).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MyApplication) mActivity.getApplication()).doLogOut(false);
						}
					}).show();
		}
	}
}
