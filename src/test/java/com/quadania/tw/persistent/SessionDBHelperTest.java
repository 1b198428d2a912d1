package com.quadania.tw.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A chat message stored in the message database shows up in the session list. */
@RunWith(RobolectricTestRunner.class)
public class SessionDBHelperTest {

	@Test
	public void savedChatMessageIsReadBackInTheSessionList() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		LoginModel me = new LoginModel();
		me.setId("10001");
		SharedHelper.setLoginInfo(app, new Gson().toJson(me));
		app.updateMineModel(app);
		MemberModel peer = new MemberModel();
		peer.setId("10002");
		peer.setName("李四");
		MemberDBHelper members = MemberDBHelper.getInstance();
		members.openDatabase();
		members.updateOrInsertMember(peer);
		members.closeDatabase();

		ChatMessageModel message = new ChatMessageModel();
		message.setMessageId("000001");
		message.setType("7");
		message.setSessionId("10002");
		message.setSenderId("10002");
		message.setContent("明天开会");
		message.setContentType(1);
		message.setTimeStamp(1000L);
		message.setRead(0);
		MessageDBHelper messages = MessageDBHelper.getInstance();
		messages.openDatabase();
		messages.getChatDao().insertMessage(message);
		messages.closeDatabase();

		// as SocketHelper announces new messages: MyApplication rebuilds the sessions and broadcasts them
		final Intent[] update = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update[0] = intent;
			}
		}, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_FILTER_MESSAGE));
		MSessionKey key = new MSessionKey("7", "10002");
		ArrayList<MSessionKey> keys = new ArrayList<MSessionKey>();
		keys.add(key);
		app.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE).putParcelableArrayListExtra("sessionList", keys));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(update[0]);
		SessionModel shown = update[0].getParcelableExtra("model");
		assertTrue(shown.getContent(), shown.getContent().contains("明天开会"));
		SessionDBHelper sessions = SessionDBHelper.getInstance();
		sessions.openDatabase();
		assertEquals(1, sessions.getMSessionKeyList().size());
		SessionModel stored = sessions.getSessionModelBySessionKey(key);
		sessions.closeDatabase();
		assertEquals("000001", stored.getChatId());
		assertEquals("李四", stored.getSessionName());
		assertEquals(1, stored.getNoReadCnt());
	}
}
