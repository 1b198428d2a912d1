package com.quadania.tw.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.activity.GuideActivity;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineCollectActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.fragment.GroupDetailFragment3;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.RadarModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.view.MustSharePopupWindow;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The chat, contact and group screens, run against both stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	@Rule
	public final Users users = new Users(true, 1000);

	@Test
	public void privateTextReachesTheOthersMessageList() throws Exception {
		String a = users.register("13800007001"), b = users.register("13800007002");
		users.login("13800007001");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		AppDriver.type(chat, R.id.edit, "你好，B");
		AppDriver.click(chat, R.id.send);
		users.idle(1500);
		users.until("the chats kept for B", () -> users.servers.im.offlineCount(b) == 1);

		MainActivity main = users.login("13800007002");
		Activity bChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		users.idle(1500);
		assertTrue(messages(bChat).contains("你好，B"));
		// B turns the phone: the chat made again from its saved state is still a chat with A's text
		ActivityController<ChatPrivateActivity> turned = Robolectric.buildActivity(ChatPrivateActivity.class, new Intent().putExtra("id", a)).setup();
		turned.recreate();
		users.until("A's text in the chat made again", () -> messages(turned.get()).contains("你好，B"));
		assertEquals("the chat bar, not a service menu", View.VISIBLE, turned.get().findViewById(R.id.chat).getVisibility());

		// B's search (消息 → 搜索) finds the chat under A's name, as does its 聊天记录 → 更多 screen
		String found = "[消息 | 13800007001 | 你好，B]";
		assertEquals(found, AppDriver.rows(AppDriver.search(main, "你好")).toString());
		Activity more = users.open(QueryMoreZaoMessageActivity.class, new Intent().putExtra("keyword", "你好"));
		assertEquals(found, AppDriver.rows(more).toString());

		// the server's operator sends B a notice (system notice type 6, a text): its 群发消息 row shows it counted and opens 事件通知
		users.servers.im.remind(b, new JSONObject().put("type", "6").put("content", "系统维护通知").put("timeStamp", System.currentTimeMillis())
				.put("systemId", "").put("massId", "1").put("appId", "").put("notifyUuid", "n1").put("remindType", "")
				.put("massMsg", new JSONObject().put("msgType", "TEXT").put("content", "今晚十点系统维护").toString()).toString());
		users.until("the notice's row, counted", () -> AppDriver.rows(main, R.id.list).get(0).matches("1 \\| 群发消息 \\| \\d\\d:\\d\\d \\| 系统维护通知"));
		ListView list = (ListView) main.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity notices = AppDriver.follow(main);
		assertTrue(AppDriver.rows(notices, R.id.list).toString().matches("\\[\\d\\d:\\d\\d \\| 今晚十点系统维护]"));
		// back on the 消息 tab the read notice's row shows no count
		notices.onBackPressed();
		users.until("the notice's row, read", () -> AppDriver.rows(main, R.id.list).get(0).matches("群发消息 \\| \\d\\d:\\d\\d \\| 系统维护通知"));
		// signed in again (the sign-out cleared the device's messages), B has the row from the server's history, read
		MainActivity again = users.login("13800007002");
		users.until("the read notice's row after signing in again",
				() -> AppDriver.rows(again, R.id.list).stream().anyMatch(r -> r.matches("群发消息 \\| \\d\\d:\\d\\d \\| 系统维护通知")));
		// that sign-out (设置's 退出登录) closed B's earlier main screen
		assertTrue(main.isFinishing());

		// the operator ends B's session (system notice type 47 for the app), twice: one dialog says why, its 确定 signs B out to the guide
		int dialogs = ShadowDialog.getShownDialogs().size();
		long ended = sessionsEnded();
		Users.forgetStartedScreens(again);
		for (int i = 0; i < 2; i++) {
			users.servers.im.remind(b, new JSONObject().put("type", "47").put("anewLoginType", "APP").put("message", "账号已被管理员下线，请重新登录").toString());
		}
		users.until("the reason's dialog, for both notices", () -> sessionsEnded() == ended + 2 && ShadowDialog.getShownDialogs().size() > dialogs);
		Dialog reason = ShadowDialog.getLatestDialog();
		assertEquals("账号已被管理员下线，请重新登录", ((TextView) reason.findViewById(android.R.id.message)).getText().toString());
		AppDriver.tapClosing(reason, android.R.id.button1);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		Activity guide = AppDriver.await(again, AppDriver.LIMIT);
		assertEquals(GuideActivity.class, guide.getClass());
		users.until("the sign-out", () -> again.isFinishing() && SharedHelper.getLoginInfoModel(again) == null);
		// and on from the guide's last page, the login
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
		AppDriver.swipePage(pages);
		AppDriver.swipePage(pages);
		AppDriver.tap(guide.findViewById(R.id.btn_enter));
		assertEquals(LoginActivity.class, AppDriver.await(guide, AppDriver.LIMIT).getClass());
	}

	/** How many times the app has told its screens that the server ended the session. */
	private static long sessionsEnded() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT.equals(i.getAction())).count();
	}

	@Test
	public void chatRecordsLoadMoreFooterOpensNothingAndAnOfflineSwipeSkipsNoPage() throws Exception {
		users.register("13800007191");
		String b = users.register("13800007192"), c = users.register("13800007193");
		users.login("13800007191");
		// 你好 in eleven group chats: one more than 聊天记录 → 更多 lists a page
		List<String> groups = new ArrayList<>();
		for (int i = 1; i <= 11; i++) {
			Activity chat = users.group(b, c);
			groups.add(chat.getIntent().getStringExtra("id"));
			users.idle(1000);
			AppDriver.type(chat, R.id.edit, "你好" + i);
			AppDriver.click(chat, R.id.send);
			users.idle(1000);
		}
		users.until("the chats kept", () -> groups.stream().allMatch(g -> users.servers.im.groupChats(g).size() == 1));
		Activity more = users.open(QueryMoreZaoMessageActivity.class, new Intent().putExtra("keyword", "你好"));
		ListView rows = ((StickyListHeadersListView) more.findViewById(R.id.listView)).getWrappedList();
		AppDriver.until("the first page with its load-more footer", () -> rows.getFooterViewsCount() == 1);
		// with the list moved to its footer, a touch on the footer opens no screen and leaves the list
		View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.layoutLoad);
		rows.setSelection(rows.getCount() - 1);
		AppDriver.until("the footer drawn", () -> AppDriver.drawn(footer));
		AppDriver.tap(footer);
		users.idle(1000);
		assertNull(shadowOf(more).getNextStartedActivity());
		assertFalse(more.isFinishing());
		// swiped to the end with no network, the list asks for nothing; with the network back the next swipe lists the eleventh
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int toasts = ShadowToast.shownToastCount();
		GroupAndContactsScreensTest.swipeUp(rows);
		AppDriver.untilToast(toasts, more.getString(R.string.check_net));
		shadowOf(cm).setActiveNetworkInfo(online);
		GroupAndContactsScreensTest.swipeUp(rows);
		AppDriver.until("the next page", () -> rows.getFooterViewsCount() == 0 && AppDriver.answered());
		assertEquals(11, AppDriver.rows(more).size());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		users.register("13800007011");
		String b = users.register("13800007012");
		users.login("13800007011");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		AppDriver.type(chat, R.id.edit, "");
		AppDriver.click(chat, R.id.send);
		users.idle(500);
		AppDriver.untilToast(0, "消息不得为空");
		assertTrue(messages(chat).isEmpty());
		assertEquals(0, users.servers.im.offlineCount(b));
	}

	@Test
	public void holdingAPictureNoticeOpensOnlyItsMenu() throws Exception {
		String b = users.register("13800007013");
		MainActivity main = users.login("13800007013");
		// the server's operator sends B a picture notice (type 6, an IMAGE); its 群发消息 row opens 事件通知
		users.servers.im.remind(b, new JSONObject().put("type", "6").put("content", "[图片]").put("timeStamp", System.currentTimeMillis())
				.put("massMsg", new JSONObject().put("msgType", "IMAGE").put("picUrl", "http://127.0.0.1/p.png").toString()).toString());
		users.until("the notice's row", () -> AppDriver.rows(main, R.id.list).stream().anyMatch(r -> r.contains("群发消息")));
		ListView sessions = (ListView) main.findViewById(R.id.list);
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		Activity notices = AppDriver.follow(main);
		ListView list = (ListView) notices.findViewById(R.id.list);
		users.until("the picture drawn", () -> list.getChildCount() > 0 && AppDriver.drawn(list.getChildAt(0).findViewById(R.id.layout_chat_from)));
		// held (pressed until its menu shows, then let go): the menu opens, the picture viewer does not
		View picture = list.getChildAt(0).findViewById(R.id.layout_chat_from);
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
		int dialogs = ShadowDialog.getShownDialogs().size();
		long t = SystemClock.uptimeMillis();
		picture.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		users.until("the notice's menu", () -> ShadowDialog.getShownDialogs().size() > dialogs);
		picture.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void groupWithTwoMembersGetsTheGroupMessage() throws Exception {
		String a = users.register("13800007021"), b = users.register("13800007022"), c = users.register("13800007023");
		users.login("13800007021");
		Activity groupChat = users.group(b, c);
		assertEquals(GroupChatDetailActivity.class, groupChat.getClass());

		users.idle(1000);
		// @ typed in the input opens the member picker; a touch on B's row there, then 完成, puts @B in the input
		EditText input = (EditText) groupChat.findViewById(R.id.edit);
		input.setSelection(input.length());
		input.getText().insert(input.getSelectionStart(), "@");
		Intent atIntent = shadowOf(groupChat).getNextStartedActivityForResult().intent;
		assertEquals(GroupSelectMemberListActivity.class.getName(), atIntent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(GroupSelectMemberListActivity.class, atIntent).setup().get();
		StickyListHeadersListView pickList = (StickyListHeadersListView) picker.findViewById(R.id.sticky_list);
		ListView pickRows = pickList.getWrappedList();
		AppDriver.until("B's row drawn in the picker", () -> memberRow(pickList, b) != null && AppDriver.drawn(memberRow(pickList, b)));
		AppDriver.tap(memberRow(pickList, b).findViewById(R.id.root));
		AppDriver.until("B's row checked", () -> memberRow(pickList, b) != null
				&& ((CheckBox) memberRow(pickList, b).findViewById(R.id.check)).isChecked());
		shadowOf(picker).clickMenuItem(R.id.action_done);
		assertTrue(picker.isFinishing());
		String bName = ((MemberModel) pickList.getAdapter().getItem(pickRows.getPositionForView(memberRow(pickList, b)))).getName();
		shadowOf(groupChat).receiveResult(atIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(input.getText().toString(), input.getText().toString().contains("@" + bName));

		AppDriver.type(groupChat, R.id.edit, "大家好");
		AppDriver.click(groupChat, R.id.send);
		users.idle(1500);
		// the IM stand-in brings the message to each member's message list
		for (String phone : new String[] { "13800007022", "13800007023" }) {
			MainActivity main = users.login(phone);
			users.idle(1500);
			ListView list = (ListView) main.findViewById(R.id.list);
			View row = list.getAdapter().getView(0, null, list);
			assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().contains("大家好"));
			assertEquals("1", ((TextView) row.findViewById(R.id.red)).getText().toString());
		}
		// signed in again, A and B have the group's row from the server's sessions, unread for B (the IM stand-in brings no more)
		String groupId = groupChat.getIntent().getStringExtra("id");
		for (String[] phoneAndUnread : new String[][] { { "13800007021", "" }, { "13800007022", "1" } }) {
			ListView list = (ListView) users.login(phoneAndUnread[0]).findViewById(R.id.list);
			users.until("the group's row", () -> list.getAdapter().getCount() > 0);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(Users.localGroup(groupId).getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().contains("大家好"));
			TextView red = (TextView) row.findViewById(R.id.red);
			assertEquals(phoneAndUnread[1], red.getVisibility() == View.VISIBLE ? red.getText().toString() : "");
		}
		// B writes; A, with B's chat unread, opens the group's chat quicker than the chat loads that count in the background
		// (Robolectric's AsyncTask executor holds the loads until the chat has resumed), so A sends no read receipt, and
		// writes the group's latest chat
		say(users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId)), "B的消息");
		MainActivity aMain = users.login("13800007021");
		ListView aList = (ListView) aMain.findViewById(R.id.list);
		users.until("B's chat unread on A's group row, taken from the IM stand-in", () -> users.servers.im.offlineCount(a) == 0
				&& aList.getAdapter().getCount() > 0
				&& "1".equals(((TextView) aList.getAdapter().getView(0, null, aList).findViewById(R.id.red)).getText().toString()));
		ArrayList<Runnable> loads = new ArrayList<>();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Activity aChat = Robolectric.buildActivity(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId)).setup().get();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(android.os.AsyncTask.THREAD_POOL_EXECUTOR::execute);
		users.until("the group's chats on A's chat", () -> messages(aChat).contains("B的消息"));
		say(aChat, "A的消息");
		// signed in again, A, who wrote the group's latest chat, has read what came before it: no unread count
		MainActivity main = users.login("13800007021");
		ListView list = (ListView) main.findViewById(R.id.list);
		users.until("A's latest chat on the group's row", () -> list.getAdapter().getCount() > 0
				&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString().contains("A的消息"));
		TextView red = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.red);
		assertEquals("", red.getVisibility() == View.VISIBLE ? red.getText().toString() : "");
		assertEquals(View.GONE, main.findViewById(R.id.ivCircle1).getVisibility());
	}

	@Test
	@Config(shadows = GroupAndContactsScreensTest.Place.class)
	public void usersScanningTheRadarNearbySeeEachOtherAndOneAddsTheOther() throws Exception {
		String a = users.register("13800007091"), b = users.register("13800007092");
		radar(users.login("13800007092"));
		RadarActivity aRadar = radar(users.login("13800007091"));
		radarMember(aRadar, b).performClick();
		Activity card = AppDriver.follow(aRadar);
		AppDriver.click(card, R.id.btn_sure);
		users.idle(1500);

		RadarActivity bRadar = radar(users.login("13800007092"));
		radarMember(bRadar, a);
		VerifyMessageActivity requests = users.open(VerifyMessageActivity.class, new Intent());
		ListView list = (ListView) requests.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
		users.idle(1500);
		assertTrue(GroupAndContactsScreensTest.friendsShown(users.login("13800007091")).contains(b));
	}

	/** Opens the radar from the contacts tab's add-friend screen, the device placed in one street. */
	private RadarActivity radar(MainActivity main) throws Exception {
		GroupAndContactsScreensTest.Place.at(main, 31.23, 121.47, "人民大道200号");
		AppDriver.click(main, R.id.rb_member);
		shadowOf(main).clickMenuItem(R.id.friend);
		Activity add = AppDriver.follow(main);
		AppDriver.click(add, R.id.invite_radar);
		RadarActivity radar = (RadarActivity) AppDriver.follow(add);
		users.idle(3000);
		return radar;
	}

	private static View radarMember(RadarActivity radar, String id) {
		ViewGroup area = (ViewGroup) radar.findViewById(R.id.absolute_radar);
		for (int i = 0; i < area.getChildCount(); i++) {
			Object tag = area.getChildAt(i).getTag();
			if (tag instanceof RadarModel && id.equals(((RadarModel) tag).getId())) {
				return area.getChildAt(i);
			}
		}
		throw new AssertionError("not on the radar: " + id);
	}

	@Test
	public void groupDetailShowsItsMembers() throws Exception {
		users.register("13800007041");
		String b = users.register("13800007042"), c = users.register("13800007043");
		users.login("13800007041");
		Activity groupChat = users.group(b, c);
		String groupId = groupChat.getIntent().getStringExtra("id");
		say(groupChat, "大家好");

		GroupDetailMemberListActivity detail = users.open(GroupDetailMemberListActivity.class, new Intent().putExtra("model", Users.localGroup(groupId)));
		users.idle(1500);
		StickyListHeadersListView memberList = (StickyListHeadersListView) detail.findViewById(R.id.sticky_list);
		assertEquals(3, memberList.getAdapter().getCount());
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ids.add(((MemberModel) memberList.getAdapter().getItem(i)).getId());
		}
		assertTrue(ids.contains(b) && ids.contains(c));

		// A takes C out (移除); C, back with A's chat on the group's row, writes in it: the IM server refuses, the
		// app asks the server whether C is still in the group, and the group leaves C's message list
		shadowOf(detail).clickMenuItem(R.id.action_remove);
		memberList.getAdapter().getView(ids.indexOf(c), null, memberList.getWrappedList()).findViewById(R.id.action_root).performClick();
		AppDriver.confirmDialog();
		users.until("C taken out", AppDriver::answered);
		ListView sessions = (ListView) users.login("13800007043").findViewById(R.id.list);
		users.until("the group's row on C's message list", () -> sessionIds(sessions).contains(groupId));
		say(users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId)), "还在吗");
		users.until("the group off C's message list", () -> !sessionIds(sessions).contains(groupId));
	}

	/** The row the member picker shows for the member with id, among those laid out, or null. */
	private static View memberRow(StickyListHeadersListView list, String id) {
		ListView rows = list.getWrappedList();
		for (int i = 0; i < rows.getChildCount(); i++) {
			int at = rows.getFirstVisiblePosition() + i;
			if (at < list.getAdapter().getCount() && id.equals(((MemberModel) list.getAdapter().getItem(at)).getId())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** The chats (user or group ids) the message list has a row for. */
	private static ArrayList<String> sessionIds(ListView sessions) {
		ArrayList<String> out = new ArrayList<>();
		for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
			out.add(((SessionModel) sessions.getAdapter().getItem(i)).getSessionId());
		}
		return out;
	}

	@Test
	public void groupPictureAndFileShowForTheOtherMembers() throws Exception {
		users.register("13800007131");
		String b = users.register("13800007132"), c = users.register("13800007133");
		users.login("13800007131");
		Activity chat = users.group(b, c);
		String groupId = chat.getIntent().getStringExtra("id");
		users.idle(1000);
		sendPicture(chat);
		sendFile(chat);
		users.until("the chats kept for B", () -> users.servers.im.offlineCount(b) == 2);
		users.until("the chats kept for C", () -> users.servers.im.offlineCount(c) == 2);

		for (String phone : new String[] { "13800007132", "13800007133" }) {
			users.login(phone);
			Activity other = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
			users.idle(1500);
			ListView list = (ListView) other.findViewById(R.id.listView);
			View file = lastRow(other);
			assertEquals(View.VISIBLE, file.findViewById(R.id.card_attachment).getVisibility());
			assertEquals("报告.txt", ((TextView) file.findViewById(R.id.card_attachment).findViewById(R.id.card_content)).getText().toString());
			assertPictureShows(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list));
		}
		// the chat record, as the group chat opens it for a message no longer loaded
		ListView scan = (ListView) users.open(ChatMessageScanActivity.class,
				new Intent().putExtra("sessionId", groupId).putExtra("sessionType", "2")).findViewById(R.id.list);
		View file = scan.getAdapter().getView(scan.getAdapter().getCount() - 1, null, scan).findViewById(R.id.card_attachment);
		assertEquals("报告.txt", ((TextView) file.findViewById(R.id.card_content)).getText().toString());
	}

	@Test
	public void pictureReachesTheOtherAndShows() throws Exception {
		String a = users.register("13800007051"), b = users.register("13800007052");
		users.login("13800007051");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		sendPicture(chat);
		users.until("the chats kept for B", () -> users.servers.im.offlineCount(b) == 1);

		users.login("13800007052");
		// B's chat just brought up: its row on the screen and a second view of the same picture load at once
		Activity bChat = Robolectric.buildActivity(ChatPrivateActivity.class, new Intent().putExtra("id", a)).setup().get();
		ListView list = (ListView) bChat.findViewById(R.id.listView);
		View shown = list.getChildAt(list.getChildCount() - 1), second = lastRow(bChat);
		ChatMessageModel got = last(bChat);
		assertEquals(2, got.getContentType());
		assertPictureShows(shown);
		assertPictureShows(second);
	}

	@Test
	public void fileIsSentAfterConfirming() throws Exception {
		String a = users.register("13800007061"), b = users.register("13800007062");
		users.login("13800007061");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		// a report kept in 我的文件 (the app's folder of saved files), picked through the chat's 文件: its row, then 发送
		Files.write(new File(FileUtils.getMustAppPath(), "报告.txt").toPath(), "周报内容".getBytes("UTF-8"));
		Intent pick = AppDriver.sendMore(chat, R.string.chat_send_more_file);
		FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
		// it opens on 我的文件; the bar's up key leads to its entries, whose 我的文件 opens it again
		ArrayList<View> up = new ArrayList<>();
		picker.getWindow().getDecorView().findViewsWithText(up, picker.getString(R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		AppDriver.tap(up.get(0));
		users.until("the picker's entries", () -> AppDriver.drawn(picker.findViewById(R.id.lin_my_file)));
		AppDriver.tap(picker.findViewById(R.id.lin_my_file));
		// its 图片 tab (no pictures on this phone) takes the place of the file list, and 文件 brings the list back
		users.until("the 图片 tab", () -> AppDriver.drawn(picker.findViewById(R.id.rbtnPic)));
		AppDriver.tap(picker.findViewById(R.id.rbtnPic));
		users.until("the 图片 tab shown", () -> picker.findViewById(R.id.gvMyPic).isShown() || picker.findViewById(R.id.tvNoData).isShown());
		assertFalse(picker.findViewById(R.id.lvMyFile).isShown());
		AppDriver.tap(picker.findViewById(R.id.rbtnFile));
		AppDriver.pickMyFile(chat, pick, picker, "报告.txt");
		AppDriver.confirmDialog();
		users.idle(2500);
		assertEquals(6, last(chat).getContentType());
		users.until("the chats kept for B", () -> users.servers.im.offlineCount(b) == 1);

		MainActivity bMain = users.login("13800007062");
		Activity bChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		ChatMessageModel got = last(bChat);
		assertEquals(6, got.getContentType());
		assertEquals("周报内容", new String(users.servers.im.file(got.getContent()), "UTF-8"));

		// B, whose phone has no copy of A's: the file's row → 更多 → 下载, then 我 → 我的文件 lists it by its name
		assertTrue(new File(FileUtils.getMustAppPath(), "报告.txt").delete());
		ListView bList = (ListView) bChat.findViewById(R.id.listView);
		AppDriver.tap(bList.getChildAt(bList.getChildCount() - 1).findViewById(R.id.from_msg_root));
		GroupAndContactsScreensTest.more(AppDriver.await(bChat, AppDriver.LIMIT), R.string.control_down);
		AppDriver.untilToast(0, "已下载成功");
		AppDriver.tap(bMain.findViewById(R.id.rb_mine));
		users.until("the 我 tab", () -> bMain.mViewPager.getCurrentItem() == 4);
		AppDriver.scrollIntoWindow(bMain.findViewById(R.id.btn_file));
		AppDriver.tap(bMain.findViewById(R.id.btn_file));
		ListView bFiles = (ListView) AppDriver.await(bMain, AppDriver.LIMIT).findViewById(R.id.lvMyFile);
		users.until("a row of 我的文件 reading 报告.txt", () -> AppDriver.rowShowing(bFiles, "报告.txt") != null);
	}

	@Test
	public void messageShowsInTheOpenChat() throws Exception {
		String a = users.register("13800007071"), b = users.register("13800007072");
		users.login("13800007071");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		say(chat, "在吗");
		say(chat, "在不在");
		// both texts' rows are drawn within the chat's list, and no drawn row shows 发送消息
		ListView list = (ListView) chat.findViewById(R.id.listView);
		users.until("both texts' rows drawn in the list", () -> drawnRows(list).stream().filter(r -> r.contains("在吗") || r.contains("在不在")).count() == 2);
		assertTrue(drawnRows(list).stream().noneMatch(r -> r.contains("发送消息")));

		// B signs in and opens the chat with A before the IM service has connected
		users.login("13800007072", false);
		Activity bChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		users.idle(1500);
		assertEquals(0, users.servers.im.offlineCount(b));
		assertTrue(messages(bChat).contains("在吗"));
	}

	@Test
	public void voiceReachesTheOther() throws Exception {
		// C, signed up only, is the third of the group B makes with A below
		String a = users.register("13800007081"), c = users.register("13800007083"), b = users.register("13800007082");
		// friends, so that B can forward to A; A signs in to accept
		users.askFriend(a);
		users.acceptFriend("13800007081");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		say(chat, "听听这段");
		// the microphone: a tone, a 20 ms frame each read
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buf[offset + i] = (short) (8000 * Math.sin(i / 3.0));
				}
				SystemClock.sleep(20);
				return size;
			}
		});
		AppDriver.click(chat, R.id.cbSpeech);
		View talk = chat.findViewById(R.id.speech_root);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the finger stays on the button: the recording popup shows the microphone's volume, not the cancel sign
		users.until("a volume frame in the recording popup", () -> {
			android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ImageView mic = pop == null || !pop.isShowing() ? null : (ImageView) pop.getContentView().findViewById(R.id.mic_image);
			return mic != null && mic.getDrawable() != null && chat.getResources()
					.getResourceEntryName(shadowOf(mic.getDrawable()).getCreatedFromResId()).startsWith("record_animate_");
		});
		users.idle(3000);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		users.idle(2500);
		assertEquals(3, last(chat).getContentType());
		users.until("the chats kept for B", () -> users.servers.im.offlineCount(b) == 2);

		users.login("13800007082");
		Activity bChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		ChatMessageModel got = last(bChat);
		assertEquals(3, got.getContentType());
		assertEquals("OggS", new String(users.servers.im.file(got.getContent()), 0, 4, "US-ASCII"));
		// both accounts share this one device: A's copy of the recording goes, as B's own phone has none
		for (File f : new File(bChat.getCacheDir(), "SHT_SmallStream").listFiles()) {
			assertTrue(f.delete());
		}
		// B taps it: the voice is downloaded and played, its icon animating until the clip has played
		View row = lastRow(bChat);
		ImageView icon = (ImageView) row.findViewById(R.id.from_audio_icon);
		row.findViewById(R.id.from_msg_root).performClick();
		for (long end = System.currentTimeMillis() + AppDriver.LIMIT; icon.getDrawable() instanceof BitmapDrawable && System.currentTimeMillis() < end;) {
			shadowOf(bChat.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		assertTrue(((android.graphics.drawable.AnimationDrawable) icon.getDrawable()).isRunning());
		users.idle(2000);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, new File(bChat.getCacheDir(), "SHT_SmallStream").listFiles().length); // B's download, kept

		// B: the voice → 收藏; 我的收藏 → its 转发 → A: the same voice reaches A's chat
		row.findViewById(R.id.from_msg_root).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		AppDriver.untilToast(0, bChat.getString(R.string.collect_success));
		Activity favourites = users.open(MineCollectActivity.class, new Intent());
		ListView saved = (ListView) favourites.findViewById(R.id.listView);
		users.until("the favourite", () -> saved.getAdapter().getCount() > 0);
		saved.getAdapter().getView(0, null, saved).findViewById(R.id.view_forward).performClick();
		forwardToTheFriend(favourites);
		users.until("the forward kept for A", () -> users.servers.im.offlineCount(a) == 1);
		ChatMessageModel forwarded = last(users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a)));
		assertEquals(3, forwarded.getContentType());
		assertEquals(got.getContent(), forwarded.getContent());

		// B forwards A's text (长按 → 转发), and shares a group with A as a card (群详情 → 分享 → 分享给好友) and its QR code
		// (二维码 → 分享 → 分享给好友) to A: A's chat with B shows the text, the card, which opens the group, and the picture
		ListView bList = (ListView) bChat.findViewById(R.id.listView);
		for (int i = 0; i < bList.getAdapter().getCount(); i++) {
			Object item = bList.getAdapter().getItem(i);
			if (item instanceof ChatMessageModel && "听听这段".equals(((ChatMessageModel) item).getContent())) {
				bList.getAdapter().getView(i, null, bList).findViewById(R.id.from_msg_root).performLongClick();
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		forwardToTheFriend(bChat);
		GroupChatDetailActivity group = (GroupChatDetailActivity) users.group(a, c);
		GroupDetailFragment3 detail = GroupAndContactsScreensTest.detailOf(group);
		Users.forgetStartedScreens(group);
		share(detail.getView(), R.drawable.share_must_selector);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		forwardToTheFriend(group);
		share(detail.getView(), R.drawable.share_qrcode_selector);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Activity qr = AppDriver.follow(group);
		ImageView code = (ImageView) qr.findViewById(R.id.qr_img);
		users.until("the group's QR code", () -> code.getDrawable() != null);
		share(qr.getWindow().getDecorView(), R.drawable.share_must_selector);
		forwardToTheFriend(qr);
		users.until("the forwards kept for A", () -> users.servers.im.offlineCount(a) == 4);

		users.login("13800007081");
		Activity aChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		ListAdapter rows = ((ListView) aChat.findViewById(R.id.listView)).getAdapter();
		ChatMessageModel text = (ChatMessageModel) rows.getItem(rows.getCount() - 3), card = (ChatMessageModel) rows.getItem(rows.getCount() - 2);
		assertEquals(b + " 1 听听这段", text.getSenderId() + " " + text.getContentType() + " " + text.getContent());
		assertEquals(5, card.getContentType());
		ListView aList = (ListView) aChat.findViewById(R.id.listView);
		// a finger held on the card opens its menu; let go, it opens no group as well
		int at = rows.getCount() - 2;
		AppDriver.until("the card drawn", () -> aList.getChildAt(at - aList.getFirstVisiblePosition()) != null
				&& AppDriver.drawn(aList.getChildAt(at - aList.getFirstVisiblePosition()).findViewById(R.id.from_msg_root)));
		View held = aList.getChildAt(at - aList.getFirstVisiblePosition()).findViewById(R.id.from_msg_root);
		Rect seen = new Rect();
		held.getGlobalVisibleRect(seen);
		Dialog shown = ShadowDialog.getLatestDialog();
		long pressed = SystemClock.uptimeMillis();
		held.getRootView().dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
		AppDriver.until("the card's menu", () -> ShadowDialog.getLatestDialog() != shown);
		held.getRootView().dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(aChat).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		aList.getAdapter().getView(rows.getCount() - 2, null, aList).findViewById(R.id.from_msg_root).performClick();
		Activity opened = AppDriver.follow(aChat);
		assertEquals(GroupSimpleDetailActivity.class, opened.getClass());
		assertEquals(group.getIntent().getStringExtra("id"), opened.getIntent().getStringExtra("id"));
		assertEquals(2, last(aChat).getContentType());
		ImageView picture = (ImageView) lastRow(aChat).findViewById(R.id.from_img);
		users.until("the QR code's picture in its row", () -> picture.getDrawable() instanceof BitmapDrawable);
	}

	/** Taps the share button under screen, then the share popup's item with this picture. */
	private static void share(View screen, int picture) {
		screen.findViewById(R.id.btn_share).performClick();
		MustSharePopupWindow popup = (MustSharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.add_grid);
		int at = Arrays.stream(popup.resourceIds).boxed().collect(Collectors.toList()).indexOf(picture);
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
	}

	/** Waits for from to open the send-to screen and sends to the first (the only) friend it lists. */
	private static void forwardToTheFriend(Activity from) throws Exception {
		Activity sendTo = AppDriver.await(from, AppDriver.LIMIT);
		assertEquals(SendToActivity.class, sendTo.getClass());
		((ListView) sendTo.findViewById(R.id.list)).performItemClick(null, 0, 0);
		AppDriver.confirmDialog();
	}

	@Test
	public void revokeShowsOnBothSides() throws Exception {
		String a = users.register("13800007101"), b = users.register("13800007102");
		users.login("13800007101");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		say(chat, "说错了");
		ListView list = (ListView) chat.findViewById(R.id.listView);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		row.findViewById(R.id.tv_send_msg).performLongClick();
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4); // 撤回
		users.idle(1500);
		assertEquals(7, last(chat).getContentType());

		users.login("13800007102");
		Activity bChat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		assertEquals(7, last(bChat).getContentType());
	}

	@Test
	public void readReceiptReachesTheSender() throws Exception {
		String a = users.register("13800007111"), b = users.register("13800007112");
		users.login("13800007111");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		say(chat, "看到请回复");
		assertEquals(0, last(chat).getSendState());

		users.login("13800007112");
		users.open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		users.idle(1000);
		users.login("13800007111");
		chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		assertEquals(1, last(chat).getSendState());
	}

	@Test
	public void unreadCountGoesWhenTheChatIsRead() throws Exception {
		String a = users.register("13800007121"), b = users.register("13800007122"), c = users.register("13800007123");
		users.login("13800007121");
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		say(chat, "未读消息");

		// B's first login, the IM service not started: the message list is the server's session history, the session dated by its chat's time
		Activity main = users.login("13800007122", false);
		AppDriver.idle(1500);
		ListView list = (ListView) main.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13800007121", ((TextView) row.findViewById(R.id.name)).getText().toString()); // A, named by the phone A signed up with
		assertEquals("未读消息", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		users.idle(1500);
		assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.red)).getText().toString());
		TextView badge = (TextView) main.findViewById(R.id.ivCircle1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		Robolectric.buildActivity(ChatPrivateActivity.class, new Intent().putExtra("id", a)).setup().pause().stop().destroy();
		users.idle(1500);
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.red).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());

		// B writes to C, whose row comes first; B pins A's row (置顶), which then leads, also after signing in again;
		// 取消置顶 puts it back under C's, and deleting it unpins it on the server without 网络请求失败
		users.until("B's IM sign-in", SocketHelper::isLogined);
		say(users.open(ChatPrivateActivity.class, new Intent().putExtra("id", c)), "你好C");
		users.until("C's row first", () -> firstSession(list, c));
		list.getAdapter().getView(1, null, list).findViewById(R.id.view_top).performClick();
		users.until("A's pinned row first", () -> firstSession(list, a));
		ListView again = (ListView) users.login("13800007122").findViewById(R.id.list);
		users.until("A's pinned row first after signing in again", () -> again.getAdapter().getCount() == 2 && firstSession(again, a));
		again.getAdapter().getView(0, null, again).findViewById(R.id.view_top).performClick();
		users.until("A's row under C's", () -> firstSession(again, c));
		int shown = ShadowToast.shownToastCount();
		again.getAdapter().getView(1, null, again).findViewById(R.id.view_del).performClick();
		AppDriver.confirmDialog();
		// the row gone and the server's answer to its unpinning handled (the wait runs the looper past the answer)
		users.until("A's row deleted", () -> again.getAdapter().getCount() == 1 && AppDriver.answered());
		String fail = again.getContext().getString(R.string.http_fail);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().subList(shown, ShadowToast.shownToastCount())
				.stream().noneMatch(t -> fail.equals(ReflectionHelpers.getField(shadowOf(t), "text"))));

		// the server's operator sends B a notice: 标记已读 from its row's menu takes the tab's badge away with the row's count
		users.servers.im.remind(b, new JSONObject().put("type", "6").put("content", "系统维护通知").put("timeStamp", System.currentTimeMillis()).toString());
		TextView tab = (TextView) again.getRootView().findViewById(R.id.ivCircle1);
		users.until("the notice's row first, counted on the tab", () -> "6".equals(((SessionModel) again.getAdapter().getItem(0)).getSessionType())
				&& tab.getVisibility() == View.VISIBLE);
		again.getAdapter().getView(0, null, again).findViewById(R.id.view_readed).performClick();
		assertEquals(View.GONE, tab.getVisibility());
	}

	/** Whether the message list's first row is the private chat with id. */
	private static boolean firstSession(ListView list, String id) {
		return list.getAdapter().getCount() > 0 && id.equals(((SessionModel) list.getAdapter().getItem(0)).getSessionId());
	}

	/** The group picker from its Intent, with the group of that id picked and 完成 tapped; its answer. */
	private static Intent pickGroup(Intent toPick, String id) {
		Activity pick = Robolectric.buildActivity(TaskPickGroupActivity.class, toPick).setup().get();
		ListView groups = (ListView) pick.findViewById(R.id.listView);
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if (id.equals(((GroupModel) groups.getAdapter().getItem(i)).getId())) {
				groups.performItemClick(null, i, i);
			}
		}
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		return shadowOf(pick).getResultIntent();
	}

	/** Picks an 8 pixel wide picture from the 更多 panel's gallery item and sends it. */
	private void sendPicture(Activity chat) throws Exception {
		Intent pick = AppDriver.sendMore(chat, R.string.chat_send_more_image);
		File png = new File(chat.getCacheDir(), "p.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		ArrayList<String> picked = new ArrayList<>();
		picked.add("file://" + png.getPath());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectList", picked).putExtra("selectOri", true));
		users.idle(2500);
	}

	/** Picks the file 报告.txt from the 更多 panel's file item and confirms sending it. */
	private void sendFile(Activity chat) throws Exception {
		Intent pick = AppDriver.sendMore(chat, R.string.chat_send_more_file);
		File doc = new File(chat.getCacheDir(), "报告.txt");
		java.nio.file.Files.write(doc.toPath(), "周报内容".getBytes("UTF-8"));
		MyFileModel f = new MyFileModel();
		f.setName(doc.getName());
		f.setFilePath(doc.getPath());
		f.setFileSize(doc.length());
		ArrayList<MyFileModel> files = new ArrayList<>();
		files.add(f);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileModes", files));
		AppDriver.confirmDialog();
		users.idle(2500);
	}

	/** The received picture row shows the 8 pixel wide picture sendPicture sent. */
	private void assertPictureShows(View row) throws Exception {
		ImageView shown = (ImageView) row.findViewById(R.id.from_img);
		users.until("the picture in its row", () -> shown.getDrawable() != null);
		assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	private static View lastRow(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The visible texts of each row the list has laid out wholly within its bounds. */
	private static List<List<String>> drawnRows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
				out.add(AppDriver.visibleTexts(row));
			}
		}
		return out;
	}

	/** Types text into the chat's box and sends it. */
	private void say(Activity chat, String text) throws Exception {
		AppDriver.type(chat, R.id.edit, text);
		AppDriver.click(chat, R.id.send);
		users.idle(1500);
	}

	private static ChatMessageModel last(Activity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			if (adapter.getItem(i) instanceof ChatMessageModel) {
				return (ChatMessageModel) adapter.getItem(i);
			}
		}
		return null;
	}

	/** The texts of the chat messages the screen's message list holds. */
	private static ArrayList<String> messages(Activity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
		ArrayList<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ChatMessageModel) {
				out.add(((ChatMessageModel) adapter.getItem(i)).getContent());
			}
		}
		return out;
	}

	@Test
	public void groupChatFileSavedToGroupFilesIsDownloadedByAnotherMember() throws Exception {
		users.register("13800007161");
		String b = users.register("13800007162"), c = users.register("13800007163");
		users.login("13800007161");
		Activity chat = users.group(b, c);
		String groupId = chat.getIntent().getStringExtra("id");
		users.idle(1000);
		sendFile(chat);
		// and a second group with them
		String other = users.group(b, c).getIntent().getStringExtra("id");
		users.until("the second group made", AppDriver::answered);

		// B: the chat's file → 更多 → 存到群文件 → the group
		users.login("13800007162");
		Activity bChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		users.idle(1500);
		lastRow(bChat).findViewById(R.id.from_msg_root).performClick();
		Activity preview = AppDriver.follow(bChat);
		users.idle(1000);
		GroupAndContactsScreensTest.more(preview, R.string.control_save_to_group);
		Intent pickIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
		shadowOf(preview).receiveResult(pickIntent, Activity.RESULT_OK, pickGroup(pickIntent, groupId));
		users.idle(2000);
		AppDriver.untilToast(0, "添加成功");

		// C: the group's files → the file → 更多 → 下载: the chat file's bytes
		users.login("13800007163");
		File doc = new File(FileUtils.getMustAppPath(), "报告.txt");
		doc.delete(); // the copy B's preview may have left on this shared device
		Activity files = users.open(GroupFileActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		ExpandableListView listed = (ExpandableListView) files.findViewById(R.id.expandableList);
		listed.expandGroup(0);
		listed.performItemClick(listed.getExpandableListAdapter().getChildView(0, 0, false, null, listed), 1, 0);
		Activity cPreview = AppDriver.follow(files);
		users.idle(1000);
		GroupAndContactsScreensTest.more(cPreview, R.string.control_down);
		users.idle(2000);
		assertEquals("周报内容", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));

		// C: that group file's preview → 更多 → 存到群文件 → the second group: the file is among its files, same bytes
		GroupAndContactsScreensTest.more(cPreview, R.string.control_save_to_group);
		Intent toPick = shadowOf(cPreview).getNextStartedActivityForResult().intent;
		int shown = ShadowToast.shownToastCount();
		shadowOf(cPreview).receiveResult(toPick, Activity.RESULT_OK, pickGroup(toPick, other));
		AppDriver.untilToast(shown, "添加成功");
		doc.delete();
		Activity otherFiles = users.open(GroupFileActivity.class, new Intent().putExtra("group", Users.localGroup(other)));
		ExpandableListView otherListed = (ExpandableListView) otherFiles.findViewById(R.id.expandableList);
		otherListed.expandGroup(0);
		otherListed.performItemClick(otherListed.getExpandableListAdapter().getChildView(0, 0, false, null, otherListed), 1, 0);
		Activity otherPreview = AppDriver.follow(otherFiles);
		users.until("the saved file's preview", () -> AppDriver.visibleTexts(otherPreview).contains("报告.txt"));
		GroupAndContactsScreensTest.more(otherPreview, R.string.control_down);
		users.until("the saved file downloaded", () -> doc.length() == "周报内容".getBytes(java.nio.charset.StandardCharsets.UTF_8).length && AppDriver.answered());
		assertEquals("周报内容", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
	}

	@Test
	public void reloadedPrivateHistoryShowsTheFilesName() throws Exception {
		String a = users.register("13800007171"), b = users.register("13800007172");
		users.login("13800007171");
		sendFile(users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b)));

		// B signs in, the IM service not started: the chat comes from the server's history
		users.login("13800007172", false);
		Activity bChat = Robolectric.buildActivity(ChatPrivateActivity.class, new Intent().putExtra("id", a)).setup().get();
		AppDriver.idle(1500);
		assertEquals("报告.txt", ((TextView) lastRow(bChat).findViewById(R.id.card_attachment).findViewById(R.id.card_content)).getText().toString());
	}

	@Test
	public void reloadedGroupHistoryShowsTheLatestGroupChat() throws Exception {
		users.register("13800007181");
		String b = users.register("13800007182"), c = users.register("13800007183");
		users.login("13800007181");
		Activity chat = users.group(b, c);
		String groupId = chat.getIntent().getStringExtra("id");
		users.idle(1000);
		sendFile(chat);

		// B signs in, the IM service not started: the group chat comes from the server's history
		users.login("13800007182", false);
		Activity bChat = Robolectric.buildActivity(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId)).setup().get();
		AppDriver.idle(2000);
		assertEquals(6, last(bChat).getContentType());
		assertEquals("报告.txt", ((TextView) lastRow(bChat).findViewById(R.id.card_attachment).findViewById(R.id.card_content)).getText().toString());
	}
}
