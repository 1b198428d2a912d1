package com.quadania.tw.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quadania.tw.AppDriver;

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
	public void firstStartShowsTheGuide() throws Exception {
		Activity next = AppDriver.await(AppDriver.launch(LoadingActivity.class), 3000);
		assertEquals(GuideActivity.class, next.getClass());
	}
}
