package com.quadania.tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.quadania.tw.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app's start (README: mvn test -Dtest=Start): starts the stand-in servers, points the app at
 * them, launches LoadingActivity with MyApplication as the manifest names them, and lets the app
 * route itself: guide, login, phone register (typed into the app's screens), main screen. Prints
 * each screen reached, its visible texts and the toasts shown on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppDriver servers = new AppDriver();
		try {
			Activity screen = AppDriver.launch(LoadingActivity.class);
			show(screen);
			screen = AppDriver.await(screen, 3000);
			show(screen);
			if (screen != null && screen.findViewById(R.id.guide_pager) != null) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppDriver.click(screen, R.id.btn_enter);
				screen = AppDriver.follow(screen);
				show(screen);
			}
			if (screen != null && screen.findViewById(R.id.btn_register) != null) {
				AppDriver.click(screen, R.id.btn_register);
				screen = AppDriver.follow(screen);
				show(screen);
				screen = AppDriver.register(screen, "13800000001", "secret123");
				AppDriver.idle(1000);
				show(screen);
			}
		} finally {
			servers.stop();
		}
	}

	private static int toastsShown;

	private static void show(Activity screen) {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
		}
		if (screen == null) {
			System.out.println("== no further screen");
			return;
		}
		System.out.println("== screen: " + screen.getClass().getSimpleName() + " (title: " + screen.getTitle() + ")");
		for (String text : AppDriver.visibleTexts(screen)) {
			System.out.println("   " + text);
		}
	}
}
