package com.quadania.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.braredex.chat.socket.Looper.MessageReciptCenter;
import com.braredex.chat.socket.SHTChatSocketManager;
import com.braredex.chat.socket.Service.SHTChatSocketService;
import com.braredex.chat.socket.Socket.SHTChatSocket;
import com.braredex.chat.socket.Util.SocketConst;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineSettingActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.activity.chat.FriendVerifyActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.chat.OrgMemberListActivity;
import com.quadania.tw.activity.chat.VerifyMessageActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.model.RequestMemberModel;
import com.quadania.tw.socket.MessageQueueManager;
import com.quadania.tw.socket.MessageSendQueue;
import com.quadania.tw.socket.SocketHelper;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Test helper, a rule of the test class: AppDriver's stand-in servers for each test, and users that register
 * and sign in through the app's own screens, the screens they open and the groups they make; for the chat
 * tests, the app's IM service too.
 */
public class Users implements TestRule {
	public static final String PASSWORD = "secret123";
	public AppDriver servers;
	private final boolean im;
	private final long settle;
	private ServiceController<SHTChatSocketService> imService;

	/**
	 * With im, idle also runs the app's IM service against the IM stand-in; settle: how long login and open let a
	 * screen load (AppDriver.idle: and then the answers to its requests); with im, login also waits for the IM sign-in.
	 */
	public Users(boolean im, long settle) {
		this.im = im;
		this.settle = settle;
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				servers = new AppDriver();
				if (im) {
					// the IM library's own server-list setting: the IM service asks it for the chat server's address
					SocketConst.NetInfo.encript_netServerIp = servers.im.getServerListUrl();
				}
				try {
					test.evaluate();
				} finally {
					stop();
				}
			}
		};
	}

	private void stop() throws Exception {
		// the app's IM connect under way and its requests end in this test: what they post to the main looper later
		// would run while Robolectric sets up the next test's app, before it has an ActivityThread
		if (im) {
			until("the IM connect to end", () -> !SHTChatSocket.newInstance().isStarting());
			SocketHelper.close(); // the app's IM sign-out, so the service closes its socket
			runImService();
			if (imService != null) {
				imService.destroy();
			}
		}
		AppDriver.idle(0);
		servers.stop();
		// each test is a new app process: the IM library's process-wide instances, which keep the
		// first app they were made with, go with the old one
		Object[][] singletons = { { SHTChatSocketManager.class, "mManager" }, { SHTChatSocket.class, "mShtChatSocket" },
				{ LocalBroadcastManager.class, "mInstance" }, { MessageQueueManager.class, "mInstance" },
				{ MessageSendQueue.class, "mInstance" }, { MessageReciptCenter.class, "messageRecipt" } };
		for (Object[] s : singletons) {
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Registers phone through the app's phone register screen (after signing out whoever is signed in, as the app reaches it), which signs the new user in; returns the screen it ends on. */
	public Activity signUp(String phone) throws Exception {
		if (SharedHelper.getLoginInfoModel(RuntimeEnvironment.getApplication()) != null) {
			signOut();
		}
		Activity screen = AppDriver.launch(PhoneRegisterActivity.class);
		// an earlier sign-up's main screen asked for the profile screen: not this sign-up's next screen
		forgetStartedScreens(screen);
		return AppDriver.register(screen, phone, PASSWORD);
	}

	/** Registers phone as signUp does; returns the new user's id, as the app stored the login. */
	public String register(String phone) throws Exception {
		Activity main = signUp(phone);
		idle(1000);
		return SharedHelper.getLoginInfoModel(main).getId();
	}

	/** Signs out whoever is signed in through the settings screen's exit, then signs phone in; returns the main screen. */
	public MainActivity login(String phone) throws Exception {
		return login(phone, true);
	}

	/** As login(phone); without connect it returns as the main screen comes up, before the IM service has connected. */
	public MainActivity login(String phone, boolean connect) throws Exception {
		signOut();
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, PASSWORD);
		forgetStartedScreens(login);
		AppDriver.click(login, R.id.btn_login);
		Activity next = AppDriver.await(login, AppDriver.LIMIT);
		assertNotNull(next);
		assertEquals(MainActivity.class, next.getClass());
		if (connect) {
			idle(settle);
			until("the IM sign-in", () -> !im || SocketHelper.isLogined());
		}
		forgetStartedScreens(next);
		return (MainActivity) next;
	}

	/** Signs out whoever is signed in through the settings screen's exit, and points the app at the stand-in again. */
	private void signOut() throws Exception {
		// the app drops the answer to a chat still on its way at the sign-out, and its send queue then waits for good
		until("the answers to the sent chats", () -> !im || !sending());
		MineSettingActivity settings = AppDriver.launch(MineSettingActivity.class);
		AppDriver.click(settings, R.id.exit);
		AppDriver.confirmDialog();
		// the app clears the signed-out user's data half a second after the exit: wait for it, not to lose the next login's
		until("the sign-out", () -> settings.isFinishing() && SharedHelper.getLoginInfoModel(settings) == null);
		// signing out clears the settings: point the app at the stand-in again, as the login screen's ip button does
		SharedHelper.setServerAddress(settings, servers.backend.getAddress());
		HttpAddress.setServerAddress(servers.backend.getAddress());
	}

	/** The signed-in user makes a group with the members ids through the member picker, as the app does; returns its group chat. */
	public Activity group(String... ids) throws Exception {
		ArrayList<OrgMemberModel> members = new ArrayList<>();
		for (String id : ids) {
			OrgMemberModel m = new OrgMemberModel();
			m.setId(id);
			m.setName(id);
			members.add(m);
		}
		OrgMemberListActivity pick = open(OrgMemberListActivity.class,
				new Intent().putParcelableArrayListExtra("members", members).putExtra("chatMax", 200));
		StickyListHeadersListView list = (StickyListHeadersListView) pick.findViewById(R.id.sticky_list);
		for (int i = 0; i < ids.length; i++) {
			list.getAdapter().getView(i, null, list.getWrappedList()).findViewById(R.id.check_root).performClick();
		}
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		return AppDriver.await(pick, AppDriver.LIMIT);
	}

	/** The group as the app keeps it on the device. */
	public static GroupModel localGroup(String id) {
		GroupDBHelper db = GroupDBHelper.getInstance();
		db.openDatabase();
		GroupModel group = db.getGroup(id);
		db.closeDatabase();
		return group;
	}

	/** Whether the app's send queue waits for the answer to a chat it sent. */
	private static boolean sending() {
		try {
			Field block = MessageQueueManager.class.getDeclaredField("mBlock");
			block.setAccessible(true);
			return block.getBoolean(MessageQueueManager.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings up the screen from the Intent its caller builds and lets it load; forgets what it started meanwhile. */
	public <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		idle(settle);
		forgetStartedScreens(a);
		return a;
	}

	/** Runs the main looper for millis; with im, the IM service takes the commands the app starts it with. */
	public void idle(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			AppDriver.idle(100);
			runImService();
		}
	}

	/** The signed-in user asks id to be a friend from id's member card. */
	public void askFriend(String id) throws Exception {
		MemberDetailActivity card = open(MemberDetailActivity.class, new Intent().putExtra("id", id));
		AppDriver.click(card, R.id.btn_add);
		Intent verifyIntent = shadowOf(card).getNextStartedActivityForResult().intent;
		FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class, verifyIntent).setup().get();
		AppDriver.click(verify, R.id.btn_send);
		shadowOf(card).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		until("the friend request", () -> card.getString(R.string.friend_request_sended).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** phone signs in and accepts the friend request its requests screen lists first. */
	public void acceptFriend(String phone) throws Exception {
		login(phone);
		VerifyMessageActivity requests = open(VerifyMessageActivity.class, new Intent());
		ListView list = (ListView) requests.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
		until("the acceptance", () -> ((RequestMemberModel) list.getAdapter().getItem(0)).getAcceptFlag() == 1);
	}

	/** As AppDriver.until; with im, the IM service takes the commands the app starts it with meanwhile. */
	public void until(String what, BooleanSupplier done) throws Exception {
		AppDriver.until(what, () -> {
			runImService();
			return done.getAsBoolean();
		});
	}

	/** What Android does with the app's startService calls to the IM service: one instance takes each in turn. */
	private void runImService() {
		for (Intent i; im && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (SHTChatSocketService.class.getName().equals(i.getComponent().getClassName())) {
				if (imService == null) {
					imService = Robolectric.buildService(SHTChatSocketService.class).create();
				}
				imService.withIntent(i).startCommand(0, 1);
				if (shadowOf(imService.get()).isStoppedBySelf()) {
					imService.destroy();
					imService = null;
				}
			}
		}
	}

	/** Robolectric keeps one list of started screens for the whole app: drop those of earlier steps. */
	public static void forgetStartedScreens(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}
