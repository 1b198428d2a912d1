package com.quadania.tw.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.activity.salesreport.SalesReportSubCollectActivity;
import com.quadania.tw.activity.salesreport.SalesreportConstant;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.service.TerminalReportService;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.signin.SignDetailActivity;
import com.quadania.tw.signin.SignInNewActivity;
import com.quadania.tw.utils.DateUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.AttendanceArea;

/** Attendance, field sign-in, photo and promoter reports and the department statistics, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = AttendanceScreensTest.Places.class)
public class AttendanceScreensTest {
	/** The company the user creates through the company screens on signing up (login). */
	private String COMPANY;
	/** The sign-in address the user is given, and where the device is: about 44 m north of it. */
	private static final double ADDR_LAT = 31.2304, ADDR_LON = 121.4737, HERE_LAT = 31.2308;
	private AppDriver servers;
	private AttendanceArea area;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		area = servers.backend.area(AttendanceArea.class);
	}

	@After
	public void tearDown() {
		// the app's per-user stores are singletons: the next test's user gets its own
		LocationDbHelper.reset();
		ReportLocalDBHelper.reset();
		servers.stop();
	}

	@Test
	public void signInAtTheSetLocationShowsInTodaysAttendance() throws Exception {
		String me = login("13800009001");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);

		AttendanceActivity screen = signIn();

		List<JSONObject> signs = area.signs();
		assertEquals(1, signs.size());
		JSONObject sign = signs.get(0);
		assertEquals(me, sign.getString("userId"));
		assertEquals(sign.toString(), "NORMAL", sign.getString("behaviorResult"));
		assertEquals(44, sign.getInt("locationInterval"), 2);
		assertEquals("人民大道200号", sign.getString("addressDesc"));
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.today_attendance_lv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(DateUtils.getFromatAllDayDateFromLong(sign.getLong("signTime")),
				((TextView) row.findViewById(R.id.do_sign_in_time_tv)).getText().toString());
		assertEquals("距签到点" + sign.getInt("locationInterval") + "米 公司总部",
				((TextView) row.findViewById(R.id.do_sign_in_address_tv)).getText().toString());
	}

	@Test
	public void departmentStatisticsCountTheDaysSignIns() throws Exception {
		String me = login("13800009002");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		area.assign("10999", "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		signIn();

		Intent it = new Intent(app, DepAttendanceCollectActivity.class).putExtra("dep_uuid", "org9")
				.putExtra("com_uuid", COMPANY).putExtra("dep_name", "销售部");
		Activity stats = Robolectric.buildActivity(DepAttendanceCollectActivity.class, it).setup().get();
		AppDriver.idle(1500);
		assertEquals("2人", text(stats, R.id.dep_people_number_tv));
		assertEquals("1人", text(stats, R.id.number_of_times_tv));
		assertEquals("1人", text(stats, R.id.exception_tv));
	}

	@Test
	public void fieldSignInIsRefusedUntilItHasWhatTheScreenChecks() throws Exception {
		login("13800009003");
		placeDevice(HERE_LAT, ADDR_LON);
		// a terminal patrol needs a terminal
		SignInNewActivity patrol = Robolectric.buildActivity(SignInNewActivity.class,
				new Intent(app, SignInNewActivity.class).putExtra("type", 7)).setup().get();
		AppDriver.idle(1500);
		AppDriver.click(patrol, R.id.sign_in_btn);
		assertEquals(app.getString(R.string.please_select_terminal), ShadowToast.getTextOfLatestToast());

		// a visit needs a remark or a photo
		Intent it = new Intent(app, SignInNewActivity.class).putExtra("type", 3).putExtra("model", terminal("人民广场店"));
		SignInNewActivity visit = Robolectric.buildActivity(SignInNewActivity.class, it).setup().get();
		AppDriver.idle(1500);
		AppDriver.click(visit, R.id.sign_in_btn);
		assertEquals("请添加备注或照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visit).getNextStartedActivity());
		assertEquals(0, pendingSignIns());

		AppDriver.type(visit, R.id.remark_tv, "拜访店长");
		AppDriver.click(visit, R.id.sign_in_btn);
		Activity list = AppDriver.await(visit, 3000);
		assertTrue(list instanceof SignDetailActivity);
		assertEquals(1, pendingSignIns());
	}

	@Test
	public void terminalReportServiceSendsAQueuedPhotoReportWithItsLocation() throws Exception {
		login("13800009004");
		area.addReportType("TERMINAL_IMAGE", "门头照");
		placeDevice(HERE_LAT, ADDR_LON);
		PhotoReportActivity report = Robolectric.buildActivity(PhotoReportActivity.class,
				new Intent(app, PhotoReportActivity.class).putExtra("model", terminal("人民广场店"))).setup().get();
		AppDriver.idle(1500);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_remark)).setText("门头整洁");
		AppDriver.click(report, R.id.btn_submit);
		AppDriver.idle(1000);
		// the report is queued and its list opened on it; the list is not brought up here, so the service sends it
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoReportListActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getStringExtra("clientId"));
		assertTrue(area.photoReports().isEmpty());

		Robolectric.buildService(TerminalReportService.class, new Intent().putExtra("type", 1003)).create()
				.startCommand(0, 1);
		AppDriver.idle(2000);
		List<JSONObject> sent = area.photoReports();
		assertEquals(1, sent.size());
		assertEquals(HERE_LAT, Double.parseDouble(sent.get(0).getString("locationX")), 1e-9);
		assertEquals(ADDR_LON, Double.parseDouble(sent.get(0).getString("locationY")), 1e-9);
		assertEquals("门头整洁", sent.get(0).getJSONArray("detailList").getJSONObject(0).getString("description"));
	}

	@Test
	public void photoReportShowsInItsList() throws Exception {
		login("13800009006");
		area.addReportType("TERMINAL_IMAGE", "门头照");
		placeDevice(HERE_LAT, ADDR_LON);
		PhotoReportActivity report = Robolectric.buildActivity(PhotoReportActivity.class,
				new Intent(app, PhotoReportActivity.class).putExtra("model", terminal("静安寺店"))).setup().get();
		AppDriver.idle(1500);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_remark)).setText("门头整洁");
		AppDriver.click(report, R.id.btn_submit);
		Activity list = AppDriver.await(report, 3000);
		assertTrue(list instanceof PhotoReportListActivity);
		for (int i = 0; i < 50 && (i < 10 || shows(list, app.getString(R.string.report_ing))); i++) {
			AppDriver.idle(100);
		}
		// the list sent the queued report and shows the server's row in place of the local one
		assertEquals(1, area.photoReports().size());
		assertTrue(shows(list, "静安寺店"));
		assertFalse(shows(list, app.getString(R.string.report_ing)));
	}

	@Test
	public void promoterReportShowsInItsList() throws Exception {
		login("13800009005");
		area.addReportType("SALES_MEMBER", "促销员人数");
		placeDevice(HERE_LAT, ADDR_LON);
		PromotersReportActivity report = Robolectric.buildActivity(PromotersReportActivity.class,
				new Intent(app, PromotersReportActivity.class).putExtra("model", terminal("南京路店"))).setup().get();
		AppDriver.idle(1500);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText("3");
		AppDriver.click(report, R.id.btn_submit);
		Activity list = AppDriver.await(report, 3000);
		assertTrue(list instanceof PromotersReportListActivity);
		AppDriver.idle(1500);
		assertTrue(shows(list, "南京路店"));
	}

	@Test
	public void salesStatisticsSumTheReportedSales() throws Exception {
		login("13800009007");
		area.addProduct("矿泉水");
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("徐家汇店");
		TerminalReportService sender = Robolectric.buildService(TerminalReportService.class).create().get();
		for (String number : new String[] { "5", "7" }) {
			SalesReportActivity report = Robolectric.buildActivity(SalesReportActivity.class, new Intent(app,
					SalesReportActivity.class).putExtra("type", "SALES_QUANTITY").putExtra("model", shop)).setup().get();
			AppDriver.idle(1500);
			LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
			((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText(number);
			shadowOf(app).clearStartedServices(); // the app also starts its file upload when it comes to the front
			AppDriver.click(report, R.id.btn_submit);
			sender.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		}
		for (int i = 0; i < 50 && !ReportLocalDBHelper.getSyncReportList(app, "SALES_QUANTITY").isEmpty(); i++) {
			AppDriver.idle(100);
		}
		Activity stats = Robolectric.buildActivity(SalesReportSubCollectActivity.class, new Intent(app,
				SalesReportSubCollectActivity.class).putExtra("type", SalesreportConstant.SHOW_ORG_DETAIL)).setup().get();
		for (int i = 0; i < 50 && !shows(stats, "徐家汇店"); i++) {
			AppDriver.idle(100);
		}
		ListView lv = (ListView) stats.findViewById(R.id.listView);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("徐家汇店", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("12", ((TextView) row.findViewById(R.id.num1_tv)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** Registers through the app's own register screen and creates the user's company; returns the new user's id. */
	private String login(String phone) throws Exception {
		COMPANY = SignedIn.withCompany(phone, "考勤测试公司");
		shadowOf(app).clearNextStartedActivities();
		for (Iterator<AccountsArea.User> it = servers.backend.area(AccountsArea.class).users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			if (u.account.equals(phone)) {
				return u.id;
			}
		}
		throw new AssertionError("not registered: " + phone);
	}

	/** Android's location service reports the device at lat/lon, and its geocoder names the street. */
	private void placeDevice(double lat, double lon) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "人民大道200号");
		address.setThoroughfare("人民大道");
		address.setLatitude(lat);
		address.setLongitude(lon);
		Places.HERE.clear();
		Places.HERE.add(address);
	}

	/** Android's geocoder in these tests: every Geocoder names the place the device is at. */
	@Implements(Geocoder.class)
	public static class Places {
		static final List<Address> HERE = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<>(HERE);
		}
	}

	/** Opens the attendance screen and clocks in from its popup. */
	private AttendanceActivity signIn() throws Exception {
		AttendanceActivity screen = AppDriver.launch(AttendanceActivity.class);
		AppDriver.idle(2000);
		AppDriver.click(screen, R.id.work_on_btn);
		AppDriver.idle(2000);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.submit_btn).performClick();
		AppDriver.idle(3000);
		return screen;
	}

	/** A terminal of the company near the sign-in address, as the terminal picker hands it on. */
	private TerminalInfoModel terminal(String name) throws Exception {
		JSONObject t = area.addTerminal(COMPANY, null, name, "人民大道1号", ADDR_LAT, ADDR_LON);
		return new Gson().fromJson(t.toString(), TerminalInfoModel.class);
	}

	private static int pendingSignIns() {
		LocationDbHelper db = LocationDbHelper.getInstance();
		db.openDatabase();
		int n = db.queryListNotUpload(0, null).size();
		db.closeDatabase();
		return n;
	}

	/** Whether a visible text of the screen holds the words. */
	private static boolean shows(Activity a, String words) {
		for (String t : AppDriver.visibleTexts(a)) {
			if (t.contains(words)) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
