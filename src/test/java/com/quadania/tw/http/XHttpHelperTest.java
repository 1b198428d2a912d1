/*
 * Feeds XHttpHelper.checkError failure answers that carry an errorCode but no data field, and
 * checks that it returns null while still reacting to each code.
 */
package com.quadania.tw.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadania.tw.MyBroadcastIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** How the app reads the server's error answers. */
@RunWith(RobolectricTestRunner.class)
public class XHttpHelperTest {

	@Test
	public void errorAnswerWithoutPayloadIsStillHandled() {
		Application app = RuntimeEnvironment.getApplication();
		// This error code must lead to the logout broadcast, which Robolectric records on the
		// application's shadow.
		assertNull(XHttpHelper.checkError(app, "{\"code\":\"FAIL\",\"errorCode\":\"must-000001\"}"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> MyBroadcastIntent.BROADCAST_INTENT_IM_LOGOUT.equals(i.getAction())));

		// The third argument is the text shown for this code, and it must reach a toast.
		assertNull(XHttpHelper.checkError(app, "{\"code\":\"FAIL\",\"errorCode\":\"must-100004\"}", "验证码错误"));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}
}
