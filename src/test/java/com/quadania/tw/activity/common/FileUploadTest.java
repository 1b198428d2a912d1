/*
 * Tests file handling with a shadowed camera and a connected Wi-Fi network, each test using a
 * fresh AppDriver that is stopped afterwards. The first test signs in with a photo and runs
 * SignInService directly. It leaves the AssociatedFileService start unrun, so the upload list
 * shows a failure. Retry must start that service for the sign-in business type, and running it
 * must store the exact photo bytes, mark the business file finished and empty the list. The second
 * test writes a 3 KB file into the app folder and checks that my files lists its name, size and
 * time, then opens its preview.
 */
package com.quadania.tw.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.ShadowJpegCamera;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.signin.SignInNewActivity;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.backend.CompanyCrmArea;

/** File uploads and my files: a sign-in's photo left waiting is sent again from the upload list; my files shows and opens files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class FileUploadTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011003");
		Application app = RuntimeEnvironment.getApplication();
		// Reports an active, connected Wi-Fi network for the whole test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void retriedUploadArrivesAtTheServerAndLeavesTheUploadList() throws Exception {
		// a field sign-in with a photo from the app's camera screen
		SignInNewActivity sign = AppDriver.launch(SignInNewActivity.class);
		TextView time = (TextView) sign.findViewById(R.id.date_time);
		// The time label is filled in asynchronously, so the test waits until it starts with a
		// digit before taking the picture and signing in.
		AppDriver.until("the sign-in's time", () -> time.getText().toString().matches("\\d.*"));
		GridView pictures = (GridView) sign.findViewById(R.id.img_grid);
		// Keeps the captured bytes so they can be compared byte for byte with what the server
		// finally stores.
		byte[] data = AppDriver.takePicture(sign, pictures);
		AppDriver.click(sign, R.id.sign_in_btn);
		// the sign-in service sends it and starts the upload of its photo, which does not run here: the upload is left
		// waiting, as when the app is closed before it runs
		Robolectric.buildService(SignInService.class, AppDriver.startedService(SignInService.class, 1)).create().startCommand(0, 1);
		// The upload start is only looked up and is never run, which leaves it pending.
		AppDriver.startedService(AssociatedFileService.class, 1001);

		FileUploadingActivity screen = AppDriver.launch(FileUploadingActivity.class);
		assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.file_uploading_result_failure)));
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Clearing the recorded starts makes the next started service read below the one caused by
		// the retry click.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Builds a row for position 0 straight from the adapter and clicks its retry button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.retry).performClick();
		Intent start = shadowOf(screen).getNextStartedService();
		assertEquals(AssociatedFileService.class.getName(), start.getComponent().getClassName());
		assertEquals(FindConstant.ASSOCIATED_FILE_SIGN_IN, start.getStringExtra("businessType"));
		// Runs the retried upload in-process so it actually reaches the backend.
		Robolectric.buildService(AssociatedFileService.class, start).create().startCommand(0, 1);
		AppDriver.until("the uploads list emptied", () -> list.getAdapter().getCount() == 0);

		CompanyCrmArea area = servers.backend.area(CompanyCrmArea.class);
		assertEquals(1, area.media.size());
		CompanyCrmArea.Media got = area.media.values().iterator().next();
		// The stored media must equal the captured photo exactly, not just exist.
		assertArrayEquals(data, got.data);
		assertEquals(1, area.businessFiles.size());
		assertTrue(area.businessFiles.values().iterator().next().getBoolean("finished"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void myFilesListTheFileByNameSizeAndDateAndOpenItsPreview() throws Exception {
		File doc = new File(FileUtils.getMustAppPath(), "季度报告.pdf");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			// Writes 3 × 1024 = 3072 zero bytes, which the list is expected to show as "3.00KB".
			out.write(new byte[3 * 1024]);
		}
		MyFileActivity screen = AppDriver.launch(MyFileActivity.class);
		AppDriver.idle(1000);
		List<String> texts = AppDriver.visibleTexts(screen);
		int at = texts.indexOf(doc.getName());
		// The name must not be the first visible text, and on failure the message prints every
		// visible text.
		assertTrue(texts.toString(), at > 0);
		assertEquals("3.00KB", texts.get(at + 1));
		// The expected time is the file's last-modified time formatted as hours and minutes.
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(doc.lastModified()), texts.get(at + 2));

		ListView list = (ListView) screen.findViewById(R.id.lvMyFile);
		// Clicks list position 1 with id 1, passing a freshly built view for that position.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Fetches the activity that the click started from the my files screen.
		Activity preview = AppDriver.follow(screen);
		AppDriver.idle(1000);
		assertEquals(CollectFilePreviewActivity.class, preview.getClass());
		assertTrue(AppDriver.visibleTexts(preview).contains(doc.getName()));
	}
}
