/*
 * Registers an account, which lands on MainActivity. Then it clicks each of the five tab buttons
 * and checks that the pager page and that page's fragment view follow.
 */
package com.quadania.tw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.PhoneRegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
	public void eachTabOpens() throws Exception {
		Activity screen = AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), "13800000002", "secret123");
		MainActivity main = (MainActivity) screen;
		ImageView head = (ImageView) main.findViewById(R.id.ivHead);
		// Waits until the head image has a drawable, so the tab clicks run after the profile
		// picture has been set.
		AppDriver.until("a picture in the head of a user without one", () -> head.getDrawable() != null);
		int[] tabs = { R.id.rb_message, R.id.rb_member, R.id.rb_task, R.id.rb_find, R.id.rb_mine };
		// Walks the tabs backwards, from index 4 down to 0, so each click moves the pager off the
		// page it is on. The button at index i must select page i.
		for (int i = tabs.length - 1; i >= 0; i--) {
			AppDriver.click(main, tabs[i]);
			AppDriver.idle(200);
			assertEquals(i, main.mViewPager.getCurrentItem());
			// instantiateItem hands back the fragment the adapter holds for page i. Its view is
			// non-null only once that tab was built.
			Fragment tab = (Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, i);
			assertNotNull(tab.getView());
		}
	}
}
