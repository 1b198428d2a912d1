package com.quadania.tw.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.activity.company.ComOrgManageActivity;
import com.quadania.tw.activity.company.ComOrgMemberCreateEopActivity;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.activity.square.AnnouncementSearchActivity;
import com.quadania.tw.activity.square.LabelActivity;
import com.quadania.tw.activity.square.NewDocumentActivity;
import com.quadania.tw.activity.square.RecruitArticleActivity;
import com.quadania.tw.activity.square.ShareSearchActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskEditActivity;
import com.quadania.tw.activity.square.CommentCreateActivity;
import com.quadania.tw.adapter.group.GroupReportMemberAdapter;
import com.quadania.tw.fragment.FriendFragment;
import com.quadania.tw.fragment.GroupDetailFragment3;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.ContactModel;
import com.quadania.tw.model.GroupDynamicModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.model.group.GroupMemberSignInfo;
import com.quadania.tw.service.UpdateGroupFileService;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.view.MustSharePopupWindow;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.TasksArea;

/** Contacts the app loads itself, adding friends from the contacts tab, and the group detail screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class GroupAndContactsScreensTest {
	@Rule
	public final Users users = new Users(true, 1500);

	@Test
	public void friendFoundBySearchIsListedOnTheContactsTab() throws Exception {
		String a = users.register("13800008001"), b = users.register("13800008002");
		MainActivity main = users.login("13800008001");
		AppDriver.click(main, R.id.rb_member);
		shadowOf(main).clickMenuItem(R.id.friend);
		Activity add = AppDriver.follow(main);
		// the keyboard's Enter key in the search box searches once: one result screen, not one for its press and one for its release
		TextView box = (TextView) add.findViewById(R.id.edit);
		box.setText("13800008002");
		box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		assertTrue(AppDriver.await(add, AppDriver.LIMIT) instanceof FriendExistActivity);
		AppDriver.until("the search answered", AppDriver::answered);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.junit.Assert.assertNull(shadowOf(add).peekNextStartedActivity());
		AppDriver.type(add, R.id.edit, "13800008002");
		AppDriver.click(add, R.id.search);
		Activity found = AppDriver.await(add, AppDriver.LIMIT);
		ListView results = (ListView) found.findViewById(R.id.list);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		MemberDetailActivity detail = (MemberDetailActivity) AppDriver.follow(found);
		AppDriver.idle(1000);
		AppDriver.click(detail, R.id.btn_add);
		Intent verifyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class, verifyIntent).setup().get();
		AppDriver.type(verify, R.id.message, "我是A");
		AppDriver.click(verify, R.id.btn_send);
		shadowOf(detail).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		AppDriver.untilToast(0, detail.getString(R.string.friend_request_sended));

		// B's 消息 tab has the request's 验证消息 row, marked unread and counted on the tab, which opens the requests
		MainActivity bMain = users.login("13800008002");
		ListView sessions = (ListView) bMain.findViewById(R.id.list);
		TextView badge = (TextView) bMain.findViewById(R.id.ivCircle1);
		users.until("the request's 验证消息 row", () -> AppDriver.rows(bMain, R.id.list).toString()
				.matches("\\[验证消息 \\| \\d\\d:\\d\\d \\| 13800008001申请加你为好友：我是13800008001]")
				&& sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.sys_red).getVisibility() == View.VISIBLE
				&& badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		VerifyMessageActivity requests = (VerifyMessageActivity) AppDriver.follow(bMain);
		ListView list = (ListView) requests.findViewById(R.id.list);
		users.until("the request listed", () -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
		AppDriver.idle(1500);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.state);
		assertEquals(requests.getString(R.string.added), state.getText().toString());
		// back on B's 消息 tab the opened 验证消息 row is no longer counted, nor is the tab
		requests.onBackPressed();
		users.until("the 验证消息 row read", () -> sessions.getAdapter().getView(0, null, sessions)
				.findViewById(R.id.sys_red).getVisibility() != View.VISIBLE && badge.getVisibility() != View.VISIBLE);

		// each side's message tab loads the contacts, and its contacts tab lists the other
		assertTrue(friendsShown(users.login("13800008002")).contains(a));
		MainActivity aMain = users.login("13800008001");
		assertTrue(friendsShown(aMain).contains(b));
		// A's private chat with B has the acceptance's line
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", b));
		users.until("the acceptance's line", () -> AppDriver.rows(chat).toString().contains("我们已经是好友了，开始聊天吧"));
		// A's contacts tab: the 群组 row shows its name
		StickyListHeadersListView friends = friendList(aMain);
		assertEquals("[群组]", AppDriver.visibleTexts(friendRow(friends, MemberModel.GROUP_ID)).toString());
		// with the list scrolled to 新的消息 (as far as it goes), a tap where its row shows on the screen opens 验证消息
		ListView shown = friends.getWrappedList();
		int newFriends = friendsShown(aMain).indexOf(MemberModel.NEW_FRIEND_ID);
		shown.setSelection(newFriends);
		AppDriver.until("the list scrolled", () -> !shown.isLayoutRequested() && shown.getChildAt(newFriends - shown.getFirstVisiblePosition()) != null);
		AppDriver.tap(shown.getChildAt(newFriends - shown.getFirstVisiblePosition()));
		AppDriver.until("a screen started", () -> shadowOf(aMain).peekNextStartedActivity() != null);
		assertTrue(AppDriver.follow(aMain) instanceof VerifyMessageActivity);
		// A gives B a remark from the 备注 key under B's row (设置备注): the row shows it, and again after A signs in again
		View row = friendRow(friends, b);
		assertTrue("B, without a picture, has an icon", ((ImageView) row.findViewById(R.id.img)).getDrawable() != null);
		row.findViewById(R.id.view_key).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("老同学");
		AppDriver.confirmDialog();
		AppDriver.untilToast(0, aMain.getString(R.string.member_alter_comment_success));
		assertEquals("老同学", ((TextView) friendRow(friends, b).findViewById(R.id.name)).getText().toString());
		StickyListHeadersListView again = friendList(users.login("13800008001"));
		assertEquals("老同学", ((TextView) friendRow(again, b).findViewById(R.id.name)).getText().toString());
	}


	@Test
	public void colleagueFromTheOrganisationRowIsAddedAsAFriend() throws Exception {
		String b = users.register("13800008052"), c = users.register("13800008053");
		SignedIn.withCompany("13800008051", "好友测试公司");
		Activity binding = AppDriver.launch(BindingActivity.class);
		String a = MyApplication.getAppInstance().getMineModel(binding).getId();
		String companyId = SharedHelper.getDefaultCompany(binding).getCompanyUuid();
		ComOrgManageActivity org = users.open(ComOrgManageActivity.class, new Intent().putExtra("type", 1).putExtra("companyId", companyId));
		AppDriver.type(org, R.id.et_name, "销售部");
		shadowOf(org).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		MainActivity main = users.login("13800008051");
		AppDriver.click(main, R.id.rb_member);
		FriendFragment tab = (FriendFragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 1);
		StickyListHeadersListView rows = (StickyListHeadersListView) tab.getView().findViewById(R.id.sticky_list);
		rows.getWrappedList().performItemClick(null, 1, 1); // the colleagues row
		Activity orgs = AppDriver.follow(main);
		AppDriver.idle(1500);
		ListView tree = (ListView) orgs.findViewById(R.id.listView);
		OrgGroupNode sales = (OrgGroupNode) tree.getAdapter().getItem(0);
		// the department's row is laid out on the screen (the list is not squeezed to no height)
		AppDriver.until("the department's row laid out", () -> tree.getChildCount() > 0);
		assertTrue(tree.getChildAt(0).getGlobalVisibleRect(new Rect()));
		// 搜索 lays its box in the bar wide enough to type in; 取消 closes the search
		shadowOf(orgs).clickMenuItem(R.id.org_search);
		View box = orgs.findViewById(R.id.etSearch);
		AppDriver.until("the search box drawn", () -> AppDriver.drawn(box));
		assertTrue("the search box is " + box.getWidth() + " px wide", box.getWidth() >= 100);
		AppDriver.tap(orgs.findViewById(R.id.tvCancle));
		AppDriver.until("the search bar closed", () -> !AppDriver.drawn(box));
		Activity members = users.open(ComOrgMemberCreateEopActivity.class,
				new Intent().putExtra("companyId", companyId).putExtra("orgNode", sales));
		AppDriver.type(members, R.id.et_name, "小B");
		AppDriver.type(members, R.id.et_eop, "13800008052");
		shadowOf(members).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		// picking colleagues by department (the organisation screen in the pick mode its Intent asks for): 小B
		// checked in 销售部's colleague picker, 确定 in the picker's bar hands him back
		Activity pickOrgs = users.open(OrgGroupActivity.class, new Intent().putExtra("selectMode", true));
		ListView pickTree = (ListView) pickOrgs.findViewById(R.id.listView);
		AppDriver.until("the department to pick from", () -> pickTree.getChildCount() > 0);
		pickTree.performItemClick(pickTree.getAdapter().getView(0, null, pickTree), 0, 0);
		Activity picker = AppDriver.follow(pickOrgs);
		StickyListHeadersListView pickRows = (StickyListHeadersListView) picker.findViewById(R.id.sticky_list);
		AppDriver.until("小B to pick", () -> pickRows.getAdapter().getCount() > 0);
		pickRows.getWrappedList().performItemClick(null, 1, 1);
		AppDriver.tap(picker.findViewById(R.id.btn_sure));
		AppDriver.until("the picker closed", picker::isFinishing);
		ArrayList<MemberModel> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("members");
		assertEquals(b, picked.get(0).getId());

		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		Activity department = AppDriver.follow(orgs);
		AppDriver.idle(1500);
		StickyListHeadersListView colleagues = (StickyListHeadersListView) department.findViewById(R.id.sticky_list);
		// 小B's row is drawn on the department's screen (the list is not squeezed to no height)
		ListView drawn = colleagues.getWrappedList();
		AppDriver.until("小B's row drawn", () -> IntStream.range(0, drawn.getChildCount())
				.anyMatch(i -> drawn.getChildAt(i).getHeight() > 0 && AppDriver.visibleTexts(drawn.getChildAt(i)).contains("小B")));
		colleagues.getWrappedList().performItemClick(null, 1, 1);
		MemberDetailActivity detail = (MemberDetailActivity) AppDriver.follow(department);
		assertEquals(b, detail.getIntent().getStringExtra("id"));
		AppDriver.idle(1000);
		AppDriver.click(detail, R.id.btn_add);
		Intent verifyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class, verifyIntent).setup().get();
		AppDriver.click(verify, R.id.btn_send);
		shadowOf(detail).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		AppDriver.idle(1500);

		users.login("13800008052");
		VerifyMessageActivity requests = users.open(VerifyMessageActivity.class, new Intent());
		ListView list = (ListView) requests.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
		AppDriver.idle(1500);
		assertTrue(friendsShown(users.login("13800008052")).contains(a));
		MainActivity aMain = users.login("13800008051");
		assertTrue(friendsShown(aMain).contains(b));
		// A's search (通讯录 → 搜索) finds B as a colleague (the company's name and department for B) and as a
		// friend, and the department by its name
		assertEquals("[成员 | 小B | 销售部, 成员 | 13800008052]", AppDriver.rows(AppDriver.search(aMain, "13800008052")).toString());
		assertEquals("[群 | 销售部 | 好友测试公司 / 销售部]", AppDriver.rows(AppDriver.search(aMain, "销售")).toString());

		// A makes a group with B and C and opens it to the company (管理 → 可见范围 → 本公司)
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detailOf(groupChat).getView().findViewById(R.id.btn_manage).performClick();
		long[] tapped = AppDriver.clocks();
		Activity edit = AppDriver.follow(groupChat);
		AppDriver.untilTapsTaken(tapped);
		AppDriver.click(edit, R.id.relVisibleCircle);
		Intent visibleIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity visible = Robolectric.buildActivity(GroupVisibleActivity.class, visibleIntent).setup().get();
		AppDriver.click(visible, R.id.rb_company);
		shadowOf(visible).clickMenuItem(R.id.action_done);
		AppDriver.until("the group opened to the company", visible::isFinishing);

		// B, in the company, finds it under 群组 → 更多 → 热门群; 官方群 has none (nothing makes an official group)
		users.login("13800008052");
		Activity groups = users.open(GroupListActivity.class, new Intent());
		// the 群组 screen shows B's row on screen, its 退出 folded in the row's menu
		ListView groupRows = (ListView) groups.findViewById(R.id.listView);
		AppDriver.until("B's group row on screen", () -> groupRows.getChildCount() > 0);
		assertFalse(groupRows.getChildAt(0).findViewById(R.id.view_exit).getGlobalVisibleRect(new Rect()));
		shadowOf(groups).clickMenuItem(R.id.more);
		GroupMoreListActivity more = (GroupMoreListActivity) AppDriver.follow(groups);
		int shown = shadowOf(more.getApplication()).getShownToasts().size();
		ViewPager pages = (ViewPager) more.findViewById(R.id.viewpager);
		ListView hot = (ListView) ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.list);
		AppDriver.until("the group under 热门群", () -> hot.getAdapter().getCount() == 1
				&& groupId.equals(((GroupModel) hot.getAdapter().getItem(0)).getId()));
		ListView official = (ListView) ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.list);
		assertEquals(0, official.getAdapter().getCount());
		assertEquals(shown, shadowOf(more.getApplication()).getShownToasts().size());
	}


	@Test
	public void groupDetailSettingsRenameQuitAndShareLink() throws Exception {
		String a = users.register("13800008011"), b = users.register("13800008012"), c = users.register("13800008013");
		users.login("13800008011");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		GroupDetailFragment3 detail = detailOf(groupChat);
		detail.getView().findViewById(R.id.btn_silent).performClick();
		AppDriver.idle(1500);
		assertEquals(1, Users.localGroup(groupId).getSilent());

		detail.getView().findViewById(R.id.btn_manage).performClick();
		Activity naming = AppDriver.follow(groupChat);
		AppDriver.idle(1500); // the app takes a second tap within 800 ms as a double tap
		AppDriver.click(naming, R.id.btn_name);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("项目群");
		AppDriver.confirmDialog();
		AppDriver.idle(1500);
		// back (the manage screen closed) and back on the chat page, the open chat's title is the new name
		naming.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(groupChat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(groupChat);
		ViewPager pages = (ViewPager) groupChat.findViewById(R.id.viewpager);
		pages.setCurrentItem(0, false);
		assertEquals("项目群", groupChat.getSupportActionBar().getTitle().toString());
		// and, in 群管理 again, gives the group a picture: chosen, cropped and uploaded
		pages.setCurrentItem(1, false);
		AppDriver.scrollIntoWindow(detail.getView().findViewById(R.id.btn_manage));
		AppDriver.tap(detail.getView().findViewById(R.id.btn_manage));
		Activity edit = AppDriver.await(groupChat, AppDriver.LIMIT);
		AppDriver.untilTapsTaken(AppDriver.clocks());
		long[] tapped = AppDriver.clocks();
		AppDriver.click(edit, R.id.btn_portrait);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		String path = new File(edit.getCacheDir(), "group.png").getPath();
		assertTrue(FileUtils.saveBitmap(photo, path));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgPath", path));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		NewPicCropperActivity cropper = Robolectric.buildActivity(NewPicCropperActivity.class, crop.intent).setup().visible().get();
		shadowOf(cropper).clickMenuItem(R.id.action_done);
		AppDriver.until("the picture uploaded", cropper::isFinishing);
		shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// an emptied name, which the app sends, keeps the group's name and tells the members no rename (B's row below)
		AppDriver.untilTapsTaken(tapped);
		AppDriver.click(edit, R.id.btn_name);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("");
		AppDriver.confirmDialog();
		users.until("the emptied name sent", () -> ((TextView) edit.findViewById(R.id.name)).getText().length() == 0);

		// B, signed in, has the new name; B quits from its own group detail screen
		MainActivity bMain = users.login("13800008012");
		// B's 消息 tab has the group's row, its line A's latest change, as the server told B
		ListView sessions = (ListView) bMain.findViewById(R.id.list);
		users.until("the group's row on B's message list", () -> sessions.getAdapter().getCount() > 0);
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("项目群 | 13800008011更换了群头像", ((TextView) row.findViewById(R.id.name)).getText() + " | " + ((TextView) row.findViewById(R.id.content)).getText());
		// B's search (消息 → 搜索) finds the group by its new name, with its three members
		String found = AppDriver.rows(AppDriver.search(bMain, "项目")).toString();
		assertTrue(found, found.contains("| 项目群 |") && found.contains("(3)"));
		GroupChatDetailActivity bChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		GroupDetailFragment3 bDetail = detailOf(bChat);
		assertEquals("项目群", ((TextView) bDetail.getView().findViewById(R.id.name)).getText().toString());
		ImageView picture = (ImageView) bDetail.getView().findViewById(R.id.img);
		// the picture loaded from the server (the placeholder stays when there is none or it cannot be fetched)
		AppDriver.until("the group's picture on B's group detail", () -> picture.getDrawable() instanceof RoundedBitmapDrawable
				&& ((RoundedBitmapDrawable) picture.getDrawable()).getBitmap() != null);
		bDetail.getView().findViewById(R.id.btn_quit).performClick();
		AppDriver.confirmDialog();
		AppDriver.idle(1500);

		// A copies the group's 24-hour link; B comes back in through it, as a shared group card opens it
		users.login("13800008011");
		assertFalse(membersShown(groupId).contains(b));
		groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detail = detailOf(groupChat);
		// 免打扰, switched on before, is on
		assertEquals(R.drawable.save_1, shadowOf(detail.getView().findViewById(R.id.silent_img).getBackground()).getCreatedFromResId());
		detail.getView().findViewById(R.id.btn_share).performClick();
		MustSharePopupWindow share = (MustSharePopupWindow) shadowOf(groupChat.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) share.getContentView().findViewById(R.id.add_grid);
		int link = Arrays.stream(share.resourceIds).boxed().collect(Collectors.toList()).indexOf(R.drawable.share_link_selector);
		grid.performItemClick(grid.getAdapter().getView(link, null, grid), link, link);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppDriver.idle(1500);
		ClipboardManager clipboard = (ClipboardManager) groupChat.getSystemService(Context.CLIPBOARD_SERVICE);
		String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

		users.login("13800008012");
		Activity card = users.open(GroupSimpleDetailActivity.class,
				new Intent().putExtra("id", groupId).putExtra("shareId", url.split("/group/")[1]));
		AppDriver.click(card, R.id.btn_request);
		AppDriver.idle(1500);
		users.login("13800008011");
		assertTrue(membersShown(groupId).containsAll(Arrays.asList(a, b)));
	}


	@Test
	@Config(shadows = GroupAndContactsScreensTest.Place.class)
	public void reportAndSignDemandsShowInGroupDynamicsAndMembersSign() throws Exception {
		users.register("13800008021");
		String b = users.register("13800008022"), c = users.register("13800008023");
		users.login("13800008021");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		for (Class<? extends Activity> list : Arrays.asList(GroupReportDemandListActivity.class, GroupSignDemandListActivity.class)) {
			Activity demands = users.open(list, new Intent().putExtra("group", Users.localGroup(groupId)));
			shadowOf(demands).clickMenuItem(R.id.action_add);
			Activity create = AppDriver.follow(demands);
			String title = list == GroupSignDemandListActivity.class ? "周会签到" : "本周进度";
			AppDriver.type(create, R.id.title, title);
			if (list == GroupSignDemandListActivity.class) {
				// A picks the sign point where A is (the map picker's first row) and a range of 300 m
				Place.at(create, 31.23, 121.47, "人民大道200号");
				AppDriver.click(create, R.id.sign_point);
				Intent pick = shadowOf(create).getNextStartedActivity();
				Activity map = Robolectric.buildActivity(MapSelectActivity.class, pick).setup().get();
				// the picker lists the places around the device from its fifth fix on
				LocationManager lm = (LocationManager) create.getSystemService(Context.LOCATION_SERVICE);
				Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				for (int i = 1; i < 5; i++) {
					Location fix = new Location(here);
					fix.setTime(here.getTime() + i * 5000);
					shadowOf(lm).simulateLocation(fix);
				}
				ListView places = (ListView) map.findViewById(R.id.listView);
				AppDriver.until("the places around A", () -> places.getCount() > places.getFooterViewsCount());
				places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
				shadowOf(create).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
				AppDriver.type(create, R.id.effective_range, "300");
			}
			shadowOf(create).clickMenuItem(R.id.action_done);
			AppDriver.idle(1500);
			// back on the list, not reopened, the new demand is its first row, with its sender and day
			shadowOf(demands).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
			String first = AppDriver.rows(demands).isEmpty() ? "" : AppDriver.rows(demands).get(0);
			assertTrue(first, first.startsWith(title) && first.contains(LocalDate.now().toString()));
			// a search for other words lists none; its box cleared, the list shows the new demand first again
			AppDriver.type(demands, R.id.search_edit, "月报");
			AppDriver.click(demands, R.id.search_btn);
			AppDriver.until("the search's answer", () -> AppDriver.answered() && AppDriver.rows(demands).isEmpty());
			AppDriver.type(demands, R.id.search_edit, "");
			String cleared = AppDriver.rows(demands).isEmpty() ? "" : AppDriver.rows(demands).get(0);
			assertTrue(cleared, cleared.startsWith(title));
		}
		// the report demand's row shows the day it was asked
		Activity reportDemands = users.open(GroupReportDemandListActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		AppDriver.until("the report demand listed", () -> AppDriver.rows(reportDemands).size() == 1);
		assertTrue(AppDriver.rows(reportDemands).get(0), AppDriver.rows(reportDemands).get(0).contains(LocalDate.now().toString()));
		// pulled down to refresh, then a word typed in its search box and cleared again, the list shows the demand once
		in.srain.cube.views.ptr.PtrFrameLayout pulled = (in.srain.cube.views.ptr.PtrFrameLayout) reportDemands.findViewById(R.id.listTask);
		long pressed = android.os.SystemClock.uptimeMillis();
		pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(pressed, pressed, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 20) {
			pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(pressed, pressed + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(pressed, pressed + 620, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue("the pull starts a refresh", pulled.isRefreshing());
		AppDriver.until("the list refreshed", () -> !pulled.isRefreshing() && AppDriver.answered());
		AppDriver.type(reportDemands, R.id.search_edit, "进度");
		AppDriver.type(reportDemands, R.id.search_edit, "");
		assertEquals(1, AppDriver.rows(reportDemands).size());

		users.login("13800008022");
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detailOf(groupChat).getView().findViewById(R.id.btn_news).performClick();
		Activity dynamics = AppDriver.follow(groupChat);
		AppDriver.idle(1500);
		ListView cards = (ListView) dynamics.findViewById(R.id.listView);
		assertEquals(2, cards.getAdapter().getCount());
		assertEquals("周会签到", ((GroupDynamicModel) cards.getAdapter().getItem(0)).getTitle());
		assertEquals("本周进度", ((GroupDynamicModel) cards.getAdapter().getItem(1)).getTitle());

		cards.performItemClick(null, 0, 0);
		Activity sign = AppDriver.follow(dynamics);
		AppDriver.idle(1500);
		Place.at(sign, 31.2303, 121.47, "人民大道200号");
		AppDriver.click(sign, R.id.btn_sign);
		AppDriver.idle(3000);
		ListAdapter signed = ((ListView) sign.findViewById(R.id.listView)).getAdapter();
		ArrayList<String> signers = new ArrayList<>();
		int bAt = -1;
		for (int i = 0; i < signed.getCount(); i++) {
			if (signed.getItem(i) instanceof GroupMemberSignInfo) {
				signers.add(((GroupMemberSignInfo) signed.getItem(i)).getUserId());
				bAt = i;
			}
		}
		assertEquals(Arrays.asList(b), signers);
		// B's row under 已签到, after the demand's own, shows the time B signed and B's metres from the sign point (no 提醒),
		// in black as within its range
		AppDriver.until("B's sign listed", () -> AppDriver.rows(sign).size() == 2);
		String bRow = AppDriver.rows(sign).get(1);
		assertTrue(bRow, bRow.matches("13800008022 \\| " + LocalDate.now() + " \\d\\d:\\d\\d \\| 距离33米"));
		TextView distance = (TextView) signed.getView(bAt, null, (ListView) sign.findViewById(R.id.listView)).findViewById(R.id.distance);
		assertEquals(sign.getResources().getColor(R.color.tw_black), distance.getCurrentTextColor());

		cards.performItemClick(null, 1, 1);
		Activity report = AppDriver.follow(dynamics);
		AppDriver.idle(1500);
		assertTrue(AppDriver.visibleTexts(report).contains("本周进度"));
		AppDriver.click(report, R.id.btn_report);
		Intent createIntent = shadowOf(report).getNextStartedActivityForResult().intent;
		Activity create = Robolectric.buildActivity(GroupReportCreateActivity.class, createIntent).setup().get();
		AppDriver.type(create, R.id.content, "进度正常");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		shadowOf(report).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		AppDriver.idle(1500);
		assertTrue(AppDriver.visibleTexts(report).contains("进度正常"));
		// B's own report, below the demand, is drawn inside the window once scrolled to
		AppDriver.scrollIntoWindow(report.findViewById(R.id.tvBriefContent2));

		// A, who asked, has B under 已汇报 and C (and A) under 未汇报, reminds C and then everyone
		users.login("13800008021");
		Activity demand = users.open(report.getClass(), report.getIntent());
		ListView members = (ListView) demand.findViewById(R.id.listView);
		GroupReportMemberAdapter rows = (GroupReportMemberAdapter) ((HeaderViewListAdapter) members.getAdapter()).getWrappedAdapter();
		AppDriver.until("B under 已汇报", () -> rows.getCount() == 1 && b.equals(rows.getItem(0).getUserId()));
		String reported = String.join(" | ", AppDriver.visibleTexts(rows.getView(0, null, members)));
		assertTrue(reported, reported.matches("13800008022 \\| " + LocalDate.now() + " \\d\\d:\\d\\d")); // B's name and report time, no 提醒
		AppDriver.click(demand, R.id.rb_2);
		AppDriver.until("C under 未汇报", () -> rows.getCount() == 2 && c.equals(rows.getItem(1).getUserId()));
		int shown = shadowOf(demand.getApplication()).getShownToasts().size();
		rows.getView(1, null, members).findViewById(R.id.remind_root).performClick();
		AppDriver.untilToast(shown, demand.getString(R.string.remind_success));
		assertEquals(demand.getString(R.string.group_reminded), ((TextView) rows.getView(1, null, members).findViewById(R.id.remind)).getText().toString());
		AppDriver.click(demand, R.id.btn_remind);
		AppDriver.until("一键提醒 done", () -> demand.getString(R.string.group_one_reminded).equals(((TextView) demand.findViewById(R.id.btn_remind)).getText().toString()));

		// A opens B's report from 已汇报 and comments on it; the comment comes back from the server, and A deletes it
		AppDriver.click(demand, R.id.rb_1);
		members.performItemClick(null, 1, 1);
		Activity detail = AppDriver.follow(demand);
		AppDriver.until("B's report", () -> AppDriver.visibleTexts(detail).contains("进度正常"));
		AppDriver.click(detail, R.id.discuss_rl);
		Intent commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity comment = Robolectric.buildActivity(CommentCreateActivity.class, commentIntent).setup().get();
		AppDriver.type(comment, R.id.content, "收到，继续");
		shadowOf(comment).clickMenuItem(R.id.action_done);
		AppDriver.until("the comment sent", comment::isFinishing);
		Activity again = users.open(GroupReportDetailActivity.class, detail.getIntent());
		ListView discussion = (ListView) again.findViewById(R.id.listComment);
		AppDriver.until("the comment listed", () -> discussion.getAdapter().getCount() == 2); // the header and one comment
		View row = discussion.getAdapter().getView(1, null, discussion);
		assertEquals("收到，继续", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		row.findViewById(R.id.tvDelete).performClick();
		AppDriver.confirmDialog();
		AppDriver.until("the comment deleted", AppDriver::answered);
		// A gives the sign demand a new title from its detail's 编辑; the detail shows it
		Activity signDetail = users.open(GroupSignDemandDetailActivity.class, sign.getIntent());
		shadowOf(signDetail).clickMenuItem(R.id.edit);
		Intent editIntent = shadowOf(signDetail).getNextStartedActivityForResult().intent;
		Activity edit = Robolectric.buildActivity(GroupSignDemandEditActivity.class, editIntent).setup().get();
		AppDriver.type(edit, R.id.title_et, "周会签到（九点前）");
		// and a new 截止时间: its row, the date dialog's day wheel a day on, 确定; the row shows it
		TextView deadline = (TextView) edit.findViewById(R.id.time);
		String before = deadline.getText().toString();
		AppDriver.scrollIntoWindow(edit.findViewById(R.id.picker_time));
		AppDriver.tap(edit.findViewById(R.id.picker_time));
		AppDriver.until("the date dialog", () -> ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog);
		Dialog wheels = ShadowDialog.getLatestDialog();
		AppDriver.nextDay(wheels);
		AppDriver.tapClosing(wheels, R.id.btn_date_ok);
		String picked = deadline.getText().toString();
		assertEquals(LocalDate.parse(before.substring(0, 10)).plusDays(1) + before.substring(10), picked);
		// and a file of 我的文件 through 添加附件 → 文件: its row, 发送
		Files.write(new File(FileUtils.getMustAppPath(), "签到须知.txt").toPath(), "九点前到".getBytes(StandardCharsets.UTF_8));
		AppDriver.attachMyFile(edit, "签到须知.txt");
		ListView editorFiles = (ListView) edit.findViewById(R.id.commonAddListview);
		AppDriver.until("the file in the editor", () -> AppDriver.rowShowing(editorFiles, "签到须知.txt") != null);
		shadowOf(edit).clickMenuItem(R.id.action_done);
		long[] signSaved = AppDriver.clocks();
		AppDriver.until("the edit saved", edit::isFinishing);
		shadowOf(signDetail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("周会签到（九点前）", ((TextView) signDetail.findViewById(R.id.tvTitle)).getText().toString());
		// the detail opened again reads the new 截止时间
		Activity signAgain = users.open(GroupSignDemandDetailActivity.class, sign.getIntent());
		AppDriver.until("the detail loaded", () -> "周会签到（九点前）".equals(((TextView) signAgain.findViewById(R.id.tvTitle)).getText().toString()));
		assertEquals("截止时间 : " + picked, ((TextView) signAgain.findViewById(R.id.end_time)).getText().toString());
		// and draws the file's row by its name
		ListView signFiles = (ListView) signAgain.findViewById(R.id.commonAddListview);
		AppDriver.until("the file's row on the detail", () -> AppDriver.rowShowing(signFiles, "签到须知.txt") != null);
		AppDriver.scrollIntoWindow(AppDriver.rowShowing(signFiles, "签到须知.txt"));
		// A adds a link to the report demand from its detail's 编辑 (添加附件 → 链接): once saved, the detail lists it, and so
		// does the editor opened again
		byte[] page = "<html><head><title>周报模板</title></head></html>".getBytes(StandardCharsets.UTF_8);
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/weekly.html", x -> {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		site.start();
		try {
			shadowOf(demand).clickMenuItem(R.id.edit);
			Intent reportEdit = shadowOf(demand).getNextStartedActivityForResult().intent;
			Activity editor = Robolectric.buildActivity(GroupReportDemandEditActivity.class, reportEdit).setup().get();
			ListView attached = (ListView) editor.findViewById(R.id.commonAddListview);
			AppDriver.click(editor, R.id.attach_root);
			ViewPager pager = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.add_pager);
			((GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.add_grid)).performItemClick(null, 6, 6);
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etOutUrl)).setText("http://127.0.0.1:" + site.getAddress().getPort() + "/weekly.html");
			AppDriver.confirmDialog();
			AppDriver.until("the link's card in the editor", () -> attached.getAdapter().getCount() == 1);
			// the editors' 完成 takes no second tap within 1.5 s of the last (Utils.isFastDoubleClick3)
			AppDriver.until("1.5 s since the sign demand's 完成", () -> System.currentTimeMillis() - signSaved[0] >= 1500);
			shadowOf(editor).clickMenuItem(R.id.action_done);
			AppDriver.until("the demand's edit saved", editor::isFinishing);
			shadowOf(demand).receiveResult(reportEdit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			ListView links = (ListView) demand.findViewById(R.id.commonAddListview);
			AppDriver.until("the link on the demand's detail", () -> links.getAdapter().getCount() == 1
					&& "周报模板".equals(((TextView) links.getAdapter().getView(0, null, links).findViewById(R.id.tvContent)).getText().toString()));
			shadowOf(demand).clickMenuItem(R.id.edit);
			Activity reopened = Robolectric.buildActivity(GroupReportDemandEditActivity.class,
					shadowOf(demand).getNextStartedActivityForResult().intent).setup().get();
			ListView kept = (ListView) reopened.findViewById(R.id.commonAddListview);
			assertEquals(1, kept.getAdapter().getCount());
			assertEquals("周报模板", ((TextView) kept.getAdapter().getView(0, null, kept).findViewById(R.id.tvContent)).getText().toString());
		} finally {
			site.stop(0);
		}

		// B sees the discussion of the report with A's comment deleted
		users.login("13800008022");
		Activity bDetail = users.open(GroupReportDetailActivity.class, detail.getIntent());
		ListView bDiscussion = (ListView) bDetail.findViewById(R.id.listComment);
		AppDriver.until("the comment listed for B", () -> bDiscussion.getAdapter().getCount() == 2);
		assertEquals("该评论已删除", ((TextView) bDiscussion.getAdapter().getView(1, null, bDiscussion).findViewById(R.id.tvContent)).getText().toString());

		// C, signed out when A reminded C, signs in: the group detail's 汇报 cell has its red mark
		users.login("13800008023");
		GridView cells = (GridView) detailOf(users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId))).getView().findViewById(R.id.action_grid);
		String summary = cells.getContext().getString(R.string.group_detail_action_summary);
		users.until("the red mark on C's 汇报 cell", () -> IntStream.range(0, cells.getCount()).mapToObj(i -> cells.getAdapter().getView(i, null, cells))
				.anyMatch(v -> summary.equals(((TextView) v.findViewById(R.id.title)).getText().toString()) && v.findViewById(R.id.no_read_cnt).getVisibility() == View.VISIBLE));
	}


	@Test
	public void reportDemandsSwipedToTheListsEndShowTheNextPageOnce() throws Exception {
		users.register("13800008101");
		String b = users.register("13800008102"), c = users.register("13800008103");
		users.login("13800008101");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		// eleven report demands: one more than the list's first page
		for (int i = 1; i <= 11; i++) {
			Activity create = users.open(NewGroupReportDemandActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
			AppDriver.type(create, R.id.title, "进度" + i);
			shadowOf(create).clickMenuItem(R.id.action_done);
			AppDriver.until("demand " + i + " sent", create::isFinishing);
		}
		Activity demands = users.open(GroupReportDemandListActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		ListView list = (ListView) demands.findViewById(R.id.listView);
		AppDriver.until("the first page", () -> list.getCount() - list.getFooterViewsCount() == 10 && list.getChildCount() > 0);
		// swiped up to its end, the list adds the next page: the first demand made, each demand listed once
		for (int swipes = 0; swipes < 10 && list.getCount() - list.getFooterViewsCount() == 10; swipes++) {
			swipeUp(list);
		}
		AppDriver.until("the next page's answer", AppDriver::answered);
		List<String> titles = AppDriver.rows(demands).stream().map(r -> r.split(" \\| ")[0]).filter(t -> t.startsWith("进度")).collect(Collectors.toList());
		assertEquals(11, titles.size());
		assertEquals(11, titles.stream().distinct().count());
	}

	/** Swipes the list up by most of its height, as a finger does, held still before it lets go (no fling). */
	static void swipeUp(ListView list) throws InterruptedException {
		Rect seen = new Rect();
		list.getGlobalVisibleRect(seen);
		View screen = list.getRootView();
		long t = android.os.SystemClock.uptimeMillis();
		float x = seen.exactCenterX(), from = seen.bottom - 10, to = seen.top + 10;
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, to, 0));
		AppDriver.idle(100);
	}


	@Test
	public void phoneContactsShowWhoCanBeAddedOrInvited() throws Exception {
		users.register("13800008031");
		String b = users.register("13800008032");
		PhoneContacts.rows = new Object[][] { { "小王", "13800008032", "xiaowang" }, { "老李", "13900008039", "laoli" } };
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		MainActivity main = users.login("13800008031");
		AppDriver.click(main, R.id.rb_member);
		shadowOf(main).clickMenuItem(R.id.friend);
		Activity add = AppDriver.follow(main);
		AppDriver.click(add, R.id.invite_phone);
		Activity phones = AppDriver.follow(add);
		AppDriver.idle(1500);
		StickyListHeadersListView list = (StickyListHeadersListView) phones.findViewById(R.id.sticky_list);
		assertEquals(0, contact(list, "13800008032").getType()); // registered: may be added
		assertEquals(3, contact(list, "13900008039").getType()); // not registered: may be invited

		list.getAdapter().getView(position(list, "13900008039"), null, list.getWrappedList()).findViewById(R.id.add).performClick();
		AppDriver.idle(1500);
		list.getAdapter().getView(position(list, "13800008032"), null, list.getWrappedList()).findViewById(R.id.add).performClick();
		AppDriver.idle(1500);
		assertEquals(b, AppDriver.follow(phones).getIntent().getStringExtra("id"));
		// the invite is kept: the phone list asked again shows it invited
		Activity again = users.open(FriendPhoneNewActivity.class, new Intent());
		assertEquals(2, contact((StickyListHeadersListView) again.findViewById(R.id.sticky_list), "13900008039").getType());
	}


	@Test
	public void groupFileUploadedByOneMemberIsListedForAnotherAndDownloadedIntoHisFiles() throws Exception {
		users.register("13800008041");
		String b = users.register("13800008042"), c = users.register("13800008043");
		users.login("13800008041");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		byte[] data = new byte[2048];
		new Random(3).nextBytes(data);
		File doc = new File(FileUtils.getMustAppPath(), "会议纪要.pdf");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write(data);
		}
		Activity files = users.open(GroupFileActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		shadowOf(files).clickMenuItem(R.id.create_task);
		FileSelectActivity pick = (FileSelectActivity) AppDriver.follow(files);
		AppDriver.selectMyFile(pick, doc.getName());
		AppDriver.click(pick, R.id.btn_send);
		AppDriver.confirmDialog();
		// the upload the picker starts; the services the app starts on its own meanwhile are passed over
		ServiceController<UpdateGroupFileService> upload = Robolectric.buildService(UpdateGroupFileService.class,
				AppDriver.startedService(UpdateGroupFileService.class, 1001)).create().startCommand(0, 1);
		AppDriver.until("the upload sent", () -> shadowOf(upload.get()).isStoppedBySelf());
		assertTrue(doc.delete()); // B's phone has no copy

		users.login("13800008042");
		// as the server told B: B's group detail marks its 文件 cell, and the group chat's last row is A's card of the file
		GroupChatDetailActivity bChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		GridView cells = (GridView) detailOf(bChat).getView().findViewById(R.id.action_grid);
		users.until("the mark on B's 文件 cell", () -> IntStream.range(0, cells.getAdapter().getCount()).mapToObj(i -> cells.getAdapter().getView(i, null, cells))
				.anyMatch(v -> AppDriver.visibleTexts(v).contains("文件") && v.findViewById(R.id.no_read_cnt).getVisibility() == View.VISIBLE));
		ListView chat = (ListView) bChat.findViewById(R.id.listView);
		assertTrue(AppDriver.visibleTexts(chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat)).contains(doc.getName()));
		Activity bFiles = users.open(GroupFileActivity.class, new Intent().putExtra("group", Users.localGroup(groupId)));
		ExpandableListView listed = (ExpandableListView) bFiles.findViewById(R.id.expandableList);
		assertEquals(doc.getName(), ((GroupFileModel) listed.getExpandableListAdapter().getChild(0, 0)).getFileName());
		assertEquals("2.0K", ((TextView) listed.getExpandableListAdapter().getChildView(0, 0, false, null, null).findViewById(R.id.size)).getText().toString());
		// B: the file → 更多 → 下载: the bytes arrive in B's files
		listed.expandGroup(0);
		listed.performItemClick(listed.getExpandableListAdapter().getChildView(0, 0, false, null, listed), 1, 0);
		Activity preview = AppDriver.follow(bFiles);
		int shown = ShadowToast.shownToastCount();
		more(preview, R.string.control_down);
		AppDriver.untilToast(shown, "已下载成功");
		assertArrayEquals(data, Files.readAllBytes(doc.toPath()));
		MyFileActivity bMine = AppDriver.launch(MyFileActivity.class);
		AppDriver.until("B's files listing " + doc.getName(), () -> AppDriver.visibleTexts(bMine).contains(doc.getName()));
		// listed once: the preview's own download is kept apart from B's files
		assertEquals(1, AppDriver.visibleTexts(bMine).stream().filter(t -> t.endsWith(doc.getName())).count());
	}

	@Test
	public void groupFilePickedOfflineIsSentWithTheNextPick() throws Exception {
		users.register("13800008044");
		String b = users.register("13800008045"), c = users.register("13800008046");
		users.login("13800008044");
		GroupModel group = Users.localGroup(users.group(b, c).getIntent().getStringExtra("id"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ServiceController<UpdateGroupFileService> upload = null;
		for (String name : new String[] { "离线纪要.pdf", "在线纪要.pdf" }) {
			try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getMustAppPath(), name))) {
				out.write(name.getBytes("UTF-8"));
			}
			Activity files = users.open(GroupFileActivity.class, new Intent().putExtra("group", group));
			shadowOf(files).clickMenuItem(R.id.create_task);
			FileSelectActivity pick = (FileSelectActivity) AppDriver.follow(files);
			AppDriver.selectMyFile(pick, name);
			// the first file is picked with no network; the second once it is back
			shadowOf(cm).setActiveNetworkInfo(upload == null ? null : online);
			AppDriver.click(pick, R.id.btn_send);
			AppDriver.confirmDialog();
			Intent start = AppDriver.startedService(UpdateGroupFileService.class, 1001);
			upload = upload == null ? Robolectric.buildService(UpdateGroupFileService.class, start).create() : upload.withIntent(start);
			upload.startCommand(0, 1);
		}
		ServiceController<UpdateGroupFileService> sent = upload;
		AppDriver.until("both uploads sent", () -> shadowOf(sent.get()).isStoppedBySelf());
		Activity files = users.open(GroupFileActivity.class, new Intent().putExtra("group", group));
		ExpandableListView listed = (ExpandableListView) files.findViewById(R.id.expandableList);
		users.until("both files listed", () -> listed.getExpandableListAdapter().getGroupCount() > 0
				&& listed.getExpandableListAdapter().getChildrenCount(0) == 2);
	}

	static ArrayList<String> friendsShown(MainActivity main) throws Exception {
		ListAdapter adapter = friendList(main).getAdapter();
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((MemberModel) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** The contacts tab's list. */
	private static StickyListHeadersListView friendList(MainActivity main) {
		AppDriver.click(main, R.id.rb_member);
		FriendFragment tab = (FriendFragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 1);
		return (StickyListHeadersListView) tab.getView().findViewById(R.id.sticky_list);
	}

	/** The contacts tab's row of the member id, as the list makes it. */
	private static View friendRow(StickyListHeadersListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((MemberModel) list.getAdapter().getItem(i)).getId())) {
				return list.getAdapter().getView(i, null, list.getWrappedList());
			}
		}
		throw new AssertionError("not listed: " + id);
	}

	@Test
	public void groupsNoticeArticleAndTaskAreFoundByTheirLabelsAndWords() throws Exception {
		users.register("13800008061");
		String b = users.register("13800008062"), c = users.register("13800008063");
		users.login("13800008061");
		Activity chat = users.group(b, c);
		String groupId = chat.getIntent().getStringExtra("id");
		users.until("the group chat's 更多", () -> chat.findViewById(R.id.cb_more) != null && AppDriver.answered());
		// the creator's 通知, 文章 (a group share) and 任务 from the chat's 更多 panel, each with a label
		Activity notice = Robolectric.buildActivity(RecruitArticleActivity.class, AppDriver.sendMore(chat, R.string.chat_send_more_ann)).setup().get();
		long[] tapped = AppDriver.clocks();
		AppDriver.type(notice, R.id.edtTitle, "周会安排");
		AppDriver.type(notice, R.id.etActivityDetail, "周一九点开会");
		label(notice, R.id.reLabels, "例会");
		AppDriver.untilTapsTaken(tapped); // the panel's 通知
		shadowOf(notice).clickMenuItem(R.id.action_done);
		tapped = AppDriver.clocks();
		users.until("the notice sent", notice::isFinishing);
		AppDriver.untilTapsTaken(tapped); // the notice's 完成
		Activity article = Robolectric.buildActivity(NewDocumentActivity.class, AppDriver.sendMore(chat, R.string.chat_send_more_article)).setup().get();
		tapped = AppDriver.clocks();
		AppDriver.type(article, R.id.edtTitle, "周会纪要");
		AppDriver.type(article, R.id.etActivityDetail, "本周进度");
		label(article, R.id.reLabels, "纪要");
		AppDriver.untilTapsTaken(tapped); // the panel's 文章
		shadowOf(article).clickMenuItem(R.id.action_done);
		tapped = AppDriver.clocks();
		users.until("the article sent", article::isFinishing);
		AppDriver.untilTapsTaken(tapped); // the article's 完成
		Activity task = Robolectric.buildActivity(TaskCreateActivity.class, AppDriver.sendMore(chat, R.string.chat_send_more_task)).setup().get();
		AppDriver.type(task, R.id.content, "准备周会材料");
		shadowOf(task).clickMenuItem(R.id.action_done);
		users.until("the task made", task::isFinishing);
		Activity edit = users.open(TaskEditActivity.class,
				new Intent().putExtra("id", users.servers.backend.area(TasksArea.class).idOf("准备周会材料")));
		label(edit, R.id.picker_label, "会务");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		users.until("the task's label saved", edit::isFinishing);

		// group detail → 分享 → the share → 收藏; 我 → 我的收藏 lists it, and its row opens the share with its text
		((AdapterView<?>) detailOf((GroupChatDetailActivity) chat).getView().findViewById(R.id.action_grid)).performItemClick(null, 2, 2);
		Activity sharedList = AppDriver.follow(chat);
		ListView sharedRows = (ListView) sharedList.findViewById(R.id.listView);
		users.until("the share's row in 分享", () -> AppDriver.rowShowing(sharedRows, "周会纪要") != null);
		AppDriver.tap(AppDriver.rowShowing(sharedRows, "周会纪要"));
		Activity shared = AppDriver.await(sharedList, AppDriver.LIMIT);
		tapped = AppDriver.clocks(); // the row's click has run: it opened the share
		users.until("the share's detail", AppDriver::answered);
		AppDriver.untilTapsTaken(tapped); // the share's row
		AppDriver.scrollIntoWindow(shared.findViewById(R.id.layoutCollect));
		AppDriver.tap(shared.findViewById(R.id.layoutCollect));
		AppDriver.untilToast(0, shared.getString(R.string.collect_success));
		tapped = AppDriver.clocks();
		MainActivity main = AppDriver.launch(MainActivity.class);
		AppDriver.tap(main.findViewById(R.id.rb_mine));
		users.until("the 我 tab", () -> main.mViewPager.getCurrentItem() == 4);
		AppDriver.scrollIntoWindow(main.findViewById(R.id.btn_collect));
		AppDriver.tap(main.findViewById(R.id.btn_collect));
		Activity favourites = AppDriver.await(main, AppDriver.LIMIT);
		ListView saved = (ListView) favourites.findViewById(R.id.listView);
		users.until("the share's row in 我的收藏", () -> AppDriver.rowShowing(saved, "周会纪要") != null);
		AppDriver.untilTapsTaken(tapped); // 收藏
		AppDriver.tap(AppDriver.rowShowing(saved, "周会纪要"));
		Activity favourite = AppDriver.await(favourites, AppDriver.LIMIT);
		tapped = AppDriver.clocks();
		users.until("the share's text", () -> AppDriver.visibleTexts(favourite).contains("本周进度"));
		// there its 收藏 shows it saved (the red key, count 1) and cancels it; 我的收藏 opened again no longer lists it
		assertEquals("the share's 收藏 count", "1", ((TextView) favourite.findViewById(R.id.tvCollectCount)).getText().toString());
		assertEquals(R.drawable.collect_red, shadowOf(favourite.findViewById(R.id.ivCollect).getBackground()).getCreatedFromResId());
		AppDriver.untilTapsTaken(tapped); // the share's row in 我的收藏
		AppDriver.scrollIntoWindow(favourite.findViewById(R.id.layoutCollect));
		AppDriver.tap(favourite.findViewById(R.id.layoutCollect));
		AppDriver.untilToast(0, favourite.getString(R.string.cancel_collect_success));
		tapped = AppDriver.clocks();
		favourite.onBackPressed();
		favourites.onBackPressed();
		AppDriver.untilTapsTaken(tapped); // 收藏
		AppDriver.tap(main.findViewById(R.id.btn_collect));
		Activity savedNow = AppDriver.await(main, AppDriver.LIMIT);
		users.until("我的收藏's answer", () -> ((ListView) savedNow.findViewById(R.id.listView)).getEmptyView() != null);
		assertFalse(AppDriver.rows(savedNow).toString(), AppDriver.rows(savedNow).toString().contains("周会纪要"));

		// group detail → 群任务 → 搜索 offers the group's task labels
		((AdapterView<?>) detailOf((GroupChatDetailActivity) chat).getView().findViewById(R.id.action_grid)).performItemClick(null, 1, 1);
		Activity tasks = AppDriver.follow(chat);
		users.until("the group's tasks", AppDriver::answered);
		shadowOf(tasks).clickMenuItem(R.id.action_search);
		Activity taskLabels = AppDriver.follow(tasks);
		assertEquals("[会务]", chips(taskLabels).toString());
		// its chip opens the task search listing the labelled task
		assertTrue(AppDriver.rows(chip(taskLabels, "会务")).get(0).contains("准备周会材料"));
		// the label screens of the group's notices, its shares and everything in it, and the searches their chips open
		Activity labels = users.open(GroupLabelSelectActivity.class, new Intent().putExtra("groupId", groupId).putExtra("come_from", "group_notice"));
		assertEquals("[例会]", chips(labels).toString());
		assertTrue(AppDriver.rows(chip(labels, "例会")).get(0).startsWith("周会安排 | 13800008061 "));
		labels = users.open(GroupLabelSelectActivity.class, new Intent().putExtra("groupId", groupId).putExtra("come_from", "group_share"));
		assertEquals("[纪要]", chips(labels).toString());
		assertTrue(AppDriver.rows(chip(labels, "纪要")).get(0).startsWith("周会纪要 | 本周进度 |"));
		labels = users.open(GroupLabelSelectActivity.class, new Intent().putExtra("groupId", groupId));
		assertEquals("[例会, 纪要, 会务]", chips(labels).toString());
		assertTrue(AppDriver.rows(chip(labels, "会务"), R.id.sticky_list).get(0).startsWith("准备周会材料 | 13800008061 "));
		// the group's search by a word finds all three
		Activity search = users.open(GroupSearchActivity.class,
				new Intent().putExtra("groupId", groupId).putExtra("action", "group").putExtra("keyword", "周会"));
		List<String> found = AppDriver.rows(search, R.id.sticky_list);
		for (String title : new String[] { "周会安排 |", "准备周会材料 |", "周会纪要 |" }) {
			assertTrue(found.toString(), found.stream().anyMatch(r -> r.startsWith(title)));
		}
		// searched again, the rows drawn anew: each kind's last row shows its 更多 once
		StickyListHeadersListView searched = (StickyListHeadersListView) search.findViewById(R.id.sticky_list);
		Object first = searched.getAdapter().getItem(0);
		((TextView) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		users.until("the second answer drawn", () -> searched.getAdapter().getItem(0) != first && !searched.getWrappedList().isLayoutRequested());
		for (int i = 0; i < searched.getWrappedList().getChildCount(); i++) {
			List<String> texts = AppDriver.visibleTexts(searched.getWrappedList().getChildAt(i));
			assertTrue(texts.toString(), Collections.frequency(texts, "更多") <= 1);
		}

		users.login("13800008062");
		// the notice's card in B's group chat opens it with its text
		GroupChatDetailActivity bChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		ListView said = (ListView) bChat.findViewById(R.id.listView);
		users.until("the notice's card", () -> AppDriver.rowShowing(said, "周会安排") != null);
		View card = AppDriver.rowShowing(said, "周会安排").findViewById(R.id.from_msg_root);
		AppDriver.scrollIntoWindow(card);
		AppDriver.tap(card);
		noticeText(AppDriver.await(bChat, AppDriver.LIMIT));
		// B, a member, finds the notice and the article among its groups'
		Activity notices = users.open(AnnouncementSearchActivity.class, new Intent().putExtra("type", 11).putExtra("keyword", "周会"));
		assertTrue(AppDriver.rows(notices).get(0).startsWith("周会安排 | 13800008061 "));
		// a touch on it opens the notice; a touch on the notice's label lists it, and a touch there opens it too
		Activity opened = openNotice(notices);
		TextView label = (TextView) opened.findViewById(R.id.flLabels).findViewById(R.id.tvTitle);
		AppDriver.scrollIntoWindow(label);
		AppDriver.tap(label);
		Activity fromLabel = openNotice(AppDriver.await(opened, AppDriver.LIMIT));
		assertTrue("the screen the touch opened: " + fromLabel, fromLabel instanceof SquareDetailNoticeActivity);
		Activity shares = users.open(ShareSearchActivity.class, new Intent().putExtra("type", 12).putExtra("keyword", "周会"));
		assertTrue(AppDriver.rows(shares).get(0).startsWith("周会纪要 | 本周进度 |"));

		// B's 群资料 → 动态 lists the task, the share and the notice, newest first; the notice's row opens its detail, the task's the task
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		AppDriver.swipePage((ViewPager) groupChat.findViewById(R.id.viewpager));
		View news = detailOf(groupChat).getView().findViewById(R.id.btn_news);
		AppDriver.scrollIntoWindow(news);
		AppDriver.tap(news);
		Activity dynamics = AppDriver.await(groupChat, AppDriver.LIMIT);
		ListView cards = (ListView) dynamics.findViewById(R.id.listView);
		users.until("the group's 动态", () -> AppDriver.rows(dynamics).size() == 3 && AppDriver.rowShowing(cards, "周会安排") != null);
		assertEquals("[准备周会材料, 周会纪要, 周会安排]", AppDriver.rows(dynamics).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList()).toString());
		AppDriver.tap(AppDriver.rowShowing(cards, "周会安排"));
		Activity shown = AppDriver.await(dynamics, AppDriver.LIMIT);
		assertTrue("the screen the notice's row opened: " + shown, shown instanceof SquareDetailNoticeActivity);
		noticeText(shown);
		shown.onBackPressed();
		users.until("back from the notice", shown::isFinishing);
		AppDriver.tap(AppDriver.rowShowing(cards, "准备周会材料"));
		Activity taskShown = AppDriver.await(dynamics, AppDriver.LIMIT);
		assertTrue("the screen the task's row opened: " + taskShown, taskShown instanceof TaskDetailActivity);
		users.until("the task's text", () -> AppDriver.visibleTexts(taskShown).contains("准备周会材料"));
	}

	/** Waits until the notice's screen draws its text; returns it. */
	private Activity noticeText(Activity notice) throws Exception {
		TextView text = (TextView) notice.findViewById(R.id.tvBriefContent);
		users.until("the notice's text drawn", () -> AppDriver.drawn(text) && "周一九点开会".equals(text.getText().toString()));
		return notice;
	}

	/** Touches the row of the notice 周会安排 in a list's screen; the notice's screen it opens, once it shows its title and draws its text. */
	private Activity openNotice(Activity list) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		users.until("the notice's row drawn", () -> AppDriver.rowShowing(rows, "周会安排") != null && AppDriver.drawn(AppDriver.rowShowing(rows, "周会安排")));
		AppDriver.tap(AppDriver.rowShowing(rows, "周会安排"));
		long[] tapped = AppDriver.clocks();
		Activity notice = noticeText(AppDriver.await(list, AppDriver.LIMIT));
		assertEquals(notice.getString(R.string.square_notice), ((AppCompatActivity) notice).getSupportActionBar().getTitle().toString());
		AppDriver.untilTapsTaken(tapped);
		return notice;
	}

	/** The texts of a label screen's chips, once it has loaded them. */
	private List<String> chips(Activity labels) throws Exception {
		users.until("the label chips", () -> ((ViewGroup) labels.findViewById(R.id.group_search_AllLabels)).getChildCount() > 0 && AppDriver.answered());
		return AppDriver.visibleTexts(labels.findViewById(R.id.group_search_AllLabels));
	}

	/** Gives the editor's post or task a new label through its label screen, opened from the row labelRow. */
	private void label(Activity editor, int labelRow, String name) throws Exception {
		AppDriver.click(editor, labelRow);
		Intent started = shadowOf(editor).getNextStartedActivity();
		Activity labels = Robolectric.buildActivity(LabelActivity.class, started).setup().get();
		users.until("my labels' answer", AppDriver::answered);
		AppDriver.type(labels, R.id.etLabel, name);
		AppDriver.click(labels, R.id.btnAdd);
		shadowOf(labels).clickMenuItem(R.id.action_done);
		shadowOf(editor).receiveResult(started, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
	}

	/** Taps the label screen's chip with this text; returns the search screen it opens, loaded. */
	private Activity chip(Activity labels, String text) throws Exception {
		ViewGroup chips = (ViewGroup) labels.findViewById(R.id.group_search_AllLabels);
		for (int i = 0; i < chips.getChildCount(); i++) {
			TextView chip = (TextView) chips.getChildAt(i).findViewById(R.id.tvTitle);
			if (text.equals(chip.getText().toString())) {
				chip.performClick();
			}
		}
		Activity found = AppDriver.follow(labels);
		int list = found.findViewById(R.id.sticky_list) != null ? R.id.sticky_list : R.id.listView;
		users.until("the search's rows", () -> !AppDriver.rows(found, list).isEmpty());
		return found;
	}

	/** The group detail page of the group chat screen (its second page). */
	static GroupDetailFragment3 detailOf(GroupChatDetailActivity groupChat) throws Exception {
		ViewPager pager = (ViewPager) groupChat.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		AppDriver.idle(1000);
		return (GroupDetailFragment3) pager.getAdapter().instantiateItem(pager, 1);
	}

	/** The ids of the members the group's member list shows, the group as the signed-in user's app keeps it. */
	private ArrayList<String> membersShown(String groupId) throws Exception {
		GroupDetailMemberListActivity members = users.open(GroupDetailMemberListActivity.class, new Intent().putExtra("model", Users.localGroup(groupId)));
		ListAdapter adapter = ((StickyListHeadersListView) members.findViewById(R.id.sticky_list)).getAdapter();
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((MemberModel) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** Opens the file preview's 更多 panel and taps the item labelled label. */
	static void more(Activity preview, int label) {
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

	/** The device's place: Android's location service reports it and its geocoder names the street. */
	@Implements(Geocoder.class)
	public static class Place {
		private static Address here;

		static void at(Context context, double lat, double lon, String street) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
			here = new Address(Locale.CHINA);
			here.setAddressLine(0, street);
			here.setPostalCode("200001");
			here.setLatitude(lat);
			here.setLongitude(lon);
		}

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return here == null ? new ArrayList<Address>() : new ArrayList<>(Arrays.asList(here));
		}
	}

	private static int position(StickyListHeadersListView list, String phone) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (phone.equals(((ContactModel) list.getAdapter().getItem(i)).getPhone())) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + phone);
	}

	private static ContactModel contact(StickyListHeadersListView list, String phone) {
		return (ContactModel) list.getAdapter().getItem(position(list, phone));
	}

	/** The phone's own contacts (device data): name, number and sort key of each. */
	public static class PhoneContacts extends ContentProvider {
		static Object[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				for (Object[] row : rows) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void groupSavedToContactsFromGroupDetailIsListedOnTheContactsTab() throws Exception {
		users.register("13800008061");
		String b = users.register("13800008062"), c = users.register("13800008063");
		users.login("13800008061");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		// a new group is kept in contacts: A takes it out of its own, B's stays; signed in again, A puts it back
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detailOf(groupChat).getView().findViewById(R.id.btn_save).performClick();
		AppDriver.idle(1500);
		assertFalse(groupsListed(users.login("13800008061")).contains(groupId));
		assertTrue(groupsListed(users.login("13800008062")).contains(groupId));
		users.login("13800008061");
		groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detailOf(groupChat).getView().findViewById(R.id.btn_save).performClick();
		AppDriver.idle(1500);
		assertTrue(groupsListed(users.login("13800008061")).contains(groupId));
	}

	/** The ids of the groups the contacts tab's group row lists. */
	private static ArrayList<String> groupsListed(MainActivity main) throws Exception {
		AppDriver.click(main, R.id.rb_member);
		FriendFragment tab = (FriendFragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 1);
		((StickyListHeadersListView) tab.getView().findViewById(R.id.sticky_list)).getWrappedList().performItemClick(null, 0, 0);
		Activity groups = AppDriver.follow(main);
		AppDriver.idle(1500);
		ListAdapter adapter = ((ListView) groups.findViewById(R.id.listView)).getAdapter();
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((GroupModel) adapter.getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void friendPickedFromTheGroupDetailsPlusTileJoinsTheGroup() throws Exception {
		users.register("13800008071");
		String b = users.register("13800008072"), c = users.register("13800008073");
		users.login("13800008071");
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		users.askFriend(b);
		users.askFriend(c);
		users.acceptFriend("13800008072");
		users.acceptFriend("13800008073");
		GroupChatDetailActivity cChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		detailOf(cChat).getView().findViewById(R.id.btn_quit).performClick();
		AppDriver.confirmDialog();
		AppDriver.idle(1500);

		// A, signed in again (the message tab loads the contacts): the + tile's picker lists the friend who is not in the group
		users.login("13800008071");
		GroupChatDetailActivity groupChat = users.open(GroupChatDetailActivity.class, new Intent().putExtra("id", groupId));
		GroupDetailFragment3 detail = detailOf(groupChat);
		GridView tiles = (GridView) detail.getView().findViewById(R.id.grid);
		int plus = tiles.getAdapter().getCount() - 1;
		tiles.performItemClick(tiles.getAdapter().getView(plus, null, tiles), plus, plus);
		Activity pick = AppDriver.follow(groupChat);
		StickyListHeadersListView friends = (StickyListHeadersListView) pick.findViewById(R.id.sticky_list);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals(c, ((MemberModel) friends.getAdapter().getItem(0)).getId());
		friends.getWrappedList().performItemClick(null, 0, 0);
		pick.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		AppDriver.idle(1500);
		assertEquals(groupChat.getString(R.string.all) + 3 + groupChat.getString(R.string.person),
				((TextView) detail.getView().findViewById(R.id.member_count)).getText().toString());
		// the group chat has the join's line
		users.until("the join's line", () -> AppDriver.rows(groupChat).toString().contains("13800008071邀请13800008073加入了群聊"));
		// A takes C out from the group's member list (移出); C, signed in again, no longer has the group in the 群组 list
		detail.getView().findViewById(R.id.member_root).performClick();
		long[] tapped = AppDriver.clocks();
		Activity members = AppDriver.follow(groupChat);
		StickyListHeadersListView memberList = (StickyListHeadersListView) members.findViewById(R.id.sticky_list);
		shadowOf(members).clickMenuItem(R.id.action_remove);
		int cAt = IntStream.range(0, memberList.getAdapter().getCount())
				.filter(i -> c.equals(((MemberModel) memberList.getAdapter().getItem(i)).getId())).findFirst().getAsInt();
		AppDriver.untilTapsTaken(tapped);
		memberList.getAdapter().getView(cAt, null, memberList.getWrappedList()).findViewById(R.id.action_root).performClick();
		AppDriver.confirmDialog();
		users.until("C taken out", AppDriver::answered);
		assertFalse(groupsListed(users.login("13800008073")).contains(groupId));
	}
}
