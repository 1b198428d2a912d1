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
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineSettingActivity;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.activity.chat.GroupFileActivity;
import com.quadania.tw.activity.chat.OrgMemberListActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;

/** My files: a file saved from my files to a group is downloaded by another member into his files. */
@RunWith(RobolectricTestRunner.class)
public class MyFileGroupFileTest {
	private static final String PASSWORD = "secret123";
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
	public void fileSavedToGroupFromMyFilesIsDownloadedByAnotherMember() throws Exception {
		register("13800011101");
		String b = register("13800011102"), c = register("13800011103");
		login("13800011101");
		String groupId = createGroup(b, c);
		login("13800011101"); // the sign-in loads the group as one of my contact groups, which the group picker lists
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
		login("13800011102");
		Activity files = open(GroupFileActivity.class, new Intent().putExtra("group", localGroup(groupId)));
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

	private String register(String phone) throws Exception {
		Activity screen = AppDriver.launch(PhoneRegisterActivity.class);
		AppDriver.register(screen, phone, PASSWORD);
		AppDriver.idle(1000);
		for (Iterator<AccountsArea.User> it = servers.backend.area(AccountsArea.class).users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			if (u.account.equals(phone)) {
				return u.id;
			}
		}
		throw new AssertionError("not registered: " + phone);
	}

	/** Signs out through the settings screen's exit, then signs phone in. */
	private void login(String phone) throws Exception {
		MineSettingActivity settings = AppDriver.launch(MineSettingActivity.class);
		AppDriver.click(settings, R.id.exit);
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		// signing out clears the settings: point the app at the stand-in again, as the login screen's ip button does
		SharedHelper.setServerAddress(settings, servers.backend.getAddress());
		HttpAddress.setServerAddress(servers.backend.getAddress());
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, PASSWORD);
		forgetStartedScreens(login);
		AppDriver.click(login, R.id.btn_login);
		forgetStartedScreens(AppDriver.await(login, 5000));
		AppDriver.idle(1500);
	}

	/** Creates a group of the signed-in user and others through the member picker; returns its id. */
	private static String createGroup(String... others) throws Exception {
		ArrayList<OrgMemberModel> members = new ArrayList<>();
		for (String id : others) {
			OrgMemberModel m = new OrgMemberModel();
			m.setId(id);
			m.setName(id);
			members.add(m);
		}
		OrgMemberListActivity pick = open(OrgMemberListActivity.class,
				new Intent().putParcelableArrayListExtra("members", members).putExtra("chatMax", 200));
		StickyListHeadersListView list = (StickyListHeadersListView) pick.findViewById(R.id.sticky_list);
		for (int i = 0; i < others.length; i++) {
			list.getAdapter().getView(i, null, list.getWrappedList()).findViewById(R.id.check_root).performClick();
		}
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		return AppDriver.await(pick, 5000).getIntent().getStringExtra("id");
	}

	private static GroupModel localGroup(String id) {
		GroupDBHelper db = GroupDBHelper.getInstance();
		db.openDatabase();
		GroupModel group = db.getGroup(id);
		db.closeDatabase();
		return group;
	}

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		AppDriver.idle(1500);
		forgetStartedScreens(a);
		return a;
	}

	/** Robolectric keeps one list of started screens for the whole app: drop those of earlier steps. */
	private static void forgetStartedScreens(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}
