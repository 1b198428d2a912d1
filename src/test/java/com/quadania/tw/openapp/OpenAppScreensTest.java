package com.quadania.tw.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.model.OpenAppModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A find menu's web app: its page opens in the app's web view with the JS bridge's handlers joined. */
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
		AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), "13800010031", "secret123");
		String url = "http://" + servers.backend.getAddress() + "/app/index.html";
		// the menu as the find page builds an EXTAPP entry's intent
		OpenAppModel app = new OpenAppModel();
		app.setUrl(url);
		app.setAppId("");
		Intent intent = new Intent().setClassName("com.quadania.tw", OpenAppActivity2.class.getName())
				.putExtra("openAppModel", app);
		Activity screen = Robolectric.buildActivity(OpenAppActivity2.class, intent).setup().get();
		AppDriver.idle(500);
		WebView web = (WebView) screen.findViewById(R.id.webView);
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

	private static void notice(Object bridge, String json) throws Exception {
		java.lang.reflect.Method m = bridge.getClass().getMethod("notice", String.class);
		m.setAccessible(true);
		m.invoke(bridge, json);
	}
}
