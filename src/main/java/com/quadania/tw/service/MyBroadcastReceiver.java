/*
 * Base receiver that forwards each broadcast to onDelReceive only while the application reports a
 * logged-in user; otherwise the broadcast is dropped.
 */
package com.quadania.tw.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadania.tw.MyApplication;

public abstract class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(MyApplication.getAppInstance().hasLogin()){
			onDelReceive(context, intent);
		}
	}
	
	public abstract void onDelReceive(Context context, Intent intent);
}
