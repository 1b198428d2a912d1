/*
 * Drives the app end to end against the servers held by AppDriver. Each test registers a web app
 * for a company on the backend, signs in through the login screen, opens the find tab and taps the
 * app's menu entry, then works the web view of the opened OpenAppActivity2. Bridge calls are
 * simulated by invoking the notice method of the object registered as WVJBInterface. Replies are
 * read from the last URL the web view loaded, since the bridge answers by loading javascript:
 * URLs. Picker screens are answered through the activity shadow's started-for-result intents.
 */
package com.quadania.tw.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.MyFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.SquareArea;

/**
 * A find menu's web app: listed for its company's members only, its page opens in the app's web view with the JS
 * bridge's handlers joined, gets the user's openId and the addresses its uploads are served at.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppScreensTest {
	/**
	 * Owns the backend that web apps are registered on and that page addresses are built from; it
	 * is created before each test and stopped after it.
	 */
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
		// The page address points at the test backend itself, so the web view's loaded URL can be
		// compared literally.
		String url = "http://" + servers.backend.getAddress() + "/app/index.html";
		String company = SignedIn.withCompany("13800010031", "报销测试公司");
		// With an empty last argument the page URL stays the last one loaded. The openId test
		// passes an app id instead, and a getOpenId call is then loaded after the page.
		servers.backend.area(SquareArea.class).addExtApp(company, "报销", url, "");
		WebView web = openApp(login("13800010031"), "报销");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// The bridge object is fetched from the shadow by the JavaScript name a page's script
		// would use to call it.
		Object bridge = shadowOf(web).getJavascriptInterface("WVJBInterface");
		assertNotNull(bridge);
		notice(bridge, "{\"handlerName\":\"getNetworkType\",\"data\":{},\"callbackId\":\"cb_1\"}");
		// Lets the handler's reply be posted before the web view is read.
		AppDriver.idle(300);
		String answer = shadowOf(web).getLastLoadedUrl();
		// A reply is a javascript: URL that calls the bridge's message handler with the callback
		// id and the handler's data, which here includes networkType.
		assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
		assertTrue(answer, answer.contains("cb_1") && answer.contains("networkType"));

		// a handler the page did not get is not answered
		notice(bridge, "{\"handlerName\":\"noSuchHandler\",\"data\":{},\"callbackId\":\"cb_2\"}");
		AppDriver.idle(300);
		// An unchanged last URL shows that no reply was loaded for the unknown handler.
		assertEquals(answer, shadowOf(web).getLastLoadedUrl());

		// chooseImage: the picture picked is uploaded and the page gets the address it is served at
		Activity screen = (Activity) web.getContext();
		// Clears earlier starts so the peek below sees only the picker this call opens.
		shadowOf(screen).clearNextStartedActivities();
		notice(bridge, "{\"handlerName\":\"chooseImage\",\"data\":{\"count\":1},\"callbackId\":\"cb_3\"}");
		// The picker is not started at once, so the test polls until the start-for-result is
		// recorded.
		AppDriver.until("the picture picker", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		File png = new File(screen.getCacheDir(), "receipt.png");
		// An 8-by-8 bitmap compressed to PNG gives a small, real image file to upload.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectList",
				new ArrayList<>(Collections.singletonList("file://" + png.getPath()))));
		AppDriver.until("the page's callback", () -> shadowOf(web).getLastLoadedUrl().contains("cb_3"));
		// The callback carries the address the upload is served at, and fetching that address must
		// return a non-empty body.
		assertTrue(served(shadowOf(web).getLastLoadedUrl()).length > 0);

		// the picker closed without a picture: the page is answered with the error
		notice(bridge, "{\"handlerName\":\"chooseImage\",\"data\":{\"count\":1},\"callbackId\":\"cb_5\"}");
		AppDriver.until("the picture picker", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		// A cancelled result with no data is what a closed picker returns.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppDriver.until("the page's answer", () -> shadowOf(web).getLastLoadedUrl().contains("cb_5"));
		// The answer for a cancelled pick must contain the word error.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("error"));
	}

	/** The bytes served at the first address the page's callback got. */
	private static byte[] served(String callback) throws Exception {
		Matcher m = Pattern.compile("http:(?:\\\\*/|[^\"\\\\])+").matcher(callback);
		// Fails and shows the whole callback text when no address is present.
		assertTrue(callback, m.find());
		// The address is fetched from the test backend, so the body is what the server stored for
		// the upload.
		try (InputStream in = new URL(m.group().replace("\\", "")).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aWebAppWithAnAppIdHandsItsPageEachUsersOpenIdAndTakesItsFiles() throws Exception {
		String url = "http://" + servers.backend.getAddress() + "/app/approve.html";
		// the same web app serves two companies, one user in each
		String one = SignedIn.withCompany("13800010032", "审批测试公司");
		String other = SignedIn.withCompany("13800010033", "审批合作公司");
		// Both companies register the same address and the same app id.
		servers.backend.area(SquareArea.class).addExtApp(one, "审批", url, "approve");
		servers.backend.area(SquareArea.class).addExtApp(other, "审批", url, "approve");
		String first = shadowOf(openApp(login("13800010032"), "审批")).getLastLoadedUrl();
		String second = shadowOf(openApp(login("13800010033"), "审批")).getLastLoadedUrl();
		// With an app id, the last URL loaded is a getOpenId call with a non-empty quoted
		// argument.
		assertTrue(first, first.matches("javascript:getOpenId\\(\".+\"\\);"));
		assertTrue(second, second.matches("javascript:getOpenId\\(\".+\"\\);"));
		// Different users of the same web app must get different openIds.
		assertNotEquals(first, second);

		// chooseFile → 文件: the file is uploaded for the web app and served at the address the page gets
		WebView web = openApp(login("13800010033"), "审批");
		Activity screen = (Activity) web.getContext();
		notice(shadowOf(web).getJavascriptInterface("WVJBInterface"),
				"{\"handlerName\":\"chooseFile\",\"data\":{},\"callbackId\":\"cb_4\"}");
		// chooseFile first shows a popup panel, and the test waits until the application shadow
		// records that popup.
		AppDriver.until("the file panel", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The panel's first child is a pager of grids. Its first page may not be attached yet, in
		// which case it is instantiated from the adapter.
		ViewPager pages = (ViewPager) panel.getChildAt(0);
		GridView grid = (GridView) (pages.getChildCount() > 0 ? pages.getChildAt(0) : pages.getAdapter().instantiateItem(pages, 0));
		View cell = null;
		// Each cell is built through the adapter, reusing the previous view as the convert view.
		// The cell titled with the file entry's text is clicked, and the start-for-result read
		// below is what that click opened.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cell = grid.getAdapter().getView(i, cell, grid);
			if (screen.getString(R.string.chat_send_more_file).equals(((TextView) cell.findViewById(R.id.title)).getText().toString())) {
				cell.findViewById(R.id.item_root).performClick();
			}
		}
		// Writes a real file into the cache so the upload has bytes to send.
		File doc = new File(screen.getCacheDir(), "审批单.txt");
		Files.write(doc.toPath(), "审批单内容".getBytes(StandardCharsets.UTF_8));
		// The file picker's result is a list of MyFileModel parcelables under fileModes, each with
		// a name, path and size.
		MyFileModel f = new MyFileModel();
		f.setName(doc.getName());
		f.setFilePath(doc.getPath());
		f.setFileSize(doc.length());
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("fileModes", new ArrayList<>(Collections.singletonList(f))));
		AppDriver.until("the page's callback", () -> shadowOf(web).getLastLoadedUrl().contains("cb_4"));
		// The served bytes, read as UTF-8, must equal what was written, so the upload kept the
		// content unchanged.
		assertEquals("审批单内容", new String(served(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8));
	}

	@Test
	public void aCompanysWebAppIsListedForItsMembersOnly() throws Exception {
		// Only the first user's company gets the app; the second user signs in to a different
		// company.
		String company = SignedIn.withCompany("13800010034", "报销测试公司");
		SignedIn.withCompany("13800010035", "另一家公司");
		servers.backend.area(SquareArea.class).addExtApp(company, "报销", "http://" + servers.backend.getAddress() + "/app/index.html", "");
		// -1 from indexOf means the menu is absent.
		assertEquals(-1, indexOf(findMenus(login("13800010035")), "报销"));
		assertTrue(indexOf(findMenus(login("13800010034")), "报销") >= 0);
	}

	/** Signs in through the login screen; the main screen it opens. */
	private static MainActivity login(String phone) throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		// Clears any starts recorded while the login screen launched, before the login click.
		shadowOf(login).clearNextStartedActivities();
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		// Waits up to AppDriver.LIMIT for the screen the login starts. Anything but the main
		// screen fails, and the message shows what was opened.
		Activity main = AppDriver.await(login, AppDriver.LIMIT);
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		AppDriver.idle(1000);
		return (MainActivity) main;
	}

	/** The find tab's menus, after they loaded. */
	private static ListView findMenus(MainActivity main) throws Exception {
		AppDriver.click(main, R.id.rb_find);
		// Gives the menus time to load after the tab switch.
		AppDriver.idle(1500);
		// The find tab's fragment is taken from the pager's adapter at index 3. Its view holds the
		// sticky list, whose wrapped ListView carries the menu items.
		View find = ((Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 3)).getView();
		return ((StickyListHeadersListView) find.findViewById(R.id.sticky_list)).getWrappedList();
	}

	/**
	 * Returns the position of the last menu item with that name, or -1 when none matches; every
	 * item is cast to FindMenuModel.
	 */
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
		// Passes the position as both position and id so the list's item click listener fires as
		// for a tap.
		menus.performItemClick(menus, at, at);
		// The screen the tap starts must be OpenAppActivity2, and its web view is then looked up
		// by id.
		Activity screen = AppDriver.follow(main);
		assertTrue(screen instanceof OpenAppActivity2);
		AppDriver.idle(1000);
		return (WebView) screen.findViewById(R.id.webView);
	}

	private static void notice(Object bridge, String json) throws Exception {
		// Calls the bridge's public notice(String) by reflection, since the bridge is only typed
		// as Object here. The JSON names the handler, its data and the callback id the reply must
		// carry.
		java.lang.reflect.Method m = bridge.getClass().getMethod("notice", String.class);
		m.setAccessible(true);
		m.invoke(bridge, json);
	}
}
