/*
 * Starts a local IM server and runs one SHTChatSocketService per user against it, each logged in
 * with a fresh socket. Every service broadcasts on the same local action, and one receiver
 * collects all broadcasts into a single list. Helpers drive services by calling onStartCommand
 * with a Type and a msg extra. They then run the main looper until a matching broadcast shows up.
 * Because the list mixes all users, matching relies on content, serial number, Type and
 * Message_Type values rather than on which service sent it.
 */
package com.braredex.chat.socket.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.MessageResponseBean;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.SHTInitConfigue;
import com.braredex.chat.socket.Socket.SHTChatSocket;
import com.braredex.chat.socket.Util.SocketConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import standin.im.ImServer;

/** Chats between users, each through its own SHTChatSocketService, against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SHTChatSocketServiceTest {
	private Application app;
	private ImServer im;
	/**
	 * All intents on the SHTChatSocketManager action from every service collect here in arrival
	 * order. The list is never cleared within a test, so earlier broadcasts stay matchable.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		im = ImServer.start();
		// Configuration is initialised for the Test environment, then the server-list URL is
		// pointed at the local server. The environment is reset so the address is looked up again
		// from that list.
		SHTInitConfigue.newInstance(new ConfigueDownLoadInfo.Build().build(), app, NetIPInfo.ChatEnviroment.Test).init();
		SocketConst.NetInfo.encript_netServerIp = im.getServerListUrl();
		NetIPInfo.newInstance(app).resetChatEnviroment(NetIPInfo.ChatEnviroment.Test);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.braredex.chat.socket.SHTChatSocketManager"));
	}

	@After
	public void tearDown() {
		im.stop();
	}

	@Test
	public void usersVerifyThenChatIsRelayedAcknowledgedAndReadReceiptReturns() throws Exception {
		SHTChatSocketService alice = login("alice");
		SHTChatSocketService bob = login("bob");
		// Both users must be online at the server before a chat is sent, or the chat would go the
		// offline path.
		assertTrue(im.isOnline("alice") && im.isOnline("bob"));

		command(alice, 2, chat("alice", "bob", "s1", MessageChat.ChatType.Single, "hello bob"));
		// Type 1 with Message_Type 1 is the broadcast on which the relayed single chat is looked
		// for, matched by its text.
		MessageChat got = chatIn(1, 1, c -> "hello bob".equals(c.msgContent));
		assertEquals("alice", got.senderId);
		assertEquals("bob", got.receiverId);
		// The sender's answer for serial s1 must carry the same msgId the server assigned to the
		// relayed copy.
		MessageChat ack = serverAnswer("s1");
		assertEquals(5, ack.msgState);
		assertEquals(got.msgId, ack.msgId);

		// bob's client answers "received" for the chat; the server acknowledges it and alice gets it back
		MessageResponseBean receipt = new MessageResponseBean();
		receipt.userInfo = user("bob");
		receipt.msgResponseType = 1;
		receipt.info = new LinkedList<>(Collections.singletonList(got));
		// Command type 6 sends the receiver's receipt for the relayed chat, with response type 1.
		// The server's reply is then awaited as a Type 19 broadcast.
		command(bob, 6, receipt);
		ServerRecvChatRspToRsp serverAck = (ServerRecvChatRspToRsp) awaitBroadcast(
				i -> i.getIntExtra("Type", 0) == 19).getSerializableExtra("msg");
		assertEquals(got.msgId, serverAck.msgId);
		// The receipt returning to the sender arrives as a Type 2 broadcast with reciptType 1. It
		// still names the original receiver and msgId.
		MessageChat back = chatIn(2, -1, c -> c.reciptType == 1);
		assertEquals(got.msgId, back.msgId);
		assertEquals("bob", back.receiverId);
	}

	@Test
	public void chatToOfflineUserIsKeptUntilThatUserConnects() throws Exception {
		SHTChatSocketService alice = login("alice");
		command(alice, 2, chat("alice", "carol", "s2", MessageChat.ChatType.Single, "while you were away"));
		assertEquals(5, serverAnswer("s2").msgState);
		// The server holds one stored message for the user who has not logged in yet.
		assertEquals(1, im.offlineCount("carol"));

		SHTChatSocketService carol = login("carol");
		MessageChat got = chatIn(1, 2, c -> "while you were away".equals(c.msgContent));
		assertEquals("alice", got.senderId);
		// Delivery at login alone does not remove the stored copy; it stays counted until the
		// receipt below.
		assertEquals(1, im.offlineCount("carol"));

		MessageResponseBean receipt = new MessageResponseBean();
		receipt.userInfo = user("carol");
		receipt.msgResponseType = 2;
		receipt.info = new LinkedList<>(Collections.singletonList(got));
		command(carol, 6, receipt);
		// A receipt with response type 2 is answered by a Type 19 broadcast whose msgResponseType
		// is 4. Only after it does the stored count drop to zero.
		awaitBroadcast(i -> i.getIntExtra("Type", 0) == 19
				&& ((ServerRecvChatRspToRsp) i.getSerializableExtra("msg")).msgResponseType == 4);
		assertEquals(0, im.offlineCount("carol"));
	}

	@Test
	public void groupChatReachesEachMemberAndOutsiderIsRefused() throws Exception {
		// The group has three members; the fourth user who logs in is outside it.
		im.addGroup("team", "alice", "bob", "carol");
		SHTChatSocketService alice = login("alice");
		login("bob");
		login("carol");
		SHTChatSocketService dave = login("dave");

		command(alice, 3, chat("alice", "team", "g1", MessageChat.ChatType.Group, "hi team"));
		// one copy for bob and one for carol, none back to alice
		pump(() -> {
			// Exactly two matching copies are required. A third copy, such as one echoed to the
			// sender, would keep the count from equalling 2, and the wait would time out.
			int n = 0;
			for (MessageChat c : chats(1, 3)) {
				n += "hi team".equals(c.msgContent) && "team".equals(c.receiverId) ? 1 : 0;
			}
			return n == 2;
		});
		assertEquals(5, serverAnswer("g1").msgState);

		command(dave, 3, chat("dave", "team", "g2", MessageChat.ChatType.Group, "let me in"));
		// The non-member's group chat gets state 3, where the members' chat got 5.
		assertEquals(3, serverAnswer("g2").msgState);
	}

	// ------------------------------------------------------------------ helpers

	private static UserInfo user(String name) {
		UserInfo info = new UserInfo();
		info.user_name = name;
		// Each user gets a distinct token built from the name, so no two logins share credentials.
		info.user_token = "token-" + name;
		info.app_info = 1;
		return info;
	}

	private static MessageChat chat(String from, String to, String serial, MessageChat.ChatType chatType, String text) {
		MessageChat chat = new MessageChat();
		chat.senderId = from;
		chat.receiverId = to;
		chat.serialNumber = serial;
		chat.chatType = chatType;
		chat.type = MessageChat.MessageType.Charcter;
		chat.msgContent = text;
		chat.app_info = 1;
		return chat;
	}

	/** A service of its own (its own socket) for the user, logged in through the handshake. */
	private SHTChatSocketService login(String name) throws Exception {
		// The static mShtChatSocket field is cleared through reflection before the service is
		// built. That way each login is meant to get its own socket instead of one left by the
		// previous user.
		Field single = SHTChatSocket.class.getDeclaredField("mShtChatSocket");
		single.setAccessible(true);
		single.set(null, null);
		SHTChatSocketService service = Robolectric.buildService(SHTChatSocketService.class).create().get();
		// The Type 3 count is taken before the command, so broadcasts from earlier logins don't
		// satisfy the wait below.
		int before = count(i -> i.getIntExtra("Type", 0) == 3);
		command(service, 1, user(name));
		// Login counts as done only when a new Type 3 broadcast has arrived and the server also
		// lists the user as online.
		pump(() -> count(i -> i.getIntExtra("Type", 0) == 3) > before && im.isOnline(name));
		return service;
	}

	private static void command(SHTChatSocketService service, int type, BaseInfo info) {
		Intent intent = new Intent();
		intent.putExtra("Type", type);
		intent.putExtra("msg", info);
		// onStartCommand is called directly with flags 0 and start id 1. The service reads the
		// "Type" and "msg" extras set above.
		service.onStartCommand(intent, 0, 1);
	}

	private int count(Predicate<Intent> p) {
		int n = 0;
		// Iterates over a copy so that an intent added meanwhile can't disturb the loop.
		for (Intent i : new ArrayList<>(broadcasts)) {
			if (p.test(i)) {
				n++;
			}
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	private List<MessageChat> chats(int type, int messageType) {
		List<MessageChat> out = new ArrayList<>();
		for (Intent i : new ArrayList<>(broadcasts)) {
			// Message_Type defaults to -1, so passing -1 matches broadcasts of that Type that
			// carry no Message_Type extra.
			if (i.getIntExtra("Type", 0) == type && i.getIntExtra("Message_Type", -1) == messageType) {
				out.addAll((List<MessageChat>) i.getSerializableExtra("msg"));
			}
		}
		return out;
	}

	private MessageChat chatIn(int type, int messageType, Predicate<MessageChat> p) {
		MessageChat[] found = new MessageChat[1];
		// Returns the first match among all broadcasts so far, including those from earlier steps
		// of the same test.
		pump(() -> {
			for (MessageChat c : chats(type, messageType)) {
				if (p.test(c)) {
					found[0] = c;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The server's answer to the chat sent with this serial number (the local write receipt has state 0). */
	private MessageChat serverAnswer(String serial) {
		return chatIn(2, -1, c -> serial.equals(c.serialNumber) && c.msgState != 0);
	}

	private Intent awaitBroadcast(Predicate<Intent> p) {
		Intent[] found = new Intent[1];
		pump(() -> {
			for (Intent i : new ArrayList<>(broadcasts)) {
				if (p.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Runs the main looper (socket callbacks, broadcasts) until the condition holds. */
	private static void pump(java.util.function.BooleanSupplier done) {
		// Each wait gets up to 60 s of real time. Between checks the main looper runs its queued
		// tasks, which lets socket callbacks and broadcasts be delivered.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	@Test
	public void serverListWithAnEnvironmentLackingItsAddressesStillSignsIn() throws Exception {
		// the server list names a sandbox environment that has no addresses yet, ahead of the others
		String list;
		try (java.io.InputStream in = new java.net.URL(im.getServerListUrl()).openStream()) {
			// An entry that names only an environment, with no addresses, is inserted as the first
			// element of the server array.
			list = new String(in.readAllBytes(), "UTF-8").replace("{\"server\":[", "{\"server\":[{\"env\":\"sandbox\"},");
		}
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/serverlist", ex -> {
			byte[] body = list.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			// The service now reads its server list from this local server rather than from the IM
			// server directly, and the environment is looked up again.
			SocketConst.NetInfo.encript_netServerIp = "http://127.0.0.1:" + http.getAddress().getPort() + "/serverlist";
			NetIPInfo.newInstance(app).resetChatEnviroment(NetIPInfo.ChatEnviroment.Test);
			// the test environment's entry still leads the service to the IM server
			login("alice");
			assertTrue(im.isOnline("alice"));
		} finally {
			http.stop(0);
		}
	}
}
