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
import android.widget.ListView;

import com.quadania.component.widget.treelist.Node;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.backend.CompanyCrmArea;

/** My files: a sign-in's file left waiting is sent again from the upload list and kept; the list shows and opens files. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011003");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void retriedUploadArrivesAtTheServerAndStaysInMyFiles() throws Exception {
		// A 300 KB document in my files goes in two parts (204 KB a part below 1 MB).
		byte[] data = new byte[300 * 1024];
		new Random(7).nextBytes(data);
		File doc = new File(FileUtils.getMustAppPath(), "门店巡查记录.pdf");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write(data);
		}
		// The state SignInService leaves when the sign-in is saved but its file is not sent yet.
		String id = "detail-1";
		FileUtils.copy(doc.getPath(), FileUtils.getPictureSavePathBreakUpload(id, "") + File.separator + doc.getName());
		AssociatedFileModel record = new AssociatedFileModel();
		record.setUuid(id);
		record.setClientId(id);
		record.setBusinessName("签到");
		record.setBusinessType(FindConstant.ASSOCIATED_FILE_SIGN_IN);
		record.setBusinessDate(String.valueOf(System.currentTimeMillis()));
		record.setJsonData(doc.getPath() + FindConstant.FILE_UUID_TAG + "f1");
		AssociatedFileDBHelper db = AssociatedFileDBHelper.getInstance();
		db.openDatabase();
		db.toUpdate(record);
		db.closeDatabase();

		FileUploadingActivity screen = AppDriver.launch(FileUploadingActivity.class);
		AppDriver.idle(1000);
		assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.file_uploading_result_failure)));
		ListView list = (ListView) screen.findViewById(R.id.list);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		list.getAdapter().getView(0, null, list).findViewById(R.id.retry).performClick();
		Intent start = shadowOf(screen).getNextStartedService();
		assertEquals(AssociatedFileService.class.getName(), start.getComponent().getClassName());
		assertEquals(FindConstant.ASSOCIATED_FILE_SIGN_IN, start.getStringExtra("businessType"));
		Robolectric.buildService(AssociatedFileService.class, start).create().startCommand(0, 1);
		AppDriver.idle(4000);

		CompanyCrmArea area = servers.backend.area(CompanyCrmArea.class);
		assertEquals(1, area.media.size());
		CompanyCrmArea.Media got = area.media.values().iterator().next();
		assertEquals(doc.getName(), got.fileName);
		assertArrayEquals(data, got.data);
		assertTrue(area.businessFiles.get(id).getBoolean("finished"));
		assertEquals(0, list.getAdapter().getCount());

		FileSelectActivity myFiles = AppDriver.launch(FileSelectActivity.class);
		AppDriver.idle(500);
		ListView files = (ListView) myFiles.findViewById(R.id.lvMyFile);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((Node) files.getAdapter().getItem(i)).getName());
		}
		assertTrue(names.toString(), names.contains(doc.getName()));
	}

	@Test
	public void myFilesListTheFileByNameSizeAndDateAndOpenItsPreview() throws Exception {
		File doc = new File(FileUtils.getMustAppPath(), "季度报告.pdf");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write(new byte[3 * 1024]);
		}
		MyFileActivity screen = AppDriver.launch(MyFileActivity.class);
		AppDriver.idle(1000);
		List<String> texts = AppDriver.visibleTexts(screen);
		int at = texts.indexOf(doc.getName());
		assertTrue(texts.toString(), at > 0);
		assertEquals("3.00KB", texts.get(at + 1));
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(doc.lastModified()), texts.get(at + 2));

		ListView list = (ListView) screen.findViewById(R.id.lvMyFile);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity preview = AppDriver.follow(screen);
		AppDriver.idle(1000);
		assertEquals(CollectFilePreviewActivity.class, preview.getClass());
		assertTrue(AppDriver.visibleTexts(preview).contains(doc.getName()));
	}
}
