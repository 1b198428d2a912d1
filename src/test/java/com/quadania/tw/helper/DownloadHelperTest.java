/*
 * Checks that DownloadHelper.doInstall hands a saved apk to the installer through a content URI
 * rather than a file path. The test writes a small file into the shared downloads folder, asks the
 * helper to install it, takes the intent Robolectric recorded as started, and reads that intent's
 * data back through the application's content resolver.
 */
package com.quadania.tw.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A downloaded apk handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadHelperTest {

	@Test
	public void theInstallerReadsTheApkThroughAContentUri() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		File apk = new File(dir, "com.quadania.tw.v2.1.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// Only the first byte is read back below, so two bytes are enough and the file need
			// not be a real package.
			out.write("PK".getBytes());
		}
		new DownloadHelper(app).doInstall(apk);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertEquals('P', in.read());
		}
	}
}
