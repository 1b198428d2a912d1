/*
 * Exercises NetCore's request queue against a local HTTP server. One test only checks that
 * requests made before startService return without throwing. The other holds the single worker
 * busy and queues several requests, one marked with priority 1. It then checks the order in which
 * the server sees them.
 */
package com.braredex.chat.socket.Net;

import static org.junit.Assert.assertEquals;

import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetCoreTest {

	/**
	 * Callbacks are left empty because both tests judge the outcome from the server side or from
	 * the absence of an exception.
	 */
	private final AsyncStringProcessEventListener<String> listener = new AsyncStringProcessEventListener<String>() {
		@Override
		public void onAsyncStart(NetParamsReg params) {
		}

		@Override
		public void onAsyncComplished(NetParamsReg params, String result) {
		}

		@Override
		public void onAsyncFailed(NetParamsReg params, Exception exception) {
		}
	};

	@Test
	public void requestsBeforeTheServiceStartsAreTurnedAway() {
		// Port 1 on the loopback address is not expected to answer. The test passes if both calls
		// return without an exception, since the service was never started.
		NetCore core = new NetCore();
		core.doGet(NetParamsReg.build("http://127.0.0.1:1/list", null), listener);
		core.doPost(NetParamsReg.build("http://127.0.0.1:1/send", null), listener);
	}

	@Test
	public void ordinaryRequestsRunInTheOrderSentAfterAPriorityOne() throws Exception {
		List<String> served = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 picks a free port. The cached pool lets each blocked handler hold its own thread,
		// so the server itself never limits the order.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		// Each handler records its path first and only then waits on the latch. The list shows the
		// order requests reached the server while the worker stays busy.
		http.createContext("/", ex -> {
			served.add(ex.getRequestURI().getPath());
			try {
				release.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes("UTF-8"));
			ex.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			NetCore core = new NetCore();
			// With one worker, only one request is in flight at a time, so the later requests must
			// wait in NetCore's queue.
			core.setMax(1);
			core.startService();
			// the one worker is busy with the first request while the others queue
			core.doGet(NetParamsReg.build(base + "/first", null), listener);
			// Waiting until /first has arrived ensures it already holds the worker before the
			// others are queued behind it.
			waitFor(served, 1);
			core.doGet(NetParamsReg.build(base + "/a", null), listener);
			core.doGet(NetParamsReg.build(base + "/b", null), listener);
			core.doGet(NetParamsReg.build(base + "/c", null), listener);
			NetParamsReg urgent = NetParamsReg.build(base + "/urgent", null);
			// Queued last but given priority 1, this request is expected to be served ahead of the
			// three ordinary ones that were queued earlier.
			urgent.setPriority(1);
			core.doGet(urgent, listener);
			release.countDown();
			waitFor(served, 5);
			assertEquals(Arrays.asList("/first", "/urgent", "/a", "/b", "/c"), served);
		} finally {
			// Releasing again in the finally block lets any blocked handler finish if an assertion
			// failed before the first release, so the server can stop.
			release.countDown();
			http.stop(0);
		}
	}

	/**
	 * Polls for up to 30 s without failing on timeout. A shortfall shows up in the assertion that
	 * follows instead.
	 */
	private static void waitFor(List<String> served, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (served.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}
}
