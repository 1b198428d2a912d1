/*
 * Checks that TerminalPatrolLocalModel.getJson writes its detail list as a JSON array whose
 * entries carry each picture's child id, file path and file uuid.
 */
package com.quadania.tw.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quadania.tw.model.attendance.ImageReportUploadModel;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A terminal patrol's JSON, as its upload posts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalPatrolLocalModelTest {

	@Test
	public void thePatrolsPicturesGoAsAnArrayOfTheirItems() throws Exception {
		ImageReportUploadModel picture = new ImageReportUploadModel();
		picture.setImageChildId("door");
		picture.setFilePath("/sdcard/patrol/1.jpg");
		picture.setFileUuid("f1");
		TerminalPatrolLocalModel patrol = new TerminalPatrolLocalModel();
		patrol.setDetail(Arrays.asList(picture));
		// getJson's result is reparsed from its string form, so the check covers the text that
		// would be posted, not the in-memory object.
		JSONArray detail = new JSONObject(patrol.getJson().toString()).getJSONArray("detail");
		// One picture in gives one array entry out.
		assertEquals(1, detail.length());
		assertEquals("door", detail.getJSONObject(0).getString("imageChildId"));
		assertEquals("/sdcard/patrol/1.jpg", detail.getJSONObject(0).getString("filePath"));
		assertEquals("f1", detail.getJSONObject(0).getString("fileUuid"));
	}
}
