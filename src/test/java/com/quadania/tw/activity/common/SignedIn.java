package com.quadania.tw.activity.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.helper.SharedHelper;

/** Registers and signs in through the app's phone register screen, without bringing up the next screen. */
public final class SignedIn {
	private SignedIn() {
	}

	public static void as(String phone) throws Exception {
		AppDriver.submitRegistration(AppDriver.launch(PhoneRegisterActivity.class), phone, "secret123");
	}

	/**
	 * Registers, creates a company from the company list (BindingActivity, as the contacts tab opens
	 * it) through its create screen, and signs in again, so the login carries the company; returns its id.
	 */
	public static String withCompany(String phone, String companyName) throws Exception {
		as(phone);
		Activity binding = AppDriver.launch(BindingActivity.class);
		shadowOf(binding).clickMenuItem(R.id.action_create_company);
		Activity create = AppDriver.follow(binding);
		AppDriver.type(create, R.id.et_company_name, companyName);
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.until("the company " + companyName, create::isFinishing);
		Activity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		AppDriver.until("the sign-in of " + phone, login::isFinishing);
		shadowOf(login.getApplication()).clearNextStartedActivities();
		return SharedHelper.getDefaultCompany(login).getCompanyUuid();
	}
}
