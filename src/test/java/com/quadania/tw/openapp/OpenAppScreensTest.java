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
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.model.FindMenuModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.SquareArea;

/** A find menu's web app: its page opens in the app's web view with the JS bridge's handlers joined and gets the user's openId. */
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
		servers.backend.area(SquareArea.class).addExtApp("c1", "报销", url, "");
		WebView web = openApp("13800010031", "报销");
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
		servers.backend.area(SquareArea.class).addExtApp("c1", "审批", url, "approve");
		String first = shadowOf(openApp("13800010032", "审批")).getLastLoadedUrl();
		String second = shadowOf(openApp("13800010033", "审批")).getLastLoadedUrl();
		assertTrue(first, first.matches("javascript:getOpenId\\(\".+\"\\);"));
		assertTrue(second, second.matches("javascript:getOpenId\\(\".+\"\\);"));
		assertNotEquals(first, second);
	}

	/** Registers a user, taps the find tab's web app of that name and returns its web view. */
	private static WebView openApp(String phone, String name) throws Exception {
		MainActivity main = (MainActivity) AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), phone, "secret123");
		// the find tab lists the company's web app among its menus; a tap opens it
		AppDriver.click(main, R.id.rb_find);
		AppDriver.idle(1500);
		View find = ((Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 3)).getView();
		ListView menus = ((StickyListHeadersListView) find.findViewById(R.id.sticky_list)).getWrappedList();
		int at = -1;
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			if (name.equals(((FindMenuModel) menus.getAdapter().getItem(i)).getName())) {
				at = i;
			}
		}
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
