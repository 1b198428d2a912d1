/*
 * Shows a plain text page with the signed-in user id from the base activity and the current server
 * address, built in code without a layout.
 */
package com.quadania.tw.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.HttpAddress;

/**
 * 测试入口：显示当前登录用户与服务器地址
 */
public class TestActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setPadding(24, 24, 24, 24);
		textView.setText("user: " + mUserId + "\nserver: " + HttpAddress.getServerAddress());
		setContentView(textView);
	}
}
