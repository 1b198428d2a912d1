package com.quadania.tw.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.ShadowJpegCamera;
import com.quadania.tw.Users;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.common.PickImageGridActivity;
import com.quadania.tw.activity.company.ComOrgManageActivity;
import com.quadania.tw.activity.company.ComOrgMemberCreateEopActivity;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.attendance.inspector.HeadquartersInspectorActivity;
import com.quadania.tw.attendance.inspector.InspectNearbyTerminalActivity;
import com.quadania.tw.attendance.inspector.TerminalSupervisionListActivity;
import com.quadania.tw.attendance.terminal.AddTerminalContactActivity;
import com.quadania.tw.attendance.terminal.CreateTerminalActivity;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.attendance.terminal.TerminalContactDetailActivity;
import com.quadania.tw.attendance.terminal.TerminalDynamicActivity;
import com.quadania.tw.attendance.terminal.TerminalDynamicDetailActivity;
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.activity.salesreport.PatrolRouteActivity;
import com.quadania.tw.activity.salesreport.SalesReportSubCollectActivity;
import com.quadania.tw.activity.salesreport.StatisticsCollectActivity;
import com.quadania.tw.activity.salesreport.StatisticsTerminalActivity;
import com.quadania.tw.activity.salesreport.TerminalStatisticsActivity;
import com.quadania.tw.activity.salesreport.SalesreportConstant;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.service.SignInService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import in.srain.cube.views.ptr.PtrFrameLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.AttendanceArea;
import standin.backend.CompanyCrmArea;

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
		// (the attendance store has no reset: its singleton goes as the app process ends)
		ReflectionHelpers.setStaticField(AttendanceDbHelper.class, "instance", null);
		servers.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void signInAtTheSetLocationShowsInTodaysAttendance() throws Exception {
		String me = login("13800009001");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		// a view the app touches off the main thread throws there (CalledFromWrongThreadException)
		List<Throwable> offMain = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> offMain.add(e));

		AttendanceActivity screen = signIn();

		List<JSONObject> signs = area.signs();
		assertEquals(1, signs.size());
		JSONObject sign = signs.get(0);
		assertEquals(me, sign.getString("userId"));
		assertEquals(sign.toString(), "NORMAL", sign.getString("behaviorResult"));
		assertEquals(app.getString(R.string.sign_time_normal), popupText(R.id.sign_in_time_state));
		// the location fixes, started off the main thread, reach the screen and the popup
		assertEquals("公司总部", text(screen, R.id.work_address_tv));
		assertEquals(app.getString(R.string.sign_in_address) + "距签到点44米 公司总部", popupText(R.id.sign_in_address_tv));
		assertEquals(44, sign.getInt("locationInterval"), 2);
		assertEquals("人民大道200号", sign.getString("addressDesc"));
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.today_attendance_lv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(DateUtils.getFromatAllDayDateFromLong(sign.getLong("signTime")),
				((TextView) row.findViewById(R.id.do_sign_in_time_tv)).getText().toString());
		assertEquals("距签到点" + sign.getInt("locationInterval") + "米 公司总部",
				((TextView) row.findViewById(R.id.do_sign_in_address_tv)).getText().toString());

		// on a shift that started at midnight the clock-in is late, and the popup says so before it is sent
		area.assign(me, "org9", "销售部", "早班", "000000", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		signIn();
		assertEquals("LATE", area.signs().get(1).getString("behaviorResult"));
		assertEquals(app.getString(R.string.sign_time_exception), popupText(R.id.sign_in_time_state));
		// on a shift that started this minute the clock-in, seconds after the start, is within the app's cutoff, two
		// minutes after the start's minute: on time in the popup and in the day's record
		Calendar now = Calendar.getInstance();
		int start = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		area.assign(me, "org9", "销售部", "中班", String.format(Locale.CHINA, "%02d%02d00", start / 60, start % 60), "000000",
				"公司总部", ADDR_LAT, ADDR_LON, 300);
		AttendanceActivity onTime = signIn();
		assertEquals(app.getString(R.string.sign_time_normal), popupText(R.id.sign_in_time_state));
		AppDriver.until("the day's record of the clock-in has the server's result", () -> {
			String r = clockInResult(onTime);
			return !r.isEmpty() && !r.equals(app.getString(R.string.synchronization_ing));
		});
		assertEquals(app.getString(R.string.attendance_normal), clockInResult(onTime));
		assertEquals("[]", offMain.toString());
	}

	@Test
	public void aRowThatShowedAFailedUploadTakesNoTapWhenItShowsAnAcceptedSign() throws Exception {
		String me = login("13800009031");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		AttendanceActivity screen = signIn();
		AppDriver.until("the clock-in accepted", () -> clockInResult(screen).equals(app.getString(R.string.attendance_normal)));
		// the network drops as the clock-out is sent: its row offers to send it again
		AppDriver.click(screen, R.id.work_off_btn);
		AppDriver.until("the popup's time and address", () -> !popupText(R.id.sign_in_time_state).isEmpty()
				&& !popupText(R.id.sign_in_address_tv).endsWith("定位中..."));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.submit_btn).performClick();
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.today_attendance_lv);
		AppDriver.until("the failed clock-out shown", () -> list.getAdapter().getCount() > 1 && ((TextView) list.getAdapter()
				.getView(1, null, list).findViewById(R.id.do_sign_in_result_tv)).getText().toString()
				.equals(app.getString(R.string.attendance_fail_click_again)));

		// the failed row's view, recycled for the accepted clock-in, sends nothing when tapped
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		TextView result = (TextView) row.findViewById(R.id.do_sign_in_result_tv);
		assertEquals(app.getString(R.string.attendance_normal), result.getText().toString());
		assertFalse(result.performClick());
	}

	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void aPictureTakenWhileTheScreenIsRemadeIsKeptForTheSignIn() throws Exception {
		String me = login("13800009016");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		ActivityController<AttendanceActivity> screen = Robolectric.buildActivity(AttendanceActivity.class).setup();
		AppDriver.until("the work address", () -> text(screen.get(), R.id.work_address_tv).equals("公司总部"));
		AppDriver.click(screen.get(), R.id.work_on_btn);
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent take = shadowOf(screen.get()).getNextStartedActivity();
		// the device is turned while the camera screen is open: the attendance screen is made again
		screen.recreate();
		AppDriver.takePicture(screen.get(), take);
		AppDriver.click(screen.get(), R.id.work_on_btn);
		GridView again = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_grid);
		assertTrue(again.getAdapter().getItem(0).toString().startsWith("file://"));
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
		Activity list = AppDriver.await(visit, AppDriver.LIMIT);
		assertTrue(list instanceof SignDetailActivity);
		assertEquals(1, pendingSignIns());
	}

	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void photoReportShowsInItsListAndItsDetail() throws Exception {
		login("13800009006");
		area.addReportType("TERMINAL_IMAGE", "门头照");
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("静安寺店");
		PhotoReportActivity report = Robolectric.buildActivity(PhotoReportActivity.class,
				new Intent(app, PhotoReportActivity.class).putExtra("model", shop)).setup().get();
		AppDriver.idle(1500);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		byte[] picture = AppDriver.takePicture(report, (GridView) rows.getChildAt(0).findViewById(R.id.img_grid));
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_remark)).setText("门头整洁");
		tapUntilTaken("the report taken by 提交", report.findViewById(R.id.btn_submit));
		Activity list = AppDriver.await(report, AppDriver.LIMIT);
		assertTrue(list instanceof PhotoReportListActivity);
		// the list sends the queued report and starts the upload of its picture (run here as the system would)
		Robolectric.buildService(AssociatedFileService.class, AppDriver.startedService(AssociatedFileService.class, 1001)).create().startCommand(0, 1);
		// and shows the server's row in place of the local one, uploaded, with its picture
		ListView reports = (ListView) list.findViewById(R.id.list);
		AppDriver.until("the report's row with its picture, no longer " + app.getString(R.string.report_ing), () -> {
			View row = reports.getAdapter().getCount() > reports.getFooterViewsCount() ? reports.getAdapter().getView(0, null, reports) : null;
			return row != null && row.findViewById(R.id.text_state).getVisibility() == View.GONE
					&& row.findViewById(R.id.attendance_img_grid).getVisibility() == View.VISIBLE;
		});
		assertEquals(1, area.photoReports().size());
		assertTrue(shows(list, "静安寺店"));
		assertFalse(shows(list, app.getString(R.string.report_ing)));

		// a touch on its row's words opens the report as the server holds it
		AppDriver.until("the report's row drawn", () -> reports.getChildCount() > 0 && AppDriver.drawn(reports.getChildAt(0).findViewById(R.id.text_terminal)));
		AppDriver.tap(reports.getChildAt(0).findViewById(R.id.text_terminal));
		Activity detail = AppDriver.await(list, AppDriver.LIMIT);
		assertTrue(detail instanceof PhotoReportDetailActivity);
		AppDriver.until("the report as the server holds it", () -> "静安寺店".equals(text(detail, R.id.text_terminal_address)));
		// sent with where the device was: about 44 m from the terminal
		assertEquals("[距终端44米]", text(detail, R.id.text_location_gps_address));
		LinearLayout shown = (LinearLayout) detail.findViewById(R.id.lin_report);
		assertEquals("门头照", ((TextView) shown.getChildAt(0).findViewById(R.id.text_type_name)).getText().toString());
		assertEquals("门头整洁", ((TextView) shown.getChildAt(0).findViewById(R.id.edit_remark)).getText().toString());
		// the picture taken, as uploaded, is the one the detail loads from the stand-in
		List<CompanyCrmArea.Media> uploaded = new ArrayList<>(servers.backend.area(CompanyCrmArea.class).media.values());
		assertEquals(1, uploaded.size());
		assertArrayEquals(picture, uploaded.get(0).data);
		GridView pictures = (GridView) shown.getChildAt(0).findViewById(R.id.img_grid);
		assertEquals(1, pictures.getAdapter().getCount());
		ImageView loaded = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.ivSquareView);
		untilPictureShows("the report's picture", loaded, picture);

		// a second report's picture, 取消 in 上传中 before its upload runs, is no longer listed there, and the report is
		// listed as sent
		PhotoReportActivity second = Robolectric.buildActivity(PhotoReportActivity.class,
				new Intent(app, PhotoReportActivity.class).putExtra("model", shop)).setup().get();
		LinearLayout form = (LinearLayout) second.findViewById(R.id.lin_report);
		AppDriver.until("the second report's form", () -> form.getChildCount() > 0 && AppDriver.answered());
		AppDriver.takePicture(second, (GridView) form.getChildAt(0).findViewById(R.id.img_grid));
		tapUntilTaken("the second report taken by 提交", second.findViewById(R.id.btn_submit));
		AppDriver.await(second, AppDriver.LIMIT);
		AppDriver.startedService(AssociatedFileService.class, 1001);
		cancelTheUpload();
		Activity again = AppDriver.launch(PhotoReportListActivity.class);
		ListView listed = (ListView) again.findViewById(R.id.list);
		AppDriver.until("the two reports listed, the cancelled one without its upload's state", () -> listed.getAdapter().getCount()
				== 2 + listed.getFooterViewsCount() && listed.getAdapter().getView(0, null, listed)
				.findViewById(R.id.text_state).getVisibility() == View.GONE);
	}

	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void photoReportsPictureDeletedBeforeTheAppLeftIsNotBackWhenOpenedAgain() throws Exception {
		login("13800009021");
		area.addReportType("TERMINAL_IMAGE", "门头照");
		placeDevice(HERE_LAT, ADDR_LON);
		Intent open = new Intent(app, PhotoReportActivity.class).putExtra("model", terminal("静安寺店"));
		ActivityController<PhotoReportActivity> report = Robolectric.buildActivity(PhotoReportActivity.class, open).setup();
		LinearLayout form = (LinearLayout) report.get().findViewById(R.id.lin_report);
		AppDriver.until("the report's form", () -> form.getChildCount() > 0 && AppDriver.answered());
		GridView grid = (GridView) form.getChildAt(0).findViewById(R.id.img_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent take = shadowOf(report.get()).getNextStartedActivity();
		// the camera screen covers the report until its picture is taken
		report.pause().stop();
		AppDriver.takePicture(report.get(), take);
		report.restart().start().resume();
		// the app goes to the background and back, then the picture's delete is touched and the app leaves again
		report.pause().stop().restart().start().resume();
		AppDriver.until("the picture in the grid", () -> grid.getChildCount() == 2);
		AppDriver.scrollIntoWindow(grid.getChildAt(0).findViewById(R.id.delete));
		AppDriver.tap(grid.getChildAt(0).findViewById(R.id.delete));
		AppDriver.until("the picture deleted", () -> grid.getAdapter().getCount() == 1);
		report.pause().stop();
		// opened again, the report shows only its add cell
		LinearLayout again = (LinearLayout) Robolectric.buildActivity(PhotoReportActivity.class, open).setup().get().findViewById(R.id.lin_report);
		AppDriver.until("the report opened again", () -> again.getChildCount() > 0 && AppDriver.answered());
		assertEquals("[plus]", ((TaskPicListAdapter) ((GridView) again.getChildAt(0).findViewById(R.id.img_grid)).getAdapter()).getDataList().toString());
	}

	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void terminalPatrolWithAPictureShowsInItsList() throws Exception {
		login("13800009015");
		area.addReportType("TERMINAL_PATROL", "货架陈列");
		area.addActivity(COMPANY, "国庆陈列");
		terminal("淮海路店");
		// the nearby terminals screen of the patrol opens it on the terminal's row
		Activity nearby = Robolectric.buildActivity(InspectNearbyTerminalActivity.class, new Intent(app,
				InspectNearbyTerminalActivity.class).putExtra("type", 4)).setup().get();
		ListView terminals = (ListView) nearby.findViewById(R.id.listView);
		AppDriver.until("the nearby terminal", () -> terminals.getAdapter().getCount() > terminals.getFooterViewsCount());
		terminals.performItemClick(terminals.getAdapter().getView(0, null, terminals), 0, 0);
		Activity patrol = AppDriver.follow(nearby);
		assertTrue(patrol instanceof TerminalPatrolActivity);
		// 参与活动 offers the company's activities; the one picked shows on the patrol
		AppDriver.click(patrol, R.id.lin_active);
		Intent pick = shadowOf(patrol).getNextStartedActivity();
		Activity actives = Robolectric.buildActivity(TerminalPatrolActiveSelectActivity.class, pick).setup().get();
		ListView offered = (ListView) actives.findViewById(R.id.week_list);
		AppDriver.until("the company's activity", () -> offered.getAdapter().getCount() == 1);
		offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
		shadowOf(actives).clickMenuItem(R.id.action_done);
		shadowOf(patrol).receiveResult(pick, shadowOf(actives).getResultCode(), shadowOf(actives).getResultIntent());
		assertEquals("国庆陈列", text(patrol, R.id.text_active));
		// the device moves 44 m further north: 位置 opens the map screen, whose fix 确定 hands back, and the patrol measures from it
		AppDriver.until("the patrol's fix", () -> "距终端44米".equals(text(patrol, R.id.text_location_gps_address)));
		placeDevice(HERE_LAT + 0.0004, ADDR_LON);
		AppDriver.click(patrol, R.id.rel_location);
		Activity relocate = AppDriver.awaitForResult(patrol);
		AppDriver.until("the map screen's fix handed back", () -> {
			AppDriver.click(relocate, R.id.location_sure_btn);
			return relocate.isFinishing();
		});
		shadowOf(patrol).receiveResult(relocate.getIntent(), shadowOf(relocate).getResultCode(), shadowOf(relocate).getResultIntent());
		shadowOf(patrol).clearNextStartedActivities();
		assertEquals("距终端88米", text(patrol, R.id.text_location_gps_address));
		LinearLayout rows = (LinearLayout) patrol.findViewById(R.id.lin_content);
		AppDriver.until("the patrol's picture type", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.img_grid) != null);
		byte[] picture = AppDriver.takePicture(patrol, (GridView) rows.getChildAt(0).findViewById(R.id.img_grid));
		tapUntilTaken("the patrol taken by 完成", patrol.findViewById(R.id.btn_finish));
		Activity list = AppDriver.await(patrol, AppDriver.LIMIT);
		assertTrue(list instanceof TerminalPatrolListActivity);
		// the list sends the patrol, starts the upload of its picture and refreshes; the upload's refresh comes after
		Intent upload = AppDriver.startedService(AssociatedFileService.class, 1001);
		PtrFrameLayout refresh = (PtrFrameLayout) list.findViewById(R.id.pullToRefresh);
		AppDriver.until("the list's refresh after the send", () -> !refresh.isAutoRefresh());
		Robolectric.buildService(AssociatedFileService.class, upload).create().startCommand(0, 1);
		ListView patrols = (ListView) list.findViewById(R.id.listView);
		AppDriver.until("the patrol's row with its picture, no longer " + app.getString(R.string.report_ing), () -> {
			View row = patrols.getAdapter().getCount() > patrols.getFooterViewsCount() ? patrols.getAdapter().getView(0, null, patrols) : null;
			return row != null && row.findViewById(R.id.attendance_state_tv).getVisibility() == View.GONE
					&& row.findViewById(R.id.attendance_img_grid).getVisibility() == View.VISIBLE;
		});
		GridView pictures = (GridView) patrols.getAdapter().getView(0, null, patrols).findViewById(R.id.attendance_img_grid);
		ImageView loaded = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.img);
		untilPictureShows("the patrol's picture", loaded, picture);

		// the patrol counted: the terminal's coverage, its row's patrollers, the day's patrol path and its map
		Activity cover = Robolectric.buildActivity(StatisticsCollectActivity.class, new Intent(app,
				StatisticsCollectActivity.class).putExtra("type", 1000)).setup().get();
		assertEquals("[淮海路店, 1, 1]", texts(firstRow(cover, R.id.listView), R.id.name_tv, R.id.num2_tv, R.id.num3_tv));
		Activity patrollers = openFirstRow(cover, R.id.listView);
		assertTrue(patrollers instanceof TerminalStatisticsActivity);
		assertEquals("[13800009015, 1]", texts(firstRow(patrollers, R.id.list), R.id.name_tv, R.id.num3_tv));
		Activity paths = Robolectric.buildActivity(StatisticsCollectActivity.class, new Intent(app,
				StatisticsCollectActivity.class).putExtra("type", 4)).setup().get();
		assertEquals("[13800009015, 1, 1]", texts(firstRow(paths, R.id.listView), R.id.name_tv, R.id.num1_tv, R.id.num3_tv));
		Activity map = openFirstRow(paths, R.id.listView);
		assertTrue(map instanceof PatrolRouteActivity);
		assertTrue(texts(firstRow(map, R.id.listView), android.R.id.text1).endsWith(" 淮海路店]"));
		// the row opens the patrol's record as the server holds it, with its picture
		patrols.getAdapter().getView(0, null, patrols).performClick();
		Activity record = AppDriver.await(list, AppDriver.LIMIT);
		assertTrue(record instanceof TerminalDynamicDetailActivity);
		AppDriver.until("the patrol's record with its picture", () -> shows(record, "巡店")
				&& record.findViewById(R.id.attendance_img_grid).getVisibility() == View.VISIBLE);

		// a second patrol: its terminal's detail → 动态 lists the first with its picture
		Users.forgetStartedScreens(nearby);
		terminals.performItemClick(terminals.getAdapter().getView(0, null, terminals), 0, 0);
		Activity second = AppDriver.follow(nearby);
		AppDriver.click(second, R.id.rel_terminal);
		Activity detail = AppDriver.follow(second);
		assertTrue(detail instanceof MyTerminalDetailActivity);
		AppDriver.until("the terminal's detail", () -> text(detail, R.id.detail_terminal_name).equals("淮海路店"));
		shadowOf(detail).clickMenuItem(R.id.dynamic_item);
		Activity dynamic = AppDriver.follow(detail);
		assertTrue(dynamic instanceof TerminalDynamicActivity);
		AppDriver.until("the terminal's patrol in its dynamic, with its picture", () -> shows(dynamic, "巡店")
				&& dynamic.findViewById(R.id.attendance_img_grid).getVisibility() == View.VISIBLE);
		// its picture's upload, 取消 in 上传中 before it runs, is no longer listed there, and the patrol is listed as sent
		LinearLayout secondRows = (LinearLayout) second.findViewById(R.id.lin_content);
		AppDriver.until("the patrol's picture type", () -> secondRows.getChildCount() > 0);
		AppDriver.takePicture(second, (GridView) secondRows.getChildAt(0).findViewById(R.id.img_grid));
		tapUntilTaken("the second patrol taken by 完成", second.findViewById(R.id.btn_finish));
		AppDriver.await(second, AppDriver.LIMIT);
		AppDriver.startedService(AssociatedFileService.class, 1001);
		cancelTheUpload();
		Activity again = Robolectric.buildActivity(TerminalPatrolListActivity.class, new Intent(app,
				TerminalPatrolListActivity.class).putExtra("type", 4)).setup().get();
		ListView listed = (ListView) again.findViewById(R.id.listView);
		AppDriver.until("the two patrols listed, the cancelled one without its upload's state", () -> listed.getAdapter().getCount()
				== 2 + listed.getFooterViewsCount() && listed.getAdapter().getView(0, null, listed)
				.findViewById(R.id.attendance_state_tv).getVisibility() == View.GONE);
	}

	@Test
	public void promoterReportOfTheDayIsReplacedByTheNextAndShowsInItsDetail() throws Exception {
		login("13800009005");
		area.addReportType("SALES_MEMBER", "促销员人数");
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("南京路店");
		PromotersReportActivity report = Robolectric.buildActivity(PromotersReportActivity.class,
				new Intent(app, PromotersReportActivity.class).putExtra("model", shop)).setup().get();
		AppDriver.idle(1500);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText("3");
		AppDriver.click(report, R.id.btn_submit);
		Activity list = AppDriver.await(report, AppDriver.LIMIT);
		assertTrue(list instanceof PromotersReportListActivity);
		AppDriver.idle(1500);
		assertTrue(shows(list, "南京路店"));

		// a second report of the day on the terminal replaces the first, once the user confirms
		PromotersReportActivity again = Robolectric.buildActivity(PromotersReportActivity.class,
				new Intent(app, PromotersReportActivity.class).putExtra("model", shop)).setup().get();
		AppDriver.idle(1500);
		rows = (LinearLayout) again.findViewById(R.id.lin_report);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText("5");
		AppDriver.click(again, R.id.btn_submit);
		AppDriver.confirmDialog();
		list = AppDriver.await(again, AppDriver.LIMIT);
		AppDriver.idle(1500);
		ListView reports = (ListView) list.findViewById(R.id.sticky_list);
		assertEquals(1, reports.getAdapter().getCount());
		Activity detail = openFirstRow(list, R.id.sticky_list);
		assertTrue(detail instanceof PromotersReportDetailActivity);
		assertEquals("南京路店", text(detail, R.id.text_terminal_address));
		LinearLayout shown = (LinearLayout) detail.findViewById(R.id.lin_report);
		assertEquals("5", ((TextView) shown.getChildAt(0).findViewById(R.id.text_num)).getText().toString());
	}

	@Test
	public void salesStatisticsSumTheReportedSales() throws Exception {
		String me = login("13800009007");
		area.addProduct("矿泉水");
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("徐家汇店"), other = terminal("五角场店");
		TerminalReportService sender = Robolectric.buildService(TerminalReportService.class).create().get();
		TerminalInfoModel[] at = { shop, shop, other };
		String[] numbers = { "5", "7", "3" };
		for (int i = 0; i < at.length; i++) {
			SalesReportActivity report = Robolectric.buildActivity(SalesReportActivity.class, new Intent(app,
					SalesReportActivity.class).putExtra("type", "SALES_QUANTITY").putExtra("model", at[i])).setup().get();
			AppDriver.idle(1500);
			LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
			((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText(numbers[i]);
			shadowOf(app).clearStartedServices(); // the app also starts its file upload when it comes to the front
			AppDriver.click(report, R.id.btn_submit);
			sender.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		}
		for (int i = 0; i < 600 && !ReportLocalDBHelper.getSyncReportList(app, "SALES_QUANTITY").isEmpty(); i++) {
			AppDriver.idle(100);
		}
		Activity stats = Robolectric.buildActivity(SalesReportSubCollectActivity.class, new Intent(app,
				SalesReportSubCollectActivity.class).putExtra("type", SalesreportConstant.SHOW_ORG_DETAIL)).setup().get();
		for (int i = 0; i < 600 && !shows(stats, "徐家汇店"); i++) {
			AppDriver.idle(100);
		}
		ListView lv = (ListView) stats.findViewById(R.id.listView);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("徐家汇店", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("12", ((TextView) row.findViewById(R.id.num1_tv)).getText().toString());

		// one salesman's detail: a row for each terminal he reported at
		XHttpParams his = new XHttpParamsWithToken(app);
		his.put("userId", me);
		Activity user = Robolectric.buildActivity(SalesReportSubCollectActivity.class, new Intent(app,
				SalesReportSubCollectActivity.class).putExtra("type", SalesreportConstant.SHOW_USER_DETAIL)
				.putExtra("params", his)).setup().get();
		for (int i = 0; i < 600 && !shows(user, "五角场店"); i++) {
			AppDriver.idle(100);
		}
		lv = (ListView) user.findViewById(R.id.listView);
		assertEquals("12", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.num1_tv)).getText().toString());
		View second = lv.getAdapter().getView(1, null, lv);
		assertEquals("五角场店", ((TextView) second.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("3", ((TextView) second.findViewById(R.id.num1_tv)).getText().toString());
	}

	@Test
	public void workReminderIsKeptSetsTheWeeklyAlarmsAndCanBeCancelled() throws Exception {
		login("13800009008");
		AttendanceAlarmSetActivity set = AppDriver.launch(AttendanceAlarmSetActivity.class);
		AppDriver.idle(1500);
		AppDriver.click(set, R.id.attendance_alarm_switch_layout);
		shadowOf(set).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		// a clock-in and a clock-out alarm on each of the five work days
		assertEquals(10, weeklyAlarms());

		AttendanceAlarmSetActivity again = AppDriver.launch(AttendanceAlarmSetActivity.class);
		AppDriver.idle(1500);
		assertEquals("09:00", text(again, R.id.sign_in_alarm_time_tv));
		assertEquals("18:00", text(again, R.id.sign_out_alarm_time_tv));
		assertEquals("工作日", text(again, R.id.repeat_tv));
		AppDriver.click(again, R.id.attendance_alarm_switch_layout);
		shadowOf(again).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		AttendanceAlarmSetActivity off = AppDriver.launch(AttendanceAlarmSetActivity.class);
		AppDriver.idle(1500);
		assertEquals(View.GONE, off.findViewById(R.id.alarm_ll).getVisibility());
		// and the device rings no more
		assertEquals(0, weeklyAlarms());
	}

	@Test
	public void workReminderMovedToTheWeekendRingsOnTheWeekendOnly() throws Exception {
		login("13800009030");
		AttendanceAlarmSetActivity set = AppDriver.launch(AttendanceAlarmSetActivity.class);
		AppDriver.idle(1500);
		AppDriver.click(set, R.id.attendance_alarm_switch_layout);
		shadowOf(set).clickMenuItem(R.id.action_done);
		AppDriver.until("the work days' alarms", () -> weeklyAlarms() == 10);

		// 重复: the work days off, Saturday and Sunday on
		AttendanceAlarmSetActivity again = AppDriver.launch(AttendanceAlarmSetActivity.class);
		AppDriver.until("the kept reminder", () -> text(again, R.id.repeat_tv).equals("工作日"));
		AppDriver.click(again, R.id.repeat_layout);
		Intent pick = shadowOf(again).getNextStartedActivity();
		SelectWeekActivity week = Robolectric.buildActivity(SelectWeekActivity.class, pick).setup().get();
		ListView days = (ListView) week.findViewById(R.id.week_list);
		for (int i = 0; i < 7; i++) {
			days.performItemClick(days.getAdapter().getView(i, null, days), i, i);
		}
		shadowOf(week).clickMenuItem(R.id.action_done);
		shadowOf(again).receiveResult(pick, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
		assertEquals("周末", text(again, R.id.repeat_tv));
		int shown = shadowOf(app).getShownToasts().size();
		shadowOf(again).clickMenuItem(R.id.action_done);
		AppDriver.untilToast(shown, app.getString(R.string.alarm_set_success));
		// a clock-in and a clock-out alarm on each of the two days
		assertEquals(4, weeklyAlarms());
	}

	@Test
	public void myRecordsShowTheDaysSignInWithItsResult() throws Exception {
		String me = login("13800009009");
		area.assign(me, "org9", "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		AttendanceActivity screen = signIn();

		shadowOf(screen).clickMenuItem(R.id.my_sign_item);
		Activity mine = AppDriver.await(screen, AppDriver.LIMIT);
		assertTrue(mine instanceof AttendanceDetailActivity);
		AppDriver.idle(2000);
		StickyListHeadersListView list = (StickyListHeadersListView) mine.findViewById(R.id.sticky_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("白班 打卡考勤", ((TextView) row.findViewById(R.id.shift_name_tv)).getText().toString());
		assertEquals(app.getString(R.string.attendance_normal), ((TextView) row.findViewById(R.id.attendance_status_tv)).getText().toString());
	}

	@Test
	public void departmentTreeLeadsToTheDaysRecordsExceptionsAndMonthRank() throws Exception {
		SignedIn.as("13800009020");
		String colleague = idOf("13800009020");
		String me = login("13800009010");
		// the company login made, its department added on the company's own manage screen
		ComOrgManageActivity manage = Robolectric.buildActivity(ComOrgManageActivity.class, new Intent(app,
				ComOrgManageActivity.class).putExtra("type", 1).putExtra("companyId", COMPANY)).setup().get();
		AppDriver.type(manage, R.id.et_name, "销售部");
		shadowOf(manage).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);

		DepGroupActivity groups = AppDriver.launch(DepGroupActivity.class);
		AppDriver.idle(1500);
		ListView tree = (ListView) groups.findViewById(R.id.listView);
		OrgGroupNode sales = (OrgGroupNode) tree.getAdapter().getItem(0);
		assertEquals("销售部", sales.getName());
		// the administrator puts the user and one who never signs in on the department's shift
		area.assign(me, sales.getId(), "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		area.assign(colleague, sales.getId(), "销售部", "白班", "235959", "000000", "公司总部", ADDR_LAT, ADDR_LON, 300);
		placeDevice(HERE_LAT, ADDR_LON);
		signIn();

		Activity collect = openFirstRow(groups, R.id.listView);
		assertTrue(collect instanceof DepAttendanceCollectActivity);
		assertEquals("2人", text(collect, R.id.dep_people_number_tv));
		assertEquals("1人", text(collect, R.id.number_of_times_tv));
		assertEquals("1人", text(collect, R.id.exception_tv));
		AppDriver.click(collect, R.id.see_detail_ll);
		Activity detail = AppDriver.await(collect, AppDriver.LIMIT);
		AppDriver.idle(1500);
		StickyListHeadersListView records = (StickyListHeadersListView) detail.findViewById(R.id.dep_sticky_list);
		assertEquals(2, records.getAdapter().getCount());
		AppDriver.until("the department's records drawn", () -> records.getHeight() > 0 && records.getWrappedList().getChildCount() > 0);
		assertEquals(app.getString(R.string.sign_result_day_no_sign), ((TextView) records.getAdapter().getView(1, null, records)
				.findViewById(R.id.attendance_status_tv)).getText().toString());
		// the drawn ← shows the day before: its date, and the user's row without today's sign-in
		Calendar dayBefore = Calendar.getInstance();
		dayBefore.setTimeInMillis(DateUtils.formatDateToLong2(text(detail, R.id.year_month_tv)));
		dayBefore.add(Calendar.DAY_OF_MONTH, -1);
		String before = DateUtils.getFromatDateFromLong(dayBefore.getTimeInMillis());
		AppDriver.tap(detail.findViewById(R.id.left_img));
		AppDriver.until("the day before's records", () -> before.equals(text(detail, R.id.year_month_tv)) && AppDriver.answered()
				&& records.getAdapter().getCount() == 2 && app.getString(R.string.sign_result_day_no_sign).equals(((TextView) records
						.getAdapter().getView(0, null, records).findViewById(R.id.attendance_status_tv)).getText().toString()));

		AppDriver.click(collect, R.id.exception_ll);
		Activity exceptions = AppDriver.await(collect, AppDriver.LIMIT);
		AppDriver.idle(1500);
		ListView wrong = (ListView) exceptions.findViewById(R.id.sub_list);
		assertEquals(1, wrong.getAdapter().getCount());
		assertEquals("未签到", ((TextView) wrong.getAdapter().getView(0, null, wrong).findViewById(R.id.result_tv)).getText().toString());

		AppDriver.click(collect, R.id.month_rank_ll);
		Activity rank = AppDriver.await(collect, AppDriver.LIMIT);
		AppDriver.idle(1500);
		ListView ranked = (ListView) rank.findViewById(R.id.listView);
		assertEquals("1天", ((TextView) ranked.getAdapter().getView(0, null, ranked).findViewById(R.id.value_tv)).getText().toString());
		assertEquals("0天", ((TextView) ranked.getAdapter().getView(1, null, ranked).findViewById(R.id.value_tv)).getText().toString());
		// a touch in the middle of the drawn month strip picks an earlier month: its cut-off is its last day, its rank its own days
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) rank.findViewById(R.id.calendar_container)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (AppDriver.drawn(pager.getChildAt(i))) {
				AppDriver.tap(pager.getChildAt(i));
			}
		}
		Calendar month = Calendar.getInstance();
		month.setTime(new java.text.SimpleDateFormat("yyyy年MM月", Locale.getDefault()).parse(text(rank, R.id.calendar_title_tv)));
		assertTrue(month.before(Calendar.getInstance()) && !DateUtils.isThisMonth(month.getTimeInMillis()));
		month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		String cutOff = "截止至" + new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(month.getTime());
		AppDriver.until("the month's rank", () -> AppDriver.answered() && "0天".equals(((TextView) ranked.getAdapter().getView(0, null, ranked)
				.findViewById(R.id.value_tv)).getText().toString()));
		assertEquals(cutOff, text(rank, R.id.my_cug_off_date_tv));
		assertEquals("0天", ((TextView) ranked.getAdapter().getView(1, null, ranked).findViewById(R.id.value_tv)).getText().toString());
		// 本月 brings back the current month's day
		AppDriver.tap(rank.findViewById(R.id.month_img));
		AppDriver.until("the current month's rank", () -> AppDriver.answered() && "1天".equals(((TextView) ranked.getAdapter()
				.getView(0, null, ranked).findViewById(R.id.value_tv)).getText().toString()));
	}

	@Test
	public void sentVisitShowsInTheVisitListAndInItsSalesmansStatistics() throws Exception {
		String me = login("13800009011");
		// the user puts himself, as 王明, in the company's new 销售部 on its own screens
		ComOrgManageActivity manage = Robolectric.buildActivity(ComOrgManageActivity.class, new Intent(app,
				ComOrgManageActivity.class).putExtra("type", 1).putExtra("companyId", COMPANY)).setup().get();
		AppDriver.type(manage, R.id.et_name, "销售部");
		shadowOf(manage).clickMenuItem(R.id.action_done);
		AppDriver.until("the department made", manage::isFinishing);
		ListView tree = (ListView) AppDriver.launch(DepGroupActivity.class).findViewById(R.id.listView);
		AppDriver.until("the department listed", () -> tree.getAdapter().getCount() > 0);
		ComOrgMemberCreateEopActivity member = Robolectric.buildActivity(ComOrgMemberCreateEopActivity.class, new Intent(app,
				ComOrgMemberCreateEopActivity.class).putExtra("companyId", COMPANY).putExtra("orgNode",
				(OrgGroupNode) tree.getAdapter().getItem(0))).setup().get();
		AppDriver.type(member, R.id.et_name, "王明");
		AppDriver.type(member, R.id.et_eop, "13800009011");
		shadowOf(member).clickMenuItem(R.id.action_done);
		AppDriver.until("the member placed", member::isFinishing);
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("人民广场店");
		SignInNewActivity visit = Robolectric.buildActivity(SignInNewActivity.class, new Intent(app, SignInNewActivity.class)
				.putExtra("type", 3).putExtra("model", shop)).setup().get();
		AppDriver.idle(1500);
		AppDriver.type(visit, R.id.remark_tv, "拜访店长");
		AppDriver.click(visit, R.id.sign_in_btn);
		Activity local = AppDriver.await(visit, AppDriver.LIMIT);
		// the screen hands the queued visit to the sign-in service
		Intent send = shadowOf(app).getNextStartedService();
		while (!SignInService.class.getName().equals(send.getComponent().getClassName())) {
			send = shadowOf(app).getNextStartedService(); // the app's own services started before it
		}
		Robolectric.buildService(SignInService.class, send).create().startCommand(0, 1);
		for (int i = 0; i < 600 && pendingSignIns() > 0; i++) {
			AppDriver.idle(100);
		}
		assertEquals(0, pendingSignIns());

		Activity visits = Robolectric.buildActivity(SignDetailActivity.class, new Intent(app, SignDetailActivity.class)
				.putExtra("type", 3)).setup().get();
		AppDriver.idle(1500);
		assertTrue(shows(visits, "拜访店长"));
		// its row opens the visit's record as the server holds it
		ListView visitRows = (ListView) visits.findViewById(R.id.listView);
		visitRows.getAdapter().getView(0, null, visitRows).performClick();
		Activity record = AppDriver.await(visits, AppDriver.LIMIT);
		assertTrue(record instanceof TerminalDynamicDetailActivity);
		AppDriver.until("the visit's record", () -> shows(record, "拜访店长") && shows(record, "拜访"));

		XHttpParams row = new XHttpParamsWithToken(app);
		row.put("behaviorType", 3);
		row.put("otherUserId", me);
		Activity his = Robolectric.buildActivity(SignDetailActivity.class, new Intent(app, SignDetailActivity.class)
				.putExtra("type", 10000).putExtra("title", "拜访详情").putExtra("params", row)
				.putExtra("terminalId", shop.getUuid())).setup().get();
		AppDriver.idle(1500);
		assertTrue(shows(his, "拜访店长"));

		// the visit counted: by department (its filter offers the company's), its members, the salesman's terminals
		Activity summary = Robolectric.buildActivity(StatisticsCollectActivity.class, new Intent(app,
				StatisticsCollectActivity.class).putExtra("type", 1002).putExtra("behaviorType", 3)).setup().get();
		assertEquals("[销售部(1人), 1, 0, 1]", texts(firstRow(summary, R.id.listView), R.id.name_tv, R.id.num1_tv,
				R.id.num2_tv, R.id.num3_tv));
		Activity members = openFirstRow(summary, R.id.listView);
		assertEquals("[王明, 1, 1, 1]", texts(firstRow(members, R.id.listView), R.id.name_tv, R.id.num1_tv, R.id.num2_tv,
				R.id.num3_tv));
		shadowOf(summary).clickMenuItem(R.id.action_filter);
		assertEquals("[销售部]", texts(((ViewGroup) summary.findViewById(R.id.subcompany_flow_layout)).getChildAt(0), R.id.tvTitle));
		Activity terminals = Robolectric.buildActivity(StatisticsTerminalActivity.class, new Intent(app,
				StatisticsTerminalActivity.class).putExtra("type", 1001).putExtra("params", row)).setup().get();
		assertEquals("[人民广场店, 1]", texts(firstRow(terminals, R.id.lv), R.id.text_name, R.id.text_num));
		// a long press on it in the record list (run from its Intent) → 确定 deletes it there and from the visit list
		Activity mine = AppDriver.launch(com.quadania.tw.recordlocation.AttendanceDetailActivity.class);
		ListView mineRows = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefresh)).getRefreshableView();
		AppDriver.until("the visit in the record list", () -> shows(mine, "拜访店长"));
		int first = mineRows.getHeaderViewsCount();
		// its address opens the map where it was made
		mineRows.getAdapter().getView(first, null, mineRows).findViewById(R.id.attendance_address_tv).performClick();
		LatLng place = shadowOf(mine).getNextStartedActivity().getParcelableExtra("lat_lng");
		assertEquals(HERE_LAT, place.latitude, 1e-4);
		mineRows.getOnItemLongClickListener().onItemLongClick(mineRows, mineRows.getAdapter().getView(first, null, mineRows), first, 0);
		AppDriver.confirmDialog();
		AppDriver.until("the visit deleted from the record list", () -> !shows(mine, "拜访店长"));
		Activity visitsAgain = Robolectric.buildActivity(SignDetailActivity.class, new Intent(app, SignDetailActivity.class)
				.putExtra("type", 3)).setup().get();
		// the list's empty hint is set on its first answer
		AppDriver.until("the visit list's answer", () -> ((ListView) visitsAgain.findViewById(R.id.listView)).getEmptyView() != null);
		assertFalse(shows(visitsAgain, "拜访店长"));
	}

	@Test
	public void terminalDetailKeepsItsContactsAndStopsTheTerminal() throws Exception {
		login("13800009016");
		placeDevice(HERE_LAT, ADDR_LON);
		TerminalInfoModel shop = terminal("五角场店");
		// the terminal's detail as a statistics row opens it; its creator, in charge of it, adds a contact
		MyTerminalDetailActivity detail = terminalDetail(shop);
		AppDriver.click(detail, R.id.add_terminal_contact_ll);
		Intent add = shadowOf(detail).getNextStartedActivity();
		Activity adding = Robolectric.buildActivity(AddTerminalContactActivity.class, add).setup().get();
		AppDriver.type(adding, R.id.contact_name_tv, "王店长");
		AppDriver.type(adding, R.id.phone_tv, "13912345678");
		shadowOf(adding).clickMenuItem(R.id.action_done);
		AppDriver.until("the contact added", adding::isFinishing);
		// opened again, the detail lists it as the server keeps it; its card's 编辑 changes its job
		MyTerminalDetailActivity again = terminalDetail(shop);
		AppDriver.until("the contact listed", () -> shows(again, "王店长"));
		// its 编辑 lists the contact under the contacts' header: a touch on the header opens nothing, on the contact its card
		shadowOf(again).clickMenuItem(R.id.rechange_item);
		Activity edit = AppDriver.follow(again);
		ListView listed = (ListView) edit.findViewById(R.id.terminal_contact_listView);
		listed.performItemClick(listed.getAdapter().getView(0, null, listed), 0, 0);
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertTrue(openContact(edit) instanceof TerminalContactDetailActivity);
		Activity card = openContact(again);
		AppDriver.click(card, R.id.edit_btn);
		Activity editing = Robolectric.buildActivity(AddTerminalContactActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		AppDriver.type(editing, R.id.job_tv, "店长助理");
		shadowOf(editing).clickMenuItem(R.id.action_done);
		AppDriver.until("the contact changed", editing::isFinishing);
		MyTerminalDetailActivity third = terminalDetail(shop);
		AppDriver.until("the contact's new job listed", () -> shows(third, "店长助理"));
		// its card's 删除 takes it out
		Activity shown = openContact(third);
		AppDriver.click(shown, R.id.delete_btn);
		AppDriver.until("the contact deleted", shown::isFinishing);
		MyTerminalDetailActivity fourth = terminalDetail(shop);
		assertFalse(shows(fourth, "王店长"));
		// 停用 → 确定 stops the terminal: the terminal picker no longer offers it
		shadowOf(fourth).clickMenuItem(R.id.deactivate_item);
		AppDriver.confirmDialog();
		AppDriver.until("the terminal stopped", fourth::isFinishing);
		TerminalSelectActivity picker = Robolectric.buildActivity(TerminalSelectActivity.class, new Intent(app,
				TerminalSelectActivity.class).putExtra("isWorker", true)).setup().get();
		ListView offered = (ListView) picker.findViewById(R.id.listView);
		// it shows the terminals kept from its last answer at once; its refresh's answer, offering none, sets the empty hint
		AppDriver.until("the picker's answer", () -> AppDriver.answered() && offered.getEmptyView() != null);
		assertFalse(shows(picker, "五角场店"));
	}

	@Test
	public void nearbyTerminalsAreTheOnesWithinTwoKilometresOfTheMapCentre() throws Exception {
		login("13800009012");
		placeDevice(HERE_LAT, ADDR_LON);
		terminal("陆家嘴店", ADDR_LAT);
		terminal("松江店", ADDR_LAT - 0.3); // about 33 km south
		Activity map = Robolectric.buildActivity(InspectNearbyTerminalActivity.class, new Intent(app,
				InspectNearbyTerminalActivity.class).putExtra("type", 7)).setup().get();
		AppDriver.idle(3000);
		assertEquals(String.format(app.getString(R.string.terminal_in_two_kilometers), 1), text(map, R.id.terminal_total_tv));
		// its list of supervisions: none, as no screen records one
		shadowOf(map).clickMenuItem(R.id.action_done);
		Activity supervisions = AppDriver.follow(map);
		assertTrue(supervisions instanceof TerminalSupervisionListActivity);
		AppDriver.until("the supervisions' empty hint", () -> shows(supervisions, app.getString(R.string.no_data_terminal_inspector)));
		assertEquals(View.GONE, supervisions.findViewById(R.id.net_error_page_layout).getVisibility());
		assertTrue(shows(supervisions, app.getString(R.string.no_data_terminal_inspector)));

		// the terminal's row opens its inspection; a picture its add tile's picker takes with the camera joins its grid
		ListView terminals = (ListView) map.findViewById(R.id.listView);
		terminals.performItemClick(terminals.getAdapter().getView(0, null, terminals), 0, 0);
		Activity inspect = AppDriver.follow(map);
		assertTrue(inspect instanceof HeadquartersInspectorActivity);
		GridView grid = (GridView) inspect.findViewById(R.id.img_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = shadowOf(inspect).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(PickImageGridActivity.class, pick).setup().get();
		GridView cells = (GridView) picker.findViewById(R.id.grid_view);
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		Intent shoot = shadowOf(picker).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, null);
		shadowOf(inspect).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(shot.getPath(), grid.getAdapter().getItem(0));
	}

	@Test
	public void eachCompanySeesOnlyItsOwnTerminalsAndSalesTotals() throws Exception {
		login("13800009013");
		area.addProduct("矿泉水");
		placeDevice(HERE_LAT, ADDR_LON);
		terminal("天河城便利店");
		reportSales(hub(), "10");

		// a user of a second company
		login("13800009014");
		terminal("体育西路店");
		CruiseShopActivity hub = hub();
		assertEquals("体育西路店", text(hub, R.id.text_terminal));
		// the hub's 选择终端 row is drawn holding the terminal's name, and a touch on it opens the picker
		View select = hub.findViewById(R.id.terminal_select_rel);
		AppDriver.until("the hub's terminal row drawn", () -> AppDriver.drawn(select));
		assertTrue(AppDriver.drawn(hub.findViewById(R.id.text_terminal)));
		assertTrue(AppDriver.visibleTexts(select).contains("体育西路店"));
		AppDriver.tap(select);
		Activity picker = AppDriver.await(hub, AppDriver.LIMIT);
		assertTrue(picker instanceof TerminalSelectActivity);
		assertEquals(app.getString(R.string.select_terminal), picker.getTitle().toString());
		ListView offered = (ListView) picker.findViewById(R.id.listView);
		AppDriver.until("the terminals offered", () -> offered.getAdapter().getItem(0) instanceof TerminalInfoModel);
		List<String> names = new ArrayList<>();
		for (int i = 0; offered.getAdapter().getItem(i) instanceof TerminalInfoModel; i++) {
			names.add(((TerminalInfoModel) offered.getAdapter().getItem(i)).getName());
		}
		assertEquals("[体育西路店]", names.toString());
		reportSales(hub, "4");

		Activity stats = Robolectric.buildActivity(SalesReportSubCollectActivity.class, new Intent(app,
				SalesReportSubCollectActivity.class).putExtra("type", SalesreportConstant.SHOW_ORG_DETAIL)).setup().get();
		AppDriver.until("the hub's terminal in the sales totals", () -> shows(stats, "体育西路店"));
		ListView lv = (ListView) stats.findViewById(R.id.listView);
		assertEquals("4", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.num1_tv)).getText().toString());
		assertFalse(shows(stats, "天河城便利店"));

		// and the patrol coverage of its terminals only
		Activity cover = Robolectric.buildActivity(StatisticsCollectActivity.class, new Intent(app,
				StatisticsCollectActivity.class).putExtra("type", 1000)).setup().get();
		assertEquals("[体育西路店, 0]", texts(firstRow(cover, R.id.listView), R.id.name_tv, R.id.num3_tv));
		lv = (ListView) cover.findViewById(R.id.listView);
		assertEquals(1, lv.getCount() - lv.getFooterViewsCount());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Taps a send button until the screen takes the tap and disables it: a tap within the camera shutter's double-tap
	 * window is passed over, and the user taps again.
	 */
	private static void tapUntilTaken(String what, View button) throws Exception {
		AppDriver.until(what, () -> {
			if (button.isClickable()) {
				button.performClick();
			}
			return !button.isClickable();
		});
	}

	/** Waits until the view shows the picture taken (its bytes), at the taken size. */
	private static void untilPictureShows(String what, ImageView loaded, byte[] picture) throws Exception {
		Bitmap taken = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		AppDriver.until(what, () -> loaded.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth() == taken.getWidth()
				&& ((BitmapDrawable) loaded.getDrawable()).getBitmap().getHeight() == taken.getHeight());
	}

	/** The terminal's detail as a statistics row opens it, loaded. */
	private MyTerminalDetailActivity terminalDetail(TerminalInfoModel terminal) throws Exception {
		MyTerminalDetailActivity detail = Robolectric.buildActivity(MyTerminalDetailActivity.class, new Intent(app,
				MyTerminalDetailActivity.class).putExtra("id", terminal.getUuid())).setup().get();
		AppDriver.until("the terminal's detail", () -> text(detail, R.id.detail_terminal_name).equals(terminal.getName()));
		return detail;
	}

	/** Opens the card of the detail's contact: its last row, after its employee and the contacts' header. */
	private static Activity openContact(Activity detail) throws Exception {
		ListView contacts = (ListView) detail.findViewById(R.id.terminal_contact_listView);
		int last = contacts.getAdapter().getCount() - 1;
		contacts.performItemClick(contacts.getAdapter().getView(last, null, contacts), last, 0);
		Activity card = AppDriver.follow(detail);
		assertTrue(card instanceof TerminalContactDetailActivity);
		return card;
	}

	/** 取消 on the one upload 上传中 (FileUploadingActivity) lists; waits until it is no longer listed. */
	private static void cancelTheUpload() throws Exception {
		FileUploadingActivity uploads = AppDriver.launch(FileUploadingActivity.class);
		ListView listed = (ListView) uploads.findViewById(R.id.list);
		AppDriver.until("the upload in " + uploads.getTitle(), () -> listed.getAdapter().getCount() == 1);
		listed.getAdapter().getView(0, null, listed).findViewById(R.id.cancel).performClick();
		AppDriver.until("the cancelled upload no longer listed", () -> listed.getAdapter().getCount() == 0);
	}

	/** Opens the patrol hub and waits for the terminal it preselects. */
	private static CruiseShopActivity hub() throws Exception {
		CruiseShopActivity hub = AppDriver.launch(CruiseShopActivity.class);
		AppDriver.until("the hub's terminal", () -> !text(hub, R.id.text_terminal).isEmpty());
		return hub;
	}

	/** Reports number sold of the product at the hub's terminal from its sales row; the service the report starts sends it. */
	private void reportSales(CruiseShopActivity hub, String number) throws Exception {
		AppDriver.click(hub, R.id.sales_report_rel);
		Activity report = AppDriver.follow(hub);
		LinearLayout rows = (LinearLayout) report.findViewById(R.id.lin_report);
		AppDriver.until("the sales form's rows", () -> rows.getChildCount() > 0);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_num)).setText(number);
		shadowOf(app).clearStartedServices(); // the app also starts its file upload when it comes to the front
		AppDriver.click(report, R.id.btn_submit);
		Robolectric.buildService(TerminalReportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AppDriver.until("the sales report sent", () -> ReportLocalDBHelper.getSyncReportList(app, "SALES_QUANTITY").isEmpty());
	}

	/** Registers through the app's own register screen and creates the user's company; returns the new user's id. */
	private String login(String phone) throws Exception {
		COMPANY = SignedIn.withCompany(phone, "考勤测试公司");
		shadowOf(app).clearNextStartedActivities();
		return idOf(phone);
	}

	/** The id of the account registered with phone. */
	private String idOf(String phone) {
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
		// the shift's work address (公司总部 in each test) and the page's fix, located on a thread of its own: the screen tells
		// the page's fix from the popup's by a field both threads set, so the popup opens once the page's has come
		AppDriver.until("the work address and the page's fix", () -> text(screen, R.id.work_address_tv).equals("公司总部")
				&& ReflectionHelpers.getField(screen, "aMapLocation1") != null);
		// the popup's server time and fix give its checks
		AppDriver.click(screen, R.id.work_on_btn);
		AppDriver.until("the popup's time and address", () -> !popupText(R.id.sign_in_time_state).isEmpty()
				&& !popupText(R.id.sign_in_address_tv).endsWith("定位中..."));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.submit_btn).performClick();
		// the sign is made ready on a thread of its own, then sent; the popup closes once it is answered
		AppDriver.until("the sign sent and answered", () -> !popup.isShowing());
		AppDriver.idle(3000);
		return screen;
	}

	/** The result the attendance screen's day list shows for the shift's clock-in (its first row). */
	private static String clockInResult(AttendanceActivity screen) {
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.today_attendance_lv);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.do_sign_in_result_tv)).getText().toString();
	}

	/** The weekly clock-in and clock-out alarms set on the device. */
	private int weeklyAlarms() {
		int weekly = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			weekly += action != null && action.startsWith("action.pushed.sign.") ? 1 : 0;
		}
		return weekly;
	}

	/** A text of the sign-in popup shown last. */
	private String popupText(int id) {
		return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	private TerminalInfoModel terminal(String name) throws Exception {
		return terminal(name, ADDR_LAT);
	}

	/**
	 * A terminal made on the app's create screen by the user standing at lat (on the sign-in address's meridian), its
	 * place the row of the map picker's list where the device is; as the terminal picker hands it on. The device is
	 * then back where the tests keep it.
	 */
	private TerminalInfoModel terminal(String name, double lat) throws Exception {
		placeDevice(lat, ADDR_LON);
		CreateTerminalActivity create = AppDriver.launch(CreateTerminalActivity.class);
		AppDriver.type(create, R.id.terminal_name_et, name);
		AppDriver.click(create, R.id.terminal_address_tv);
		Intent pick = shadowOf(create).getNextStartedActivity();
		MapSelectActivity map = Robolectric.buildActivity(MapSelectActivity.class, pick).setup().get();
		// the picker lists the places around the device from its fifth fix on
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		ListView places = (ListView) map.findViewById(R.id.listView);
		for (int i = 1; i < 5; i++) {
			Location fix = new Location(here);
			fix.setTime(here.getTime() + i * 5000);
			shadowOf(lm).simulateLocation(fix);
		}
		AppDriver.until("the places listed", () -> places.getCount() > places.getFooterViewsCount());
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		shadowOf(create).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		placeDevice(HERE_LAT, ADDR_LON);
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.until("the terminal saved", create::isFinishing);

		TerminalSelectActivity picker = Robolectric.buildActivity(TerminalSelectActivity.class, new Intent(app,
				TerminalSelectActivity.class).putExtra("isWorker", true)).setup().get();
		AppDriver.idle(1500);
		ListView offered = (ListView) picker.findViewById(R.id.listView);
		for (int i = 0; offered.getAdapter().getItem(i) instanceof TerminalInfoModel; i++) {
			if (((TerminalInfoModel) offered.getAdapter().getItem(i)).getName().equals(name)) {
				offered.performItemClick(offered.getAdapter().getView(i, null, offered), i, 0);
				return shadowOf(picker).getResultIntent().getParcelableExtra("model");
			}
		}
		throw new AssertionError("the picker does not offer " + name);
	}

	/** Waits for the first row of the screen's list and gives its view. */
	private static View firstRow(Activity a, int listId) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		AppDriver.until("a row of " + a.getClass().getSimpleName(), () -> list.getCount() > list.getFooterViewsCount());
		return list.getAdapter().getView(0, null, list);
	}

	/** The texts of a row's views, as a list. */
	private static String texts(View row, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) {
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out.toString();
	}

	/** Taps the first row of the screen's list and brings up the screen it opens. */
	private static Activity openFirstRow(Activity a, int listId) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity next = AppDriver.await(a, AppDriver.LIMIT);
		AppDriver.idle(1500);
		return next;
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
