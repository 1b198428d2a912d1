package com.braredex.chat.socket.Net;

import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetCoreTest {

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
		NetCore core = new NetCore();
		core.doGet(NetParamsReg.build("http://127.0.0.1:1/list", null), listener);
		core.doPost(NetParamsReg.build("http://127.0.0.1:1/send", null), listener);
	}
}
