package com.quadania.tw.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.model.RequestMemberModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.FriendsGroupsArea;

/** The chat, contact and group screens, run against both stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	private static final String PASSWORD = "secret123";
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
	public void privateTextReachesTheOthersMessageList() throws Exception {
		String a = register("13800007001"), b = register("13800007002");
		login("13800007001");
		Activity chat = open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		AppDriver.type(chat, R.id.edit, "你好，B");
		AppDriver.click(chat, R.id.send);
		AppDriver.idle(1500);
		assertEquals(1, servers.im.offlineCount(b));

		login("13800007002");
		Activity bChat = open(ChatPrivateActivity.class, new Intent().putExtra("id", a));
		AppDriver.idle(1500);
		assertTrue(messages(bChat).contains("你好，B"));
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		register("13800007011");
		String b = register("13800007012");
		login("13800007011");
		Activity chat = open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		AppDriver.type(chat, R.id.edit, "");
		AppDriver.click(chat, R.id.send);
		AppDriver.idle(500);
		assertEquals("消息不得为空", ShadowToast.getTextOfLatestToast());
		assertTrue(messages(chat).isEmpty());
		assertEquals(0, servers.im.offlineCount(b));
	}

	@Test
	public void groupWithTwoMembersGetsTheGroupMessage() throws Exception {
		String a = register("13800007021"), b = register("13800007022"), c = register("13800007023");
		login("13800007021");
		ArrayList<OrgMemberModel> members = new ArrayList<>();
		for (String id : new String[] { b, c }) {
			OrgMemberModel m = new OrgMemberModel();
			m.setId(id);
			m.setName(id);
			members.add(m);
		}
		OrgMemberListActivity pick = open(OrgMemberListActivity.class,
				new Intent().putParcelableArrayListExtra("members", members).putExtra("chatMax", 200));
		StickyListHeadersListView list = (StickyListHeadersListView) pick.findViewById(R.id.sticky_list);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list.getWrappedList());
			row.findViewById(R.id.check_root).performClick();
		}
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		Activity groupChat = AppDriver.await(pick, 5000);
		assertEquals(GroupChatDetailActivity.class, groupChat.getClass());

		String groupId = groupChat.getIntent().getStringExtra("id");
		FriendsGroupsArea.Group group = servers.backend.area(FriendsGroupsArea.class).group(groupId);
		assertEquals(3, group.members.size());
		servers.im.addGroup(groupId, a, b, c);
		AppDriver.idle(1000);
		AppDriver.type(groupChat, R.id.edit, "大家好");
		AppDriver.click(groupChat, R.id.send);
		AppDriver.idle(1500);
		assertEquals(1, servers.im.offlineCount(b));
		assertEquals(1, servers.im.offlineCount(c));
	}

	@Test
	public void friendRequestIsSentAndAccepted() throws Exception {
		String a = register("13800007031"), b = register("13800007032");
		login("13800007031");
		MemberDetailActivity detail = open(MemberDetailActivity.class, new Intent().putExtra("id", b));
		AppDriver.idle(1000);
		AppDriver.click(detail, R.id.btn_add);
		Intent verifyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class, verifyIntent).setup().get();
		AppDriver.type(verify, R.id.message, "我是A");
		AppDriver.click(verify, R.id.btn_send);
		shadowOf(detail).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		AppDriver.idle(1500);
		assertEquals(detail.getString(R.string.friend_request_sended), ShadowToast.getTextOfLatestToast());

		login("13800007032");
		VerifyMessageActivity requests = open(VerifyMessageActivity.class, new Intent());
		AppDriver.idle(2000);
		ListView list = (ListView) requests.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.accept).performClick();
		AppDriver.idle(1500);
		assertTrue(servers.backend.area(FriendsGroupsArea.class).isFriend(b, a));
		assertEquals(1, ((RequestMemberModel) list.getAdapter().getItem(0)).getAcceptFlag());
	}

	@Test
	public void groupDetailShowsItsMembers() throws Exception {
		register("13800007041");
		String b = register("13800007042"), c = register("13800007043");
		login("13800007041");
		ArrayList<OrgMemberModel> members = new ArrayList<>();
		for (String id : new String[] { b, c }) {
			OrgMemberModel m = new OrgMemberModel();
			m.setId(id);
			members.add(m);
		}
		OrgMemberListActivity pick = open(OrgMemberListActivity.class,
				new Intent().putParcelableArrayListExtra("members", members).putExtra("chatMax", 200));
		StickyListHeadersListView list = (StickyListHeadersListView) pick.findViewById(R.id.sticky_list);
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list.getWrappedList()).findViewById(R.id.check_root).performClick();
		}
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		String groupId = AppDriver.await(pick, 5000).getIntent().getStringExtra("id");

		GroupDBHelper db = GroupDBHelper.getInstance();
		db.openDatabase();
		GroupModel group = db.getGroup(groupId);
		db.closeDatabase();
		GroupDetailMemberListActivity detail = open(GroupDetailMemberListActivity.class, new Intent().putExtra("model", group));
		AppDriver.idle(1500);
		StickyListHeadersListView memberList = (StickyListHeadersListView) detail.findViewById(R.id.sticky_list);
		assertEquals(3, memberList.getAdapter().getCount());
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ids.add(((MemberModel) memberList.getAdapter().getItem(i)).getId());
		}
		assertTrue(ids.contains(b) && ids.contains(c));
	}

	// ---- helpers: accounts go through the app's own register and login screens ----

	private String register(String phone) throws Exception {
		AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), phone, PASSWORD);
		for (Iterator<AccountsArea.User> it = servers.backend.area(AccountsArea.class).users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			if (u.account.equals(phone)) {
				return u.id;
			}
		}
		throw new AssertionError("not registered: " + phone);
	}

	private void login(String phone) throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, PASSWORD);
		AppDriver.click(login, R.id.btn_login);
		Activity next = AppDriver.await(login, 5000);
		assertNotNull(next);
		assertEquals(MainActivity.class, next.getClass());
		AppDriver.idle(1000);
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

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		AppDriver.idle(1000);
		return a;
	}
}
