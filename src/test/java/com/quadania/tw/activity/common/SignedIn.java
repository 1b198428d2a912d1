package com.quadania.tw.activity.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.PhoneRegisterActivity;

/** Registers and signs in through the app's phone register screen, without bringing up the next screen. */
public final class SignedIn {
	private SignedIn() {
	}

	public static void as(String phone) throws Exception {
		Activity reg = AppDriver.launch(PhoneRegisterActivity.class);
		AppDriver.type(reg, R.id.edit_phone, phone);
		AppDriver.click(reg, R.id.btn_phone_next);
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		AppDriver.click(reg, R.id.btn_code_next);
		AppDriver.idle(1500);
		AppDriver.type(reg, R.id.edit_pwd, "secret123");
		AppDriver.type(reg, R.id.edit_pwd_sure, "secret123");
		AppDriver.click(reg, R.id.btn_pwd_next);
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(reg).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			AppDriver.idle(100);
		}
	}
}
