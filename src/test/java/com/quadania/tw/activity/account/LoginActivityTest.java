/*
 * Robolectric tests of the account screens: login input checks, a wrong and then a right password,
 * the phone register flow up to its code page, and the try-it flow that signs in with a chosen
 * role. Each test gets its own AppDriver, stopped afterwards. Results are read from toasts, the
 * next started activity and the app's saved state.
 */
package com.quadania.tw.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void emptyFieldShowsMessageAndStays() throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, "");
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		AppDriver.idle(200);
		// The idle lets the click's work run. untilToast then waits, counting from the first
		// toast, for the empty-account message.
		AppDriver.untilToast(0, login.getString(R.string.user_empty_mobile_email));
		// A null next started activity means the login screen did not move on.
		assertNull(shadowOf(login).getNextStartedActivity());

		AppDriver.type(login, R.id.email, "13800000003");
		AppDriver.type(login, R.id.password, "");
		AppDriver.click(login, R.id.btn_login);
		// The empty-password message is read straight from the latest toast, with no wait.
		assertEquals(login.getString(R.string.user_empty_pwd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeredAccountReachesMain() throws Exception {
		AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), "13800000004", "secret123");

		LoginActivity login = AppDriver.launch(LoginActivity.class);
		// screens the main screen opened after the register (the first-login form) are not ours
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		AppDriver.type(login, R.id.email, "13800000004");
		AppDriver.type(login, R.id.password, "wrong-password");
		AppDriver.click(login, R.id.btn_login);
		// the server's refusal, shown as the app shows it; the screen stays
		AppDriver.until("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		// await waits up to LIMIT for the screen the login starts.
		Activity next = AppDriver.await(login, AppDriver.LIMIT);
		assertEquals(MainActivity.class, next.getClass());
	}

	@Test
	public void registerCodeIsLeftForTheUserToType() throws Exception {
		PhoneRegisterActivity register = AppDriver.launch(PhoneRegisterActivity.class);
		ViewFlipper pages = (ViewFlipper) register.findViewById(R.id.view_flipper);
		AppDriver.type(register, R.id.edit_phone, "13800000005");
		AppDriver.click(register, R.id.btn_phone_next);
		// The confirm dialog shown for the phone must be accepted before the flipper moves on.
		AppDriver.confirmDialog();
		// Child 1 of the flipper is the page with the code field.
		AppDriver.until("the code page", () -> pages.getDisplayedChild() == 1);
		// the code goes to the phone by SMS; the screen does not fill it in
		assertEquals("", ((TextView) register.findViewById(R.id.edit_code)).getText().toString());
	}

	@Test
	public void tryItLogsInAsTheChosenRole() throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.click(login, R.id.exp);
		Activity exp = AppDriver.follow(login);
		AppDriver.click(exp, R.id.btn_exp);
		// Tapping start with no role picked only shows the hint toast.
		assertEquals(exp.getString(R.string.exp_select_empty_hint), ShadowToast.getTextOfLatestToast());
		// The pause lets the role list load before its rows are read.
		AppDriver.idle(1500);
		// Child 1 of role_root is the industry block named 零售. Position 0 of its role grid is the
		// role whose name, 店长, the app keeps after the sign-in.
		LinearLayout industry = (LinearLayout) ((ViewGroup) exp.findViewById(R.id.role_root)).getChildAt(1);
		assertEquals("零售", ((TextView) industry.findViewById(R.id.name)).getText().toString());
		GridView roles = (GridView) industry.findViewById(R.id.role_grid);
		roles.performItemClick(null, 0, 0);
		AppDriver.click(exp, R.id.btn_exp);

		Activity next = AppDriver.await(exp, AppDriver.LIMIT);
		assertEquals(MainActivity.class, next.getClass());
		assertEquals("店长", MyApplication.getAppInstance().getMineModel(next).getName());
		// The sign-in also puts the app in its try-it mode. This shows both in the saved flag and
		// in the server address, which equals the try-it address.
		assertTrue(SharedHelper.isExpEnviroment(next));
		assertEquals(HttpAddress.getExpServerAddress(), HttpAddress.getServerAddress());
	}
}
