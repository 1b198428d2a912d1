/*
 * Drives the task, schedule, label, comment and alarm screens through their UI, then checks the
 * outcome both on screen and in the server's task area reached through tasks(). Tests create tasks
 * with createTask, which goes through the create screen and then looks up the stored id by the
 * task's text, so each test's task texts must be distinct. Views are found by depth-first walks
 * over the view tree (shows, tapText, scheduleRow, rowView, weekShowing), and asynchronous results
 * are awaited with until or AppDriver.until, which run the app until a condition holds. Results
 * between activities and alarm-service runs are passed on by hand through the Robolectric shadows.
 * The tapped field is filled by labelDetail and read later by the label test.
 */
package com.quadania.tw.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.widget.CalendarWidgetChild;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.ShadowJpegCamera;
import com.quadania.tw.Users;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.account.LabelDetailActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineDetailActivity;
import com.quadania.tw.activity.account.MineLabelActivity;
import com.quadania.tw.activity.chat.TaskDynamicActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.schedule.ScheduleCreateActivity;
import com.quadania.tw.activity.square.DynamicDetailActivity;
import com.quadania.tw.activity.square.LabelActivity;
import com.quadania.tw.fragment.FriendFragment;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MenuModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskLogModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.service.TaskAlarmService;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.TasksArea;

/** The task, schedule and alarm screens, run against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	@Rule
	public final Users users = new Users(true, 1000);

	@Test
	public void createdTaskShowsInTheTaskListAndItsDetail() throws Exception {
		// The second account is only registered, not signed in; its returned id becomes the task's
		// member.
		String b = users.register("13800008002");
		MainActivity main = (MainActivity) users.signUp("13800008001");
		AppDriver.click(main, R.id.rb_task);
		AppDriver.idle(1000);
		MemberModel member = new MemberModel();
		member.setId(b);
		member.setName("13800008002");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The member and today's date go in as extras, so the task is assigned and ends today.
		Activity create = users.open(TaskCreateActivity.class, new Intent().putExtra("member", member).putExtra("mEndDateStr", today));
		AppDriver.type(create, R.id.content, "整理季度报表");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(create.isFinishing());

		// The refresh reloads the schedule list from the server, so the new task's row appears.
		shadowOf(main).clickMenuItem(R.id.task_refresh);
		AppDriver.idle(2000);
		ScheduleModel row = scheduleRow(main, "整理季度报表");
		assertNotNull(row);
		// Both sides are cut to the start of their day, so only the date has to match, not the
		// time the row carries.
		assertEquals(DateUtils.getDayStartTime(System.currentTimeMillis()), DateUtils.getDayStartTime(row.getHeaderTime()));
		// the row's swipe offers 重要; tapped, the task is important for its member too
		ViewGroup key = (ViewGroup) rowView(main, "整理季度报表").findViewById(R.id.view_key);
		assertEquals(main.getString(R.string.important), ((TextView) key.getChildAt(0)).getText().toString());
		key.performClick();
		// The important flag comes back asynchronously, so the row is polled until it turns
		// urgent.
		AppDriver.until("the task made important", () -> scheduleRow(main, "整理季度报表").isUrgent());

		Activity detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", tasks().idOf("整理季度报表")));
		String texts = AppDriver.visibleTexts(detail).toString();
		assertTrue(texts, texts.contains("整理季度报表"));
		assertTrue(texts, texts.contains("13800008002"));
		// the task starts when it was made and ends with its day
		assertTrue(texts, texts.contains(detail.getString(R.string.date) + "：" + today.substring(5) + " "));
		assertTrue(texts, texts.contains(detail.getString(R.string.zhi) + " " + today.substring(5) + " 23:59"));

		// Signing in as the member makes the following checks see what that account received.
		MainActivity other = users.login("13800008002");
		// the member, signed out meanwhile, got both lines as notices: the 消息 tab's 编辑任务 row and its badge count them; it opens the task messages
		String taskMessages = "编辑任务 \\| \\d\\d:\\d\\d \\| 13800008001 将任务设为重要";
		// Unread, the row string starts with "2 | " for its count; the read form further down
		// lacks that prefix.
		users.until("the task messages' row, counted", () -> AppDriver.rows(other, R.id.list).toString().matches("\\[2 \\| " + taskMessages + "]"));
		assertEquals("2", ((TextView) other.findViewById(R.id.ivCircle1)).getText().toString());
		ListView sessions = (ListView) other.findViewById(R.id.list);
		// A row view is built from the adapter, because performItemClick needs one to pass to the
		// listener.
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		Activity dynamics = AppDriver.follow(other);
		ListView messages = (ListView) dynamics.findViewById(R.id.listView);
		// Two messages are expected: the creation and the mark as important.
		until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			View message = messages.getAdapter().getView(i, null, messages);
			shown.add(((TextView) message.findViewById(R.id.title)).getText() + "/" + ((TextView) message.findViewById(R.id.card_content)).getText()
					+ "/" + ((TextView) message.findViewById(R.id.tv_sys_card)).getText());
		}
		// The creation message fills title and content with an empty system line; the importance
		// message has only the system line, hence the leading "//".
		assertEquals(Arrays.asList("13800008001 创建了任务/整理季度报表/", "//13800008001 将任务设为重要 : 整理季度报表"), shown);
		// back on the 消息 tab the read row and the badge show no count
		dynamics.onBackPressed();
		// After reading, the same row has no count and the badge is GONE.
		users.until("the task messages' row, read", () -> AppDriver.rows(other, R.id.list).toString().matches("\\[" + taskMessages + "]")
				&& other.findViewById(R.id.ivCircle1).getVisibility() == View.GONE);
		AppDriver.click(other, R.id.rb_task);
		shadowOf(other).clickMenuItem(R.id.task_refresh);
		AppDriver.until("the member's row", () -> scheduleRow(other, "整理季度报表") != null);
		// The member's own row also carries the important mark.
		assertEquals(View.VISIBLE, rowView(other, "整理季度报表").findViewById(R.id.ivImportant).getVisibility());
	}

	@Test
	public void taskLeftEmptyIsRefusedWithItsMessage() throws Exception {
		users.signUp("13800008011");
		Activity create = users.open(TaskCreateActivity.class, new Intent());
		// Whitespace alone counts as empty: the toast is shown and the screen stays open.
		AppDriver.type(create, R.id.content, "   ");
		shadowOf(create).clickMenuItem(R.id.action_done);
		assertEquals(create.getString(R.string.empty_task_content), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		String id = createTask("买打印纸", null);
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		AppDriver.type(edit, R.id.content, "");
		// Counting toasts before the click lets untilToast wait for a toast shown after it.
		int shown = ShadowToast.shownToastCount();
		shadowOf(edit).clickMenuItem(R.id.action_done);
		AppDriver.idle(500);
		AppDriver.untilToast(shown, edit.getString(R.string.empty_task_content));
		assertFalse(edit.isFinishing());
		// The same id for the old text shows the refused edit left the task unchanged.
		assertEquals(id, tasks().idOf("买打印纸"));

		// 添加链接: the card takes the title of the page at the address; an address with no page is refused
		byte[] page = "<html><head><title>打印纸比价</title></head><body><img src=\"/a.png\"></body></html>"
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port on loopback; the actual port is read back from
		// getAddress.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler sends the page with its exact length, then closes the exchange.
		site.createContext("/paper.html", x -> {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		site.start();
		try {
			ListView links = (ListView) edit.findViewById(R.id.commonAddListview);
			addLink(edit, "http://127.0.0.1:" + site.getAddress().getPort() + "/paper.html");
			AppDriver.until("the link's card", () -> links.getAdapter().getCount() == 1);
			assertEquals("打印纸比价", ((TextView) links.getAdapter().getView(0, null, links).findViewById(R.id.tvContent))
					.getText().toString());
			shown = ShadowToast.shownToastCount();
			// No context serves /gone.html, so the server answers with an error status; the app
			// shows its failure toast and adds no second card.
			addLink(edit, "http://127.0.0.1:" + site.getAddress().getPort() + "/gone.html");
			AppDriver.untilToast(shown, "链接内容获取失败");
			assertEquals(1, links.getAdapter().getCount());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			site.stop(0);
		}
	}

	/** The editor's 添加 → 链接, with the address typed and confirmed. */
	private static void addLink(Activity editor, String address) throws Exception {
		// Position 6 of the panel's first page is 链接, which opens the address dialog.
		attach(editor, 6);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etOutUrl)).setText(address);
		AppDriver.confirmDialog();
	}

	/** The editor's 添加 → the panel's first page's item at position (1 拍照, 2 文件, 6 链接); the screen it starts, if any. */
	private static Intent attach(Activity editor, int position) {
		// Every grid item equal to "plus" is clicked (the loop does not stop at the first); the
		// click opens the add panel as a popup window.
		GridView grid = (GridView) editor.findViewById(R.id.img_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("plus".equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		// The panel is reached through the latest popup window the application recorded.
		ViewPager pager = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.add_pager);
		// Page 0 is instantiated directly from the pager's adapter, so its grid exists without a
		// layout pass.
		GridView items = (GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.add_grid);
		items.performItemClick(null, position, position);
		// Returns the next started activity, or null when the item opens only a dialog, as 链接
		// does.
		return shadowOf(editor).getNextStartedActivity();
	}

	/** A page at path on loopback whose title is title, for 添加链接's card. */
	private static HttpServer site(String path, String title) throws Exception {
		// The page holds only a title; the link card takes its text from it.
		byte[] page = ("<html><head><title>" + title + "</title></head></html>").getBytes(StandardCharsets.UTF_8);
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only this path is served; any other path gets an error response from the server.
		site.createContext(path, x -> {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		site.start();
		return site;
	}

	/** The second line of the attached row whose first line is title. */
	private static String secondLine(TextView title) {
		// The first and second lines of an attached row share a parent, so tvDesc is found beside
		// the title.
		return ((TextView) ((View) title.getParent()).findViewById(R.id.tvDesc)).getText().toString();
	}

	/** The text view under v that shows text (the first, in layout order), or null. */
	private static TextView shows(View v, String text) {
		// isShown requires the view and every ancestor to be visible, so hidden copies of the text
		// are passed over; children are searched in order and the first match wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = shows(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The camera shadow lets the 拍照 item return a picture under Robolectric.
	 */
	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void editedAndCompletedTaskShowsItsStateAndLog() throws Exception {
		users.signUp("13800008021");
		createTask("检查消防栓", null);
		// The second task ends today, so after the edit it must still be due today.
		String id = createTask("写周报", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		// the editor draws the task's text, and a touch on its end-date row opens the date picker (取消 leaves the date)
		TextView content = (TextView) edit.findViewById(R.id.content);
		AppDriver.until("the task's text drawn in the editor", () -> AppDriver.drawn(content) && "写周报".equals(content.getText().toString()));
		// The picker dialog is checked for date_picker to be sure it is the end date's picker, not
		// another dialog.
		AppDriver.tap(edit.findViewById(R.id.picker_end));
		AppDriver.until("the end date's picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.date_picker) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_cancel).performClick();
		// 添加附件 → the panel's second page → 任务 (its first): a search by a word of another task, a touch on the found row, and the editor lists it
		ViewPager pages = AppDriver.attachPanel(edit);
		AppDriver.swipePage(pages);
		// Cleared so awaitForResult sees only the search screen this tap starts.
		shadowOf(edit).clearNextStartedActivities();
		AppDriver.tap(((GridView) pages.findViewWithTag(1)).getChildAt(0));
		Activity search = AppDriver.awaitForResult(edit);
		AppDriver.type(search, R.id.etSearch, "消防栓");
		((TextView) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.listView);
		AppDriver.until("the found row", () -> found.getChildCount() == 1 && AppDriver.drawn(found.getChildAt(0))
				&& AppDriver.visibleTexts(found.getChildAt(0)).contains("检查消防栓"));
		AppDriver.tap(found.getChildAt(0));
		AppDriver.until("the search handing the task back", search::isFinishing);
		// Robolectric does not hand results between activities, so the search's result code and
		// intent are delivered to the editor by hand.
		shadowOf(edit).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View attachedList = edit.findViewById(R.id.commonAddListview);
		AppDriver.until("the picked task drawn in the editor", () -> AppDriver.drawn(attachedList) && AppDriver.visibleTexts(attachedList).contains("检查消防栓"));
		// its row reads the task's creator under its text
		String creator = secondLine(shows(attachedList, "检查消防栓"));
		AppDriver.type(edit, R.id.content, "写周报并发给主管");
		// 添加附件: 拍照 (the camera, then the picture editor's 完成), 文件 (验收清单.txt of 我的文件), 链接 (a page's card);
		// 更多 → 清单: a check item
		Files.write(new File(FileUtils.getMustAppPath(), "验收清单.txt").toPath(), "铭牌".getBytes(StandardCharsets.UTF_8));
		HttpServer site = site("/rules.html", "验收标准");
		try {
			// attach(edit, 1) returns the camera intent that takePicture answers; the picture then
			// opens the image editor.
			AppDriver.takePicture(edit, attach(edit, 1));
			Intent paint = shadowOf(edit).getNextStartedActivity();
			Activity painter = Robolectric.buildActivity(ImageEditActivity.class, paint).setup().get();
			shadowOf(painter).clickMenuItem(R.id.action_done);
			// The image editor's 完成 result is passed back by hand, like the search's.
			shadowOf(edit).receiveResult(paint, shadowOf(painter).getResultCode(), shadowOf(painter).getResultIntent());
			Intent pick = attach(edit, 2);
			AppDriver.pickMyFile(edit, pick, Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get(), "验收清单.txt");
			addLink(edit, "http://127.0.0.1:" + site.getAddress().getPort() + "/rules.html");
			AppDriver.until("the link's card in the editor", () -> shows(edit.findViewById(R.id.commonAddListview), "验收标准") != null);
		} finally {
			site.stop(0);
		}
		AppDriver.tap(edit.findViewById(R.id.more_root));
		AppDriver.until("更多's 清单", () -> AppDriver.drawn(edit.findViewById(R.id.more_check_list)));
		AppDriver.tap(edit.findViewById(R.id.more_check_list));
		EditText item = (EditText) edit.findViewById(R.id.add_check_edit);
		item.setText("核对压缩机铭牌编号");
		// The IME done action adds the typed check item.
		item.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(edit).clickMenuItem(R.id.action_done);
		AppDriver.until("the edit saved", edit::isFinishing);
		// The same id under the new text shows the task was updated, not created anew.
		assertEquals(id, tasks().idOf("写周报并发给主管"));

		TaskDetailActivity detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		// the detail draws the picture, the file's row by its name, the link's card and the check item; 编辑 lists them again
		AppDriver.scrollIntoWindow(detail.findViewById(R.id.one_big_img));
		View page = detail.getWindow().getDecorView();
		// Each attachment is waited for and scrolled into the window before the next is looked up.
		for (String attached : new String[] { "验收清单.txt", "验收标准", "检查消防栓", "核对压缩机铭牌编号" }) {
			AppDriver.until(attached + " on the detail", () -> shows(page, attached) != null);
			AppDriver.scrollIntoWindow(shows(page, attached));
		}
		assertEquals(creator, secondLine(shows(page, "检查消防栓")));
		// a touch on the file's name opens its preview
		AppDriver.scrollIntoWindow(shows(page, "验收清单.txt"));
		AppDriver.tap(shows(page, "验收清单.txt"));
		// Copies into effectively final locals (also changed and cleared further down) let the
		// lambdas use the detail while detail itself is reassigned.
		TaskDetailActivity shown = detail;
		// peek leaves the started activity queued, so the poll does not consume it.
		AppDriver.until("the file's preview opened", () -> shadowOf(shown).peekNextStartedActivity() != null
				&& CollectFilePreviewActivity.class.getName().equals(shadowOf(shown).peekNextStartedActivity().getComponent().getClassName()));
		// 编辑 reopens the editor, which must list the same attachments from the stored task.
		detail.doMenu(MenuModel.TYPE_EDIT);
		Activity again = AppDriver.follow(detail);
		AppDriver.until("the attachments in the editor again", () -> Arrays.asList("验收清单.txt", "验收标准", "检查消防栓", "核对压缩机铭牌编号").stream()
				.allMatch(t -> shows(again.getWindow().getDecorView(), t) != null));
		assertEquals(creator, secondLine(shows(again.getWindow().getDecorView(), "检查消防栓")));
		assertEquals(detail.getModel().getPictureList().get(0), ((GridView) again.findViewById(R.id.img_grid)).getAdapter().getItem(0));
		// the edit keeps the all-day task due today, not overdue
		assertEquals("READY", detail.getModel().getStatus());
		assertEquals(DateUtils.getDayStartTime(System.currentTimeMillis()), DateUtils.getDayStartTime(detail.getModel().getEndTimeStamp()));
		// the status opens the end date's picker: tomorrow, 确定
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		AppDriver.click(detail, R.id.tvStatus);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		AppDriver.tapClosing(picker, R.id.btn_date_ok);
		TaskDetailActivity changed = detail;
		until(() -> DateUtils.getDayStartTime(changed.getModel().getEndTimeStamp()) == DateUtils.getDayStartTime(tomorrow.getTimeInMillis()));
		// Reopening reads the task from the server, proving the new end date was stored and not
		// only shown.
		detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		assertEquals(DateUtils.getDayStartTime(tomorrow.getTimeInMillis()), DateUtils.getDayStartTime(detail.getModel().getEndTimeStamp()));
		// 清除 takes the end date away: the detail shows no 1970
		AppDriver.click(detail, R.id.tvStatus);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_clear).performClick();
		TaskDetailActivity cleared = detail;
		// A cleared end date reads as 0, which would print as a 1970 date if formatted, hence the
		// check for 1970.
		until(() -> cleared.getModel().getEndTimeStamp() == 0);
		assertFalse(AppDriver.visibleTexts(detail).toString().contains("1970"));
		// a new end afterwards (确定 on today): the date line is back, with no 1970, also after reopening
		AppDriver.click(detail, R.id.tvStatus);
		// 确定 on the picker as it opens takes its first date, here today.
		AppDriver.tapClosing(ShadowDialog.getLatestDialog(), R.id.btn_date_ok);
		until(() -> cleared.getModel().getEndTimeStamp() != 0);
		detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		String dated = AppDriver.visibleTexts(detail).toString();
		assertTrue(dated, dated.contains("日期：") && !dated.contains("1970"));
		// 完成 asks for confirmation before the task is finished.
		detail.doMenu(MenuModel.TYPE_FINISH);
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		assertEquals("DONE", detail.getModel().getStatus());
		assertTrue(AppDriver.visibleTexts(detail).toString().contains("写周报并发给主管"));
		// the detail's 完成 line: the finisher's name, then the time
		String finished = AppDriver.visibleTexts(detail).toString();
		// The finisher's account name is followed by a space and then the time.
		assertTrue(finished, finished.contains("完成：13800008021 "));

		// Cleared so follow returns the log screen and not the earlier preview.
		shadowOf(detail).clearNextStartedActivities();
		detail.doMenu(MenuModel.TYPE_LOG);
		Activity log = AppDriver.follow(detail);
		AppDriver.idle(1000);
		ListAdapter logs = ((ListView) log.findViewById(R.id.log_list)).getAdapter();
		// Six entries (create, edit, end moved, end cleared, end set, finish); the positions
		// checked put the latest first, so 0 is the finish, 3 the move to tomorrow and 4 the edit.
		assertEquals(6, logs.getCount());
		assertEquals("完成了任务", ((TaskLogModel) logs.getItem(0)).getContent());
		assertEquals("将截止日期改为" + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()),
				((TaskLogModel) logs.getItem(3)).getContent());
		assertEquals("编辑了任务", ((TaskLogModel) logs.getItem(4)).getContent());
		// one line of the log on its own screen
		Activity line = users.open(DynamicDetailActivity.class, new Intent().putExtra("log_id", tasks().logIdOf("写周报并发给主管", "编辑了任务")));
		assertEquals("编辑了任务", ((TextView) line.findViewById(R.id.operate_content)).getText().toString());
		assertEquals("13800008021", ((TextView) line.findViewById(R.id.operator_name)).getText().toString());
	}

	@Test
	public void calendarLongPressCreatesAnItemOnThatDayAndAWeekChangeReloadsTheList() throws Exception {
		MainActivity main = (MainActivity) users.signUp("13800008031");
		AppDriver.click(main, R.id.rb_task);
		AppDriver.idle(1000);
		Calendar day = Calendar.getInstance();
		CalendarWidgetChild week = weekShowing(main.findViewById(R.id.calendar), day);
		// another day of the week on show
		int column = day.get(Calendar.DAY_OF_WEEK) - 1;
		// The next day, or Friday when today is Saturday (column 6), so the target stays in the
		// shown week.
		int target = column == 6 ? 5 : column + 1;
		day.add(Calendar.DAY_OF_MONTH, target - column);
		// Centre of the target column, for example 700 pixels wide and target 4 give 100 × 4.5 =
		// 450.
		float x = week.getWidth() / 7f * (target + 0.5f);
		float y = week.getHeight() / (float) week.MONTH_ROW_COUNT * (week.getRowIndexOfDay() + 0.5f);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		long now = SystemClock.uptimeMillis();
		week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Held 700 ms, beyond the long-press timeout, so the press opens the quick-create screen
		// instead of selecting the day.
		AppDriver.idle(700);
		week.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, y, 0));
		Activity create = AppDriver.follow(main);
		assertEquals(ScheduleCreateActivity.class, create.getClass());
		EditText desc = (EditText) create.findViewById(R.id.etDesc);
		desc.setText("部门例会");
		// The IME done action saves and closes the screen in one step.
		desc.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(create.isFinishing());
		// the app's own upload loop sends local tasks every 3 seconds
		AppDriver.idle(5000);
		assertNotNull(tasks().idOf("部门例会"));

		shadowOf(main).clickMenuItem(R.id.task_refresh);
		AppDriver.idle(2000);
		ScheduleModel row = scheduleRow(main, "部门例会");
		assertNotNull(row);
		// The item's row falls on the day that was pressed, not on today.
		assertEquals(DateUtils.getDayStartTime(day.getTimeInMillis()), DateUtils.getDayStartTime(row.getHeaderTime()));

		// the calendar's pager moves a week on (its swipe is off; keys still page it) and back
		ViewPager pager = (ViewPager) week.getParent();
		// Arrow keys page the pager even though its swipe is off; the list follows the week shown.
		pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Without drawn frames the page animation would not finish and the list would not reload.
		drawFrames(main);
		// The next week's list no longer holds the item; paging back brings it back.
		assertNull(scheduleRow(main, "部门例会"));
		pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		drawFrames(main);
		assertNotNull(scheduleRow(main, "部门例会"));
	}

	@Test
	public void taskAlarmFiresItsNotification() throws Exception {
		users.signUp("13800008041");
		// the account's notification setting is stored at login; the app starts afresh (no cached setting)
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the stored setting makes the login below store it afresh, as on a first start.
		NotificationHelper.clear(app);
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, "13800008041");
		AppDriver.type(login, R.id.password, Users.PASSWORD);
		AppDriver.click(login, R.id.btn_login);
		// A screen login is used here rather than the rule's sign-in, so the app stores the
		// account's notification setting at login.
		AppDriver.idle(2000);
		String id = createTask("交报告", null);
		remindInTheEditor(id);
		// the reminder row of the detail sets the alarm for the time it shows
		TaskDetailActivity detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		// Cleared so only the services started by this reminder are run below.
		shadowOf(app).clearStartedServices();
		AppDriver.click(detail, R.id.alert_time_layout);
		AppDriver.tapClosing(ShadowDialog.getLatestDialog(), R.id.btn_date_ok);
		// The toast confirms the alarm was set before the started services are run.
		until(() -> detail.getString(R.string.alarm_set_success).equals(ShadowToast.getTextOfLatestToast()));
		// Started services are only recorded under Robolectric; running them sets the alarms on
		// the AlarmManager shadow.
		runStartedAlarmServices(app);
		// The alarm must fall on the minute the reminder row shows.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(app, reminderShown(detail));
		assertNotNull(alarm);

		shadowOf(app).clearNextStartedActivities();
		// Running the service with the alarm's saved intent stands for the alarm going off, and it
		// starts AlarmPopActivity.
		runAlarmService(shadowOf(alarm.operation).getSavedIntent());
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmPopActivity.class.getName(), pop.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(nm).getAllNotifications().size();
		// Creating the pop screen posts exactly one new notification.
		Robolectric.buildActivity(AlarmPopActivity.class, pop).setup();
		assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void reminderSetInTheEditorSetsItsAlarmAndSurvivesTheNextEdit() throws Exception {
		users.signUp("13800008051");
		String id = createTask("联系供应商", null);
		Application app = RuntimeEnvironment.getApplication();
		// Cleared before the editor's save so only its alarm-service starts are run.
		shadowOf(app).clearStartedServices();
		remindInTheEditor(id);
		runStartedAlarmServices(app);
		// The reminder time is parsed from the detail's row, then used to find the alarm by
		// minute.
		long at = reminderShown(users.open(TaskDetailActivity.class, new Intent().putExtra("id", id)));
		assertNotNull(alarmAt(app, at));

		// the editor shows the reminder it read and sends it back with the edit
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		AppDriver.type(edit, R.id.content, "联系供应商确认交期");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		AppDriver.idle(2000);
		assertTrue(edit.isFinishing());
		// After an edit that changes only the text, the reminder reads the same as before.
		assertEquals(at, reminderShown(users.open(TaskDetailActivity.class, new Intent().putExtra("id", id))));
	}

	@Test
	public void evaluatorAppraisesTheFinishedTaskAndBothPeopleComment() throws Exception {
		MemberModel b = new MemberModel();
		b.setId(users.register("13800008062"));
		b.setName("13800008062");
		users.signUp("13800008061");
		// The member must be a friend to appear in the evaluator picker.
		befriend(b.getId(), "13800008062", "13800008061");
		Activity create = users.open(TaskCreateActivity.class, new Intent().putExtra("member", b));
		AppDriver.type(create, R.id.content, "核对合同");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		String id = tasks().idOf("核对合同");
		// the creator names the member, a friend, evaluator on the picker
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		AppDriver.click(edit, R.id.picker_judge);
		Intent started = shadowOf(edit).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(TaskPickLeaderActivity.class, started).setup().get();
		ListView people = (ListView) picker.findViewById(R.id.member_list);
		// The member's row is found by id, since list order is not fixed here.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (b.getId().equals(((MemberModel) people.getAdapter().getItem(i)).getId())) {
				people.performItemClick(null, i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// The picker's choice is delivered to the editor by hand, then saved with 完成.
		shadowOf(edit).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(edit).clickMenuItem(R.id.action_done);
		AppDriver.idle(2000);
		TaskDetailActivity detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		detail.doMenu(MenuModel.TYPE_FINISH);
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		// With an evaluator set, finishing leaves the task NOT_APPRAISED, and the creator is
		// offered no 评价.
		assertEquals("NOT_APPRAISED", detail.getModel().getStatus());
		assertFalse(menuKeys(detail.getModel()).contains(MenuModel.TYPE_APPRAISE));
		comment(detail, "合同第三条要改");

		// The member signs in to read the creator's comment and to appraise.
		users.login("13800008062");
		// the creator's comment is a row of the member's task messages; its link opens the comment, where a reply is kept and deleted
		Activity dynamics = users.open(TaskDynamicActivity.class, new Intent());
		ListView messages = (ListView) dynamics.findViewById(R.id.listView);
		// The message list loads asynchronously, so the row is polled until it shows.
		until(() -> messageRow(messages, "13800008061 评论了任务：合同第三条要改 : 核对合同") != null);
		Activity thread = openComment(dynamics, messageRow(messages, "13800008061 评论了任务：合同第三条要改 : 核对合同"));
		// The thread shows the commenter, the task, and the comment's author and text.
		assertEquals(Arrays.asList("13800008061", "核对合同", "13800008061", "合同第三条要改"), Arrays.asList(text(thread, R.id.tvSquareName),
				text(thread, R.id.tvSquareTitle), text(thread, R.id.tvName), text(thread, R.id.tvContent)));
		AppDriver.click(thread, R.id.layoutReply);
		AppDriver.type(thread, R.id.edit, "第三条已改");
		AppDriver.click(thread, R.id.tvSend);
		// The clocks at the send are kept for untilTapsTaken below.
		long[] sent = AppDriver.clocks();
		ListView sending = (ListView) thread.findViewById(R.id.listReply);
		until(() -> sending.getAdapter().getCount() == 1);
		AppDriver.untilTapsTaken(sent);
		// The thread is reopened to check that the reply was stored and not only added on screen.
		thread = openComment(dynamics, messageRow(messages, "13800008061 评论了任务：合同第三条要改 : 核对合同"));
		ListView replies = (ListView) thread.findViewById(R.id.listReply);
		until(() -> replies.getChildCount() == 1);
		TextView reply = (TextView) replies.getChildAt(0).findViewById(R.id.tvReply);
		assertEquals("13800008062: 第三条已改", reply.getText().toString());
		Spanned spans = (Spanned) reply.getText();
		Dialog before = ShadowDialog.getLatestDialog();
		// The last character of the reply carries the span that opens its delete dialog.
		spans.getSpans(spans.length() - 1, spans.length(), ClickableSpan.class)[0].onClick(reply);
		// A new dialog is told apart from the earlier one by identity.
		until(() -> ShadowDialog.getLatestDialog() != before);
		AppDriver.confirmDialog();
		until(() -> replies.getAdapter().getCount() == 0);
		// Reopened again, the thread shows no reply, so the delete reached the server.
		thread = openComment(dynamics, messageRow(messages, "13800008061 评论了任务：合同第三条要改 : 核对合同"));
		assertEquals(0, ((ListView) thread.findViewById(R.id.listReply)).getAdapter().getCount());
		detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		// For the evaluator the finished task does offer 评价.
		assertTrue(menuKeys(detail.getModel()).contains(MenuModel.TYPE_APPRAISE));
		comment(detail, "已改好");
		detail.doMenu(MenuModel.TYPE_APPRAISE);
		Activity appraise = AppDriver.follow(detail);
		((RatingBar) appraise.findViewById(R.id.rating)).setRating(4);
		AppDriver.type(appraise, R.id.appraise_edit, "按时完成");
		shadowOf(appraise).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(appraise.isFinishing());
		detail = users.open(TaskDetailActivity.class, new Intent().putExtra("id", id));
		assertEquals("DONE", detail.getModel().getStatus());
		// Two comments: the creator's and the member's 已改好.
		assertEquals(2, detail.getModel().getComentCnt());
		String texts = AppDriver.visibleTexts(detail).toString();
		// The detail shows the appraisal text and the evaluator's name after the judger label.
		assertTrue(texts, texts.contains("按时完成") && texts.contains(detail.getString(R.string.judger) + ": 13800008062"));
	}

	@Test
	public void labelGivenInTheEditorIsListedAmongMyLabels() throws Exception {
		users.signUp("13800008071");
		// The first task gets 盘点 so the second task's label screen has one label to offer.
		label(createTask("季度盘点", null), "盘点");
		String second = createTask("月度对账", null);
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", second));
		AppDriver.click(edit, R.id.picker_label);
		Activity labels = AppDriver.follow(edit);
		AppDriver.idle(1000);
		ListAdapter names = ((ListView) labels.findViewById(R.id.lvLabels)).getAdapter();
		assertEquals(1, names.getCount());
		assertEquals("盘点", names.getItem(0));

		// 我的标签 → 盘点 lists both tasks; 编辑 takes it off one, 删除全部 off the other
		label(second, "盘点");
		LabelDetailActivity detail = labelDetail();
		assertEquals(Arrays.asList("季度盘点", "月度对账"), labelRows(detail));
		// my profile (my avatar in a chat) shows it in its 标签 row
		assertTrue(AppDriver.visibleTexts(users.open(MineDetailActivity.class, new Intent())).contains("盘点"));
		shadowOf(detail).clickMenuItem(R.id.action_edit);
		ListView rows = (ListView) detail.findViewById(R.id.lvLabels);
		// Row 1 is 月度对账, the second task, removed after confirmation.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.ivDelete).performClick();
		AppDriver.confirmDialog();
		AppDriver.until("the row taken off", () -> rows.getAdapter().getCount() == 1);
		// A freshly opened detail confirms the removal on the server; this call also refills
		// tapped.
		assertEquals(Collections.singletonList("季度盘点"), labelRows(labelDetail()));
		// Waits on the clocks labelDetail kept at its row tap before pressing 删除全部.
		AppDriver.untilTapsTaken(tapped); // 删除全部's
		AppDriver.click(detail, R.id.tvLabelDeleteAll);
		AppDriver.confirmDialog();
		AppDriver.until("the label deleted", detail::isFinishing);
		MineLabelActivity mine = users.open(MineLabelActivity.class, new Intent());
		// With no label left, 我的标签 shows its empty layout.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layoutNoData).getVisibility());

		// the task's only label, unticked in the editor's label screen, is taken off the task
		label(second, "对账");
		Activity untick = users.open(TaskEditActivity.class, new Intent().putExtra("id", second));
		AppDriver.click(untick, R.id.picker_label);
		Intent started = shadowOf(untick).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(LabelActivity.class, started).setup().get();
		ListView ticked = (ListView) picker.findViewById(R.id.lvLabels);
		// The row is waited for until it is drawn, since a tap needs it laid out.
		AppDriver.until("对账's row", () -> AppDriver.rowShowing(ticked, "对账") != null && AppDriver.drawn(AppDriver.rowShowing(ticked, "对账")));
		AppDriver.tap(AppDriver.rowShowing(ticked, "对账"));
		AppDriver.until("对账 unticked", () -> ticked.getCheckedItemCount() == 0);
		shadowOf(picker).clickMenuItem(R.id.action_done);
		shadowOf(untick).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(untick).clickMenuItem(R.id.action_done);
		AppDriver.until("the edit saved", untick::isFinishing);
		Activity reopened = users.open(TaskEditActivity.class, new Intent().putExtra("id", second));
		AppDriver.until("the task drawn in the editor", () -> "月度对账".equals(((TextView) reopened.findViewById(R.id.content)).getText().toString()));
		// After unticking, the editor's label field is empty apart from whitespace.
		assertEquals("", ((TextView) reopened.findViewById(R.id.label)).getText().toString().trim());
	}

	/** The clocks at the last tap on 我的标签's row. */
	private long[] tapped;

	/** 我的标签's only label opened, as its row does. */
	private LabelDetailActivity labelDetail() throws Exception {
		MineLabelActivity mine = users.open(MineLabelActivity.class, new Intent());
		ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.expendlist);
		// The first group's first child stands for the only label's row and is clicked.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
		tapped = AppDriver.clocks();
		LabelDetailActivity detail = (LabelDetailActivity) AppDriver.follow(mine);
		// its list is set on the first answer
		AppDriver.until("the label's tasks", () -> ((ListView) detail.findViewById(R.id.lvLabels)).getAdapter() != null && AppDriver.answered());
		return detail;
	}

	/** The task names the label detail's rows show. */
	private static List<String> labelRows(Activity detail) {
		ListView rows = (ListView) detail.findViewById(R.id.lvLabels);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row's view is built from the adapter, so rows not laid out are counted too.
			out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvName)).getText().toString());
		}
		return out;
	}

	@Test
	public void filterListsTheTasksOfTheChosenStateAndLabel() throws Exception {
		MainActivity main = (MainActivity) users.signUp("13800008081");
		label(createTask("写月报", null), "汇报");
		String invoice = createTask("交发票", null);
		label(invoice, "报销");
		TaskDetailActivity done = users.open(TaskDetailActivity.class, new Intent().putExtra("id", invoice));
		// 交发票 is finished so it falls under 已完成, not 未完成.
		done.doMenu(MenuModel.TYPE_FINISH);
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		createTask("订会议室", null);
		AppDriver.click(main, R.id.rb_task);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The filter menu item opens the task list screen, followed below.
		shadowOf(main).clickMenuItem(R.id.fliterEt);
		Activity list = AppDriver.follow(main);
		AppDriver.idle(2000);
		// 未完成 is the state chosen first; the labels offered are those of all the tasks
		assertEquals(new HashSet<>(Arrays.asList("写月报", "订会议室")), listed(list));
		// the rows are laid out on the screen, not only held by the list's adapter
		ListView rows = (ListView) list.findViewById(R.id.listView);
		AppDriver.until("a task row on screen", () -> rows.getChildCount() > 0 && rows.getChildAt(0).getGlobalVisibleRect(new Rect()));
		// a finger held on one's own row opens its editor; let go, it opens no detail as well
		View held = AppDriver.rowShowing(rows, "订会议室");
		Rect at = new Rect();
		held.getGlobalVisibleRect(at);
		long pressed = SystemClock.uptimeMillis();
		// The touch goes to the root view at the row's centre, so the list's own touch handling
		// decides.
		held.getRootView().dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
		// The editor starting while the finger is still down shows the long press was taken.
		AppDriver.until("the long press taken", () -> shadowOf(list).peekNextStartedActivity() != null);
		// The up keeps the same down time, so it ends the same gesture.
		held.getRootView().dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
		// The main looper is run so any click posted by the up happens before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TaskEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Nothing more was started: the up after the long press opened no detail.
		assertNull(shadowOf(list).getNextStartedActivity());
		// The label chips appear in this order.
		assertEquals(Arrays.asList("汇报", "报销"), texts(list.findViewById(R.id.task_search_AllLabels), new ArrayList<String>()));

		filter(list, R.id.task_status_filter_layout, "已完成");
		assertEquals(Collections.singleton("交发票"), listed(list));
		// The finished task's row carries the 已完成 text.
		AppDriver.until("the finished task's row drawn with 已完成", () -> AppDriver.visibleTexts(rows).toString().contains("已完成"));
		// the state chip tapped again is let go; the label alone then filters
		AppDriver.click(list, R.id.filter_btn);
		tapText(list.findViewById(R.id.task_status_filter_layout), "已完成");
		filter(list, R.id.task_search_AllLabels, "汇报");
		assertEquals(Collections.singleton("写月报"), listed(list));
	}

	/** Opens the filter, taps the chip with text in the section, and queries. */
	private static void filter(Activity list, int section, String text) throws Exception {
		// The filter button is pressed only when the section is hidden, either by its own
		// visibility or by an ancestor's.
		if (list.findViewById(section).getVisibility() != View.VISIBLE || !list.findViewById(section).isShown()) {
			AppDriver.click(list, R.id.filter_btn);
		}
		tapText(list.findViewById(section), text);
		// The query runs the filter, and two seconds are idled for the list to reload.
		AppDriver.click(list, R.id.group_lable_tvQuery);
		AppDriver.idle(2000);
	}

	/**
	 * Every matching text view is clicked, not only the first, and its children are searched as
	 * well.
	 */
	private static void tapText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			tapText(((ViewGroup) v).getChildAt(i), text);
		}
	}

	/**
	 * Collects texts in depth-first order, taking in every TextView subclass, such as buttons.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/**
	 * Only ScheduleModel items are collected, so any other items the adapter holds are skipped.
	 */
	private static Set<String> listed(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
		Set<String> out = new HashSet<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ScheduleModel) {
				out.add(((ScheduleModel) adapter.getItem(i)).getDesc());
			}
		}
		return out;
	}

	/** Gives the task a new label through the editor's label screen. */
	private void label(String id, String name) throws Exception {
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		AppDriver.click(edit, R.id.picker_label);
		Intent started = shadowOf(edit).getNextStartedActivity();
		Activity labels = Robolectric.buildActivity(LabelActivity.class, started).setup().get();
		// Waits for the label screen to load its labels before typing the new one.
		AppDriver.idle(1000);
		AppDriver.type(labels, R.id.etLabel, name);
		AppDriver.click(labels, R.id.btnAdd);
		// 完成 sets the screen's result, which is handed to the editor by hand before the edit is
		// saved.
		shadowOf(labels).clickMenuItem(R.id.action_done);
		shadowOf(edit).receiveResult(started, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		shadowOf(edit).clickMenuItem(R.id.action_done);
		AppDriver.idle(2000);
	}

	/** a and b become friends: the signed-in b asks from a's card, a accepts, b signs in again (its contacts load). */
	private void befriend(String a, String phoneA, String phoneB) throws Exception {
		users.askFriend(a);
		users.acceptFriend(phoneA);
		MainActivity main = users.login(phoneB);
		AppDriver.click(main, R.id.rb_member);
		// instantiateItem returns the pager's fragment at position 1, the friends page.
		FriendFragment tab = (FriendFragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 1);
		// The contacts load after login, so the list is polled until a's id is among its items.
		until(() -> {
			ListAdapter friends = ((StickyListHeadersListView) tab.getView().findViewById(R.id.sticky_list)).getAdapter();
			for (int i = 0; i < friends.getCount(); i++) {
				if (a.equals(((MemberModel) friends.getItem(i)).getId())) {
					return true;
				}
			}
			return false;
		});
	}

	/** Runs the app until done holds, at most AppDriver.LIMIT. */
	private static void until(BooleanSupplier done) throws Exception {
		AppDriver.until("the awaited step", done);
	}

	/** Gives the task a reminder a day from now in the editor: its 提醒 button, the day wheel turned on by one, 确定, save. */
	private void remindInTheEditor(String id) throws Exception {
		Activity edit = users.open(TaskEditActivity.class, new Intent().putExtra("id", id));
		AppDriver.click(edit, R.id.more_alert_img);
		Dialog wheels = ShadowDialog.getLatestDialog();
		// nextDay turns the day wheel on by one, so the reminder falls a day ahead.
		AppDriver.nextDay(wheels);
		AppDriver.tapClosing(wheels, R.id.btn_date_ok);
		shadowOf(edit).clickMenuItem(R.id.action_done);
		until(edit::isFinishing);
	}

	/** The reminder the detail's reminder row shows. */
	private static long reminderShown(Activity detail) throws Exception {
		String shown = ((TextView) detail.findViewById(R.id.alert_time_content)).getText().toString();
		// Parsed in the default time zone to the minute, which is why alarms are matched by
		// minute.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(shown).getTime();
	}

	/** Comments on the task through the detail's 讨论 menu. */
	private static void comment(TaskDetailActivity detail, String text) throws Exception {
		// Cleared so follow picks up the comment screen the menu opens.
		shadowOf(detail).clearNextStartedActivities();
		detail.doMenu(MenuModel.TYPE_COMMENT);
		Activity comment = AppDriver.follow(detail);
		AppDriver.type(comment, R.id.content, text);
		shadowOf(comment).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(comment.isFinishing());
	}

	/** The link line of the task message that reads text, or null. */
	private static TextView messageRow(ListView messages, String text) {
		// A null adapter gives null, so callers can poll before the list has loaded.
		for (int i = 0; messages.getAdapter() != null && i < messages.getAdapter().getCount(); i++) {
			TextView line = (TextView) messages.getAdapter().getView(i, null, messages).findViewById(R.id.tv_sys_card);
			if (text.equals(line.getText().toString())) {
				return line;
			}
		}
		return null;
	}

	/** Taps the link of a task message and brings up the comment screen it opens, once the comment is shown there. */
	private static Activity openComment(Activity dynamics, TextView line) throws Exception {
		// These clocks are local and separate from the tapped field.
		long[] tapped = AppDriver.clocks();
		Spanned link = (Spanned) line.getText();
		// The first clickable span in the line is the message's link.
		link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(line);
		Activity screen = AppDriver.follow(dynamics);
		// The screen is returned only once the comment's text has loaded.
		until(() -> text(screen, R.id.tvContent).length() > 0);
		AppDriver.untilTapsTaken(tapped);
		return screen;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> menuKeys(TaskModel task) {
		List<String> keys = new ArrayList<>();
		// Collects the menu keys of getMenus1, which the appraise checks look up.
		for (MenuModel m : task.getMenus1()) {
			keys.add(m.getMenuKey());
		}
		return keys;
	}

	/** The alarm set for the minute of at (the app posts reminders to the minute). */
	private static ShadowAlarmManager.ScheduledAlarm alarmAt(Application app, long at) {
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Minutes are compared by integer division: a trigger at 90,500 ms and a reminder at
			// 61,000 ms both fall in minute 1. The last match wins, and null means none.
			alarm = a.getTriggerAtMs() / 60000 == at / 60000 ? a : alarm;
		}
		return alarm;
	}

	/** Runs each start of TaskAlarmService since the last clear (other screens may start it too, as sign alarms). */
	private static void runStartedAlarmServices(Application app) {
		// Drains the queue of started services, running only TaskAlarmService starts and dropping
		// the rest.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (TaskAlarmService.class.getName().equals(i.getComponent().getClassName())) {
				runAlarmService(i);
			}
		}
	}

	private static void runAlarmService(Intent intent) {
		// Creates the service, then calls onStartCommand with flags 0 and start id 1, as one
		// system start would.
		Robolectric.buildService(TaskAlarmService.class, intent).create().startCommand(0, 1);
	}

	private String createTask(String text, String endDate) throws Exception {
		// A null endDate is put as a null extra, leaving the end date to the screen.
		Activity create = users.open(TaskCreateActivity.class, new Intent().putExtra("mEndDateStr", endDate));
		AppDriver.type(create, R.id.content, text);
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		// The id is looked up by text on the server, so texts must be unique within a test.
		return tasks().idOf(text);
	}

	private TasksArea tasks() {
		return users.servers.backend.area(TasksArea.class);
	}

	/** The day row of the main screen's schedule list that shows this task. */
	private static ScheduleModel scheduleRow(View v, String desc) {
		// The first schedule list in the tree decides; rows with the TONGBU status are skipped, so
		// only settled rows count.
		if (v instanceof StickyListHeadersListView) {
			ListAdapter adapter = ((StickyListHeadersListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object m = adapter.getItem(i);
				if (m instanceof ScheduleModel && desc.equals(((ScheduleModel) m).getDesc())
						&& !"TONGBU".equals(((ScheduleModel) m).getStatus())) {
					return (ScheduleModel) m;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ScheduleModel m = scheduleRow(((ViewGroup) v).getChildAt(i), desc);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	/** The view of the main screen's schedule list row that shows this task. */
	private static View rowView(Activity a, String desc) {
		// The row is looked up again through scheduleRow, then its view is matched by identity.
		return rowView(a.getWindow().getDecorView(), scheduleRow(a, desc));
	}

	private static View rowView(View v, ScheduleModel row) {
		if (v instanceof StickyListHeadersListView) {
			StickyListHeadersListView list = (StickyListHeadersListView) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) == row) {
					// The view is built with the wrapped list as parent, as the sticky list itself
					// builds it.
					return list.getAdapter().getView(i, null, list.getWrappedList());
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = rowView(((ViewGroup) v).getChildAt(i), row);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Robolectric draws no frames: draws the screen as a device would, so a page animation runs to its end. */
	private static void drawFrames(Activity a) throws Exception {
		drawFrames(a.getWindow().getDecorView());
	}

	private static void drawFrames(View screen) throws Exception {
		// Sixty draws 20 ms apart give about 1.2 s of frames, then 2 s more let loads finish.
		for (int i = 0; i < 60; i++) {
			screen.draw(new Canvas());
			AppDriver.idle(20);
		}
		AppDriver.idle(2000);
	}

	/** The calendar's page that shows the week of day. */
	static CalendarWidgetChild weekShowing(View v, Calendar day) {
		if (v instanceof CalendarWidgetChild) {
			CalendarItem shown = ((CalendarWidgetChild) v).getDay();
			// The page's day must match year, month and date, with the month compared to
			// Calendar.MONTH as is.
			return shown.year == day.get(Calendar.YEAR) && shown.month == day.get(Calendar.MONTH)
					&& shown.date == day.get(Calendar.DAY_OF_MONTH) ? (CalendarWidgetChild) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CalendarWidgetChild found = weekShowing(((ViewGroup) v).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ScheduleModel scheduleRow(Activity a, String desc) {
		// Searches from the decor view, so the list is found wherever the page puts it.
		return scheduleRow(a.getWindow().getDecorView(), desc);
	}
}
