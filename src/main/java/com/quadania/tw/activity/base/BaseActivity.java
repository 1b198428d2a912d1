package com.quadania.tw.activity.base;

import android.os.Bundle;

/**
 * Base of the logged-in screens on a plain Activity: NoUserBaseActivity's lifecycle bookkeeping,
 * with no action bar or error layouts; closes on a sign-out and, in front, tells of a session the
 * server ends (LogoutReceiver).
 */
public class BaseActivity extends NoUserBaseActivity {
	private final LogoutReceiver mLogoutReceiver = new LogoutReceiver(this) {
		@Override
		protected boolean isInFront() {
			return isActivityResumed();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogoutReceiver.register();
	}

	public void onDestroy() {
		unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}
}
