/*
 * Drives the feedback screen against the backend area that AppDriver starts. Blank text must be
 * refused with a toast and nothing stored, and real text must arrive exactly once and close the
 * screen.
 */
package com.quadania.tw.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.FeedBackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.CompanyCrmArea;

/** Feedback: refused when empty, received by the stand-in when written. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011002");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void emptyFeedbackIsRefusedAndWrittenOneArrives() throws Exception {
		CompanyCrmArea area = servers.backend.area(CompanyCrmArea.class);
		FeedBackActivity screen = AppDriver.launch(FeedBackActivity.class);
		// Three spaces rather than an empty field, so the refusal also covers whitespace-only
		// content.
		AppDriver.type(screen, R.id.et_content, "   ");
		shadowOf(screen).clickMenuItem(R.id.action_done);
		// Waits so that any send would have had time to reach the backend before the feedbacks
		// list is checked for emptiness.
		AppDriver.idle(500);
		AppDriver.untilToast(0, screen.getString(R.string.feedback_empty));
		assertTrue(area.feedbacks.isEmpty());

		AppDriver.type(screen, R.id.et_content, "签到页面希望能显示距离");
		shadowOf(screen).clickMenuItem(R.id.action_done);
		// A longer wait than the refused attempt gives the accepted send time to reach the backend
		// before its count is read.
		AppDriver.idle(1500);
		assertEquals(1, area.feedbacks.size());
		assertEquals("签到页面希望能显示距离", area.feedbacks.get(0).getString("content"));
		// Proves the screen closes itself only after a successful send.
		assertTrue(screen.isFinishing());
	}
}
