package com.braredex.chat.socket.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.SHTInitConfigue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The socket against a server that takes connections and answers nothing, not even heartbeats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SHTChatSocketTest {
	private ServerSocket server;
	private final List<Socket> accepted = Collections.synchronizedList(new ArrayList<Socket>());
	private final List<Integer> closes = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<Boolean> closesOnMainThread = Collections.synchronizedList(new ArrayList<Boolean>());
	private final List<MessageBag> failedSends = Collections.synchronizedList(new ArrayList<MessageBag>());
	private int connects;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SHTInitConfigue.newInstance(new ConfigueDownLoadInfo.Build().build(), app, NetIPInfo.ChatEnviroment.Test).init();
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					accepted.add(server.accept());
				}
			} catch (IOException e) {
				// closed at the end of the test
			}
		}).start();
		NetIPInfo.newInstance(app).setNetAddress("127.0.0.1");
		NetIPInfo.newInstance(app).setNetPort(server.getLocalPort());
	}

	@After
	public void tearDown() throws IOException {
		server.close();
	}

	@Test
	public void stoppedSocketSendsNoMoreHeartbeats() {
		SHTChatSocket socket = connect();
		socket.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertTrue(failedSends.isEmpty());
	}

	@Test
	public void stopReportsTheCloseOnceOnTheMainThread() {
		SHTChatSocket socket = connect();
		// stop closes the read stream, which the read thread takes for a broken connection
		socket.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(true), closesOnMainThread);
	}

	@Test
	public void heartbeatTimeoutLeftByADroppedConnectionSparesTheNextOne() throws Exception {
		SHTChatSocket socket = connect();
		// the server ends the connection and the socket closes its side on reading the end
		Socket first = accepted.get(0);
		first.shutdownOutput();
		first.setSoTimeout(30000);
		assertEquals(-1, first.getInputStream().read());
		// the heartbeat 10 s on fails and the socket reports the connection closed, while that
		// heartbeat's 30 s timeout stays due
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		pump(() -> closes.size() == 1);
		// the caller reconnects 25 s later; the new connection's first heartbeat is due 10 s after that
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		socket.start();
		pump(() -> connects == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(SHTChatSocket.State.CONNECT, socket.getisConnect());
		assertEquals(1, closes.size());
		socket.stop();
	}

	private SHTChatSocket connect() {
		SHTChatSocket socket = new SHTChatSocket();
		socket.setOnSHTChatSocketEventLisenter(new SHTChatSocket.OnSHTChatSocketEventLisenter() {
			@Override
			public void onConnected() {
				connects++;
			}

			@Override
			public void onClose(int status) {
				closes.add(status);
				closesOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
			}

			@Override
			public void onRecMessage(MessageBag data) {
			}

			@Override
			public void onCallBackSendMsg(int status, MessageBag data) {
				if (status == -1) {
					failedSends.add(data);
				}
			}
		});
		socket.start();
		pump(() -> connects == 1 && accepted.size() == 1);
		return socket;
	}

	/** Runs the main looper (the socket's callbacks) until the condition holds. */
	private static void pump(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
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
}
