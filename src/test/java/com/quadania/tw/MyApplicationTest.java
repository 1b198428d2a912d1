/*
 * Checks under Robolectric that the manifest's application runs onCreate to the end: it registers
 * itself as the app instance, initializes the image loader, starts the terminal report service
 * with a type extra, and registers a receiver for the message broadcast.
 */
package com.quadania.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.service.TerminalReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application named in the manifest runs its whole onCreate: image loader, IM, services, receivers. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void onCreateRunsToTheEnd() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.getAppInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		// reportData() and initBroadCast() come after the IM configuration
		Intent service = shadowOf(app).getNextStartedService();
		// Skips other started services in start order; if none is TerminalReportService, service
		// ends null and the next line fails with a NullPointerException.
		while (service != null && !TerminalReportService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		// getIntExtra falls back to 0, so a start without the type extra fails here.
		assertEquals(1003, service.getIntExtra("type", 0));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE)));
	}
}
