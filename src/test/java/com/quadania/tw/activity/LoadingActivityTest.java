/*
 * Robolectric test of the launch path. On the first run it goes from the guide through login and
 * register to the main screen. A second launch after registering must go straight to the main
 * screen. The AppDriver held in servers is made before the test and stopped after it, and its
 * static helpers launch, click, follow started screens and wait up to LIMIT.
 */
package com.quadania.tw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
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
	public void firstStartShowsTheGuideSecondStartAfterRegisterTheMainScreen() throws Exception {
		Activity guide = AppDriver.await(AppDriver.launch(LoadingActivity.class), AppDriver.LIMIT);
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Moves the pager to its last index, count - 1 (three pages give index 2), before the
		// enter button is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppDriver.click(guide, R.id.btn_enter);
		Activity login = AppDriver.follow(guide);
		AppDriver.click(login, R.id.btn_register);
		Activity main = AppDriver.register(AppDriver.follow(login), "13800017001", "secret123");
		assertEquals(MainActivity.class, main.getClass());
		// screens the main screen opened after the register (the first-login form) are not ours
		while (shadowOf(main).getNextStartedActivity() != null) {
		}

		// A fresh LoadingActivity, with the account registered above, must now lead to
		// MainActivity and not to the guide.
		Activity next = AppDriver.await(AppDriver.launch(LoadingActivity.class), AppDriver.LIMIT);
		assertEquals(MainActivity.class, next.getClass());
	}
}
