package com.quadania.tw.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.model.FindMenuModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.SquareArea;

/**
 * A find menu's web app: listed for its company's members only, its page opens in the app's web view with the JS
 * bridge's handlers joined and gets the user's openId.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppScreensTest {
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
	public void findMenuAppOpensItsPageWithTheBridgeHandlers() throws Exception {
		String url = "http://" + servers.backend.getAddress() + "/app/index.html";
		String company = SignedIn.withCompany("13800010031", "报销测试公司");
		servers.backend.area(SquareArea.class).addExtApp(company, "报销", url, "");
		WebView web = openApp(login("13800010031"), "报销");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("WVJBInterface");
		assertNotNull(bridge);
		notice(bridge, "{\"handlerName\":\"getNetworkType\",\"data\":{},\"callbackId\":\"cb_1\"}");
		AppDriver.idle(300);
		String answer = shadowOf(web).getLastLoadedUrl();
		assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
		assertTrue(answer, answer.contains("cb_1") && answer.contains("networkType"));

		// a handler the page did not get is not answered
		notice(bridge, "{\"handlerName\":\"noSuchHandler\",\"data\":{},\"callbackId\":\"cb_2\"}");
		AppDriver.idle(300);
		assertEquals(answer, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aWebAppWithAnAppIdHandsItsPageEachUsersOpenId() throws Exception {
		String url = "http://" + servers.backend.getAddress() + "/app/approve.html";
		// the same web app serves two companies, one user in each
		String one = SignedIn.withCompany("13800010032", "审批测试公司");
		String other = SignedIn.withCompany("13800010033", "审批合作公司");
		servers.backend.area(SquareArea.class).addExtApp(one, "审批", url, "approve");
		servers.backend.area(SquareArea.class).addExtApp(other, "审批", url, "approve");
		String first = shadowOf(openApp(login("13800010032"), "审批")).getLastLoadedUrl();
		String second = shadowOf(openApp(login("13800010033"), "审批")).getLastLoadedUrl();
		assertTrue(first, first.matches("javascript:getOpenId\\(\".+\"\\);"));
		assertTrue(second, second.matches("javascript:getOpenId\\(\".+\"\\);"));
		assertNotEquals(first, second);
	}

	@Test
	public void aCompanysWebAppIsListedForItsMembersOnly() throws Exception {
		String company = SignedIn.withCompany("13800010034", "报销测试公司");
		SignedIn.withCompany("13800010035", "另一家公司");
		servers.backend.area(SquareArea.class).addExtApp(company, "报销", "http://" + servers.backend.getAddress() + "/app/index.html", "");
		assertEquals(-1, indexOf(findMenus(login("13800010035")), "报销"));
		assertTrue(indexOf(findMenus(login("13800010034")), "报销") >= 0);
	}

	/** Signs in through the login screen; the main screen it opens. */
	private static MainActivity login(String phone) throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		shadowOf(login).clearNextStartedActivities();
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		Activity main = AppDriver.await(login, AppDriver.LIMIT);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		AppDriver.idle(1000);
		return (MainActivity) main;
	}

	/** The find tab's menus, after they loaded. */
	private static ListView findMenus(MainActivity main) throws Exception {
		AppDriver.click(main, R.id.rb_find);
		AppDriver.idle(1500);
		View find = ((Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 3)).getView();
		return ((StickyListHeadersListView) find.findViewById(R.id.sticky_list)).getWrappedList();
	}

	private static int indexOf(ListView menus, String name) {
		int at = -1;
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			if (name.equals(((FindMenuModel) menus.getAdapter().getItem(i)).getName())) {
				at = i;
			}
		}
		return at;
	}

	/** Taps the find tab's web app of that name and returns its web view. */
	private static WebView openApp(MainActivity main, String name) throws Exception {
		// the find tab lists the company's web app among its menus; a tap opens it
		ListView menus = findMenus(main);
		int at = indexOf(menus, name);
		assertTrue(at >= 0);
		shadowOf(main).clearNextStartedActivities();
		menus.performItemClick(menus, at, at);
		Activity screen = AppDriver.follow(main);
		assertTrue(screen instanceof OpenAppActivity2);
		AppDriver.idle(1000);
		return (WebView) screen.findViewById(R.id.webView);
	}

	private static void notice(Object bridge, String json) throws Exception {
		java.lang.reflect.Method m = bridge.getClass().getMethod("notice", String.class);
		m.setAccessible(true);
		m.invoke(bridge, json);
	}
}
