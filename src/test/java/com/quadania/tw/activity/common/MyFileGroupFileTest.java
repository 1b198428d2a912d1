package com.quadania.tw.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.chat.GroupFileActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** My files: a file saved from my files to a group is downloaded by another member into his files. */
@RunWith(RobolectricTestRunner.class)
public class MyFileGroupFileTest {
	@Rule
	public final Users users = new Users(false, 1500);

	@Test
	public void fileSavedToGroupFromMyFilesIsDownloadedByAnotherMember() throws Exception {
		users.register("13800011101");
		String b = users.register("13800011102"), c = users.register("13800011103");
		users.login("13800011101");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		users.login("13800011101"); // the sign-in loads the group as one of my contact groups, which the group picker lists
		byte[] data = new byte[5000];
		new Random(3).nextBytes(data);
		File doc = new File(FileUtils.getMustAppPath(), "采购清单.pdf");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write(data);
		}

		// A: my files → the file → 更多 → 保存到群组 → the group
		MyFileActivity mine = AppDriver.launch(MyFileActivity.class);
		AppDriver.idle(1000);
		ListView list = (ListView) mine.findViewById(R.id.lvMyFile);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity preview = AppDriver.follow(mine);
		AppDriver.idle(1000);
		more(preview, R.string.control_save_to_group);
		Intent pickIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
		Activity pick = Robolectric.buildActivity(TaskPickGroupActivity.class, pickIntent).setup().get();
		((ListView) pick.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		shadowOf(preview).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		AppDriver.idle(2000);
		assertTrue(doc.delete()); // B's phone has no copy

		// B: the group's files → the file → 更多 → 下载: the bytes arrive in B's files
		users.login("13800011102");
		Activity files = users.open(GroupFileActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		ExpandableListView listed = (ExpandableListView) files.findViewById(R.id.expandableList);
		listed.expandGroup(0);
		listed.performItemClick(listed.getExpandableListAdapter().getChildView(0, 0, false, null, listed), 1, 0);
		Activity bPreview = AppDriver.follow(files);
		AppDriver.idle(1000);
		more(bPreview, R.string.control_down);
		AppDriver.idle(2000);
		assertArrayEquals(data, Files.readAllBytes(doc.toPath()));
		MyFileActivity bMine = AppDriver.launch(MyFileActivity.class);
		AppDriver.idle(1000);
		assertTrue(AppDriver.visibleTexts(bMine).contains(doc.getName()));
	}

	/** Opens the preview's 更多 panel and taps the item labelled label. */
	private static void more(Activity preview, int label) {
		AppDriver.click(preview, R.id.llMore);
		ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (((TextView) panel.getChildAt(i)).getText().toString().equals(preview.getString(label))) {
				panel.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no item " + preview.getString(label));
	}
}
