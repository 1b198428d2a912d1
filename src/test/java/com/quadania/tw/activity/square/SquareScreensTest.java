package com.quadania.tw.activity.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineDetailActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.bravo.BravoAwardActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.activity.chat.GroupSearchActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.PickImageGridActivity;
import com.quadania.tw.activity.company.ComCreateActivity;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.activity.task.AlarmCenterActivity;
import com.quadania.tw.activity.task.AlarmPopActivity;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.model.BravoRankModel;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.service.TaskAlarmService;
import com.quadania.tw.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.SquareArea;

/**
 * Company square: a post with a picture in the find list and its detail, comments, its file opened by a member, its
 * picture in the poster's 相册, a survey vote with its deadline
 * picked on the wheel and its shares, an activity's sign-up up to its limit (with the find tab's 工作圈 mark of the new post
 * and count of its praise),
 * kudos (bravo) with its list and rank, bravo from the find tab, and find menus closed per user.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareScreensTest {
	private static final String PASSWORD = "secret123";
	/** The stand-ins; the app's IM service runs in the steps of users (a user's login, until). */
	@Rule
	public final Users users = new Users(true, 1000);
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = users.servers;
	}

	@Test
	public void postedArticleShowsInTheFindTabsListAndItsDetailTakesComments() throws Exception {
		String member = users.register("13800010002");
		Activity main = users.signUp("13800010001");
		// written from the find tab's 工作圈 (企业新闻 offers no add menu)
		Activity doc = write(main, "工作圈");
		AppDriver.type(doc, R.id.edtTitle, "季度发布会");
		AppDriver.type(doc, R.id.etActivityDetail, "下周一发布新版本");
		// a picture picked from the album through the attach popup goes with the post
		File picture = new File(doc.getCacheDir(), "stage.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppDriver.click(doc, R.id.attach_root);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewPager pages = (ViewPager) popup.findViewById(R.id.add_pager);
		AdapterView<?> firstPage = (AdapterView<?>) pages.getAdapter().instantiateItem(pages, 0);
		firstPage.performItemClick(null, 0, 0);
		Intent toPick = shadowOf(doc).getNextStartedActivity();
		assertEquals(PickImageGridActivity.class.getName(), toPick.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>(Collections.singletonList(picture.getPath()));
		shadowOf(doc).receiveResult(toPick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectList", picked));
		// and a file of 我的文件, by touch: the popup's 文件 (third of its first page, the grid tagged 0), its row in the
		// picker, 发送
		Files.write(new File(FileUtils.getMustAppPath(), "议程.txt").toPath(), "发布会议程".getBytes("UTF-8"));
		AppDriver.click(doc, R.id.attach_root);
		ViewGroup pager = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_pager);
		View[] fileCell = new View[1];
		AppDriver.until("the popup's 文件 drawn", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup grid = (ViewGroup) pager.getChildAt(i).findViewById(R.id.add_grid);
				if (Integer.valueOf(0).equals(grid.getTag()) && grid.getChildCount() > 2 && AppDriver.drawn(grid.getChildAt(2))) {
					fileCell[0] = grid.getChildAt(2);
				}
			}
			return fileCell[0] != null;
		});
		AppDriver.tap(fileCell[0]);
		FileSelectActivity files = (FileSelectActivity) AppDriver.await(doc, AppDriver.LIMIT);
		AppDriver.pickMyFile(doc, files.getIntent(), files, "议程.txt");
		shadowOf(doc).clickMenuItem(R.id.action_done);
		assertTrue(ShadowToast.getTextOfLatestToast(), until(doc::isFinishing));

		Activity list = tapFindMenu(main, "工作圈");
		SquareDetailModle posted = post(list, "季度发布会");
		assertFalse(posted.getEdgeGraphUrl().isEmpty());
		// the poster's profile, opened by a touch on their own avatar in a chat, draws the picture in its 相册 row
		Activity chat = users.open(ChatPrivateActivity.class, new Intent().putExtra("id", member));
		AppDriver.type(chat, R.id.edit, "发布会见");
		AppDriver.click(chat, R.id.send);
		ListView said = (ListView) chat.findViewById(R.id.listView);
		AppDriver.until("the chat's row", () -> AppDriver.rowShowing(said, "发布会见") != null
				&& AppDriver.drawn(AppDriver.rowShowing(said, "发布会见").findViewById(R.id.iv_send_avatar)));
		AppDriver.tap(AppDriver.rowShowing(said, "发布会见").findViewById(R.id.iv_send_avatar));
		AdapterView<?> album = profileGrid(AppDriver.await(chat, AppDriver.LIMIT), "相册");
		assertEquals(1, album.getAdapter().getCount());
		assertTrue(album.getItemAtPosition(0) + "", posted.getEdgeGraphUrl().startsWith(album.getItemAtPosition(0) + "@"));
		AppDriver.scrollIntoWindow(album);
		AppDriver.until("the 相册 cell drawn", () -> album.getChildCount() == 1 && album.getChildAt(0).getHeight() > 0 && AppDriver.drawn(album.getChildAt(0)));
		Activity detail = tap(list, posted);
		assertTrue(detail instanceof SquareDetailArticleActivity);
		assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("季度发布会"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ivSiglePhoto2).getVisibility());
		assertEquals("the cover of a post without one", View.GONE, detail.findViewById(R.id.ivPhoto).getVisibility());
		// the attached file's row, by its name
		ListView attached = (ListView) detail.findViewById(R.id.commonAddListview);
		AppDriver.until("the file's row on the detail", () -> AppDriver.rowShowing(attached, "议程.txt") != null);
		AppDriver.scrollIntoWindow(AppDriver.rowShowing(attached, "议程.txt").findViewById(R.id.tvContent));

		shadowOf(detail).clearNextStartedActivities();
		AppDriver.click(detail, R.id.layoutComment);
		Intent toComment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), toComment.getComponent().getClassName());
		Activity comment = Robolectric.buildActivity(CommentCreateActivity.class, toComment).setup().get();
		shadowOf(comment).clickMenuItem(R.id.action_done);
		assertEquals(comment.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		AppDriver.type(comment, R.id.content, "期待新版本");
		shadowOf(comment).clickMenuItem(R.id.action_done);
		assertTrue(until(comment::isFinishing));
		shadowOf(detail).receiveResult(toComment, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals("[期待新版本]", comments(detail).toString());
		// its author saves it by the detail's 收藏; the member sees it counted below
		touchCollect(detail, R.string.collect_success);

		list = tapFindMenu(main, "工作圈");
		assertEquals("[期待新版本]", comments(tap(list, post(list, "季度发布会"))).toString());

		// the search of everything finds it among the square's and among 工作圈's posts, and 工作圈's 更多 lists it
		Activity all = open(GroupSearchActivity.class, new Intent().putExtra("action", "all").putExtra("keyword", "发布会"));
		List<String> found = AppDriver.rows(all, R.id.sticky_list);
		assertEquals(found.toString(), 2, found.stream().filter(r -> r.startsWith("季度发布会 | 下周一发布新版本 |")).count());
		Activity more = open(ShareSearchActivity.class, new Intent().putExtra("type", 19).putExtra("keyword", "发布会"));
		assertTrue(AppDriver.rows(more).toString(), AppDriver.rows(more).get(0).startsWith("季度发布会 | 下周一发布新版本 |"));

		// another member turns the order of the post's comments (they load again) and touches its file's row: 文件预览 opens
		list = tapFindMenu(users.login("13800010002"), "工作圈");
		Activity seen = tap(list, post(list, "季度发布会"));
		RecyclerView.Adapter<?> shown = ((RecyclerView) seen.findViewById(R.id.listComment)).getAdapter();
		int rows = shown.getItemCount();
		AppDriver.scrollIntoWindow(seen.findViewById(R.id.layoutNewOld));
		AppDriver.tap(seen.findViewById(R.id.layoutNewOld));
		AppDriver.until("the comments loaded again", () -> seen.getString(R.string.ole_to_new).equals(text(seen, R.id.tvNewOld))
				&& shown.getItemCount() == rows);
		ListView seenFiles = (ListView) seen.findViewById(R.id.commonAddListview);
		AppDriver.until("the file's row on the member's detail", () -> AppDriver.rowShowing(seenFiles, "议程.txt") != null);
		AppDriver.scrollIntoWindow(AppDriver.rowShowing(seenFiles, "议程.txt").findViewById(R.id.tvContent));
		shadowOf(seen).clearNextStartedActivities();
		AppDriver.tap(AppDriver.rowShowing(seenFiles, "议程.txt"));
		Activity preview = AppDriver.await(seen, AppDriver.LIMIT);
		assertTrue("the screen the touch opened: " + preview, preview instanceof CollectFilePreviewActivity);
		assertEquals(preview.getString(R.string.file_preview), ((CollectFilePreviewActivity) preview).getSupportActionBar().getTitle().toString());
		// the member's 收藏 shows the author's favourite counted and its own not kept, then both counted; the author's
		// detail opened again shows both and its own kept, and its 收藏 then cancels it, leaving the member's
		assertEquals("grey 1", collect(seen));
		touchCollect(seen, R.string.collect_success);
		assertEquals("red 2", collect(seen));
		list = tapFindMenu(users.login("13800010001"), "工作圈");
		Activity again = tap(list, post(list, "季度发布会"));
		assertEquals("red 2", collect(again));
		touchCollect(again, R.string.cancel_collect_success);
		assertEquals("grey 1", collect(tap(list, post(list, "季度发布会"))));
	}

	@Test
	public void aVoteIsCastOnceAndCounted() throws Exception {
		register("13800010012");
		register("13800010011");
		Activity create = open(VoteCreateActivity.class, new Intent().putExtra("menuId", "individual"));
		AppDriver.type(create, R.id.edtTitle, "团建去哪");
		AppDriver.type(create, R.id.etOptionOne, "爬山");
		AppDriver.type(create, R.id.etOptionTwo, "露营");
		// the deadline row is drawn in the form; a touch on it opens the wheel on the shown deadline (two days on,
		// 18:00); a day later is picked
		View deadLine = create.findViewById(R.id.llDeadLine);
		assertTrue(AppDriver.drawn(deadLine));
		Dialog before = ShadowDialog.getLatestDialog();
		AppDriver.tap(deadLine);
		AppDriver.until("the date picker", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		pickOnWheel(1, -1);
		String deadline = ((TextView) create.findViewById(R.id.tvDate)).getText().toString();
		assertEquals(daysOn(3, 18), deadline);
		// a touch on the visible-range row, scrolled into the window, opens 可见范围 with its choice rows drawn
		View range = create.findViewById(R.id.relVisibleCircle);
		AppDriver.scrollIntoWindow(range);
		shadowOf(create).clearNextStartedActivities();
		AppDriver.tap(range);
		Activity circle = AppDriver.await(create, AppDriver.LIMIT);
		assertTrue(String.valueOf(circle), circle instanceof SquareVisibleCircleActivity);
		assertEquals(circle.getString(R.string.visible_range), ((SquareVisibleCircleActivity) circle).getSupportActionBar().getTitle().toString());
		List<View> choices = new ArrayList<>();
		for (int id : new int[] { R.id.llAllFirends, R.id.llFirends, R.id.llColleagues, R.id.llCompany, R.id.llOrganization, R.id.llGroup }) {
			View row = circle.findViewById(id);
			if (row.getVisibility() == View.VISIBLE) {
				choices.add(row);
			}
		}
		assertFalse(choices.isEmpty());
		AppDriver.until("the choice rows drawn", () -> choices.stream().allMatch(AppDriver::drawn));
		shadowOf(create).clickMenuItem(R.id.action_done);
		assertTrue(until(create::isFinishing));
		String squareId = shadowOf(create).getResultIntent().getStringExtra("squareId");
		assertNotNull(squareId);

		login("13800010012");
		Intent toVote = new Intent().putExtra("squareId", squareId).putExtra("category", "INDIVIDUAL")
				.putExtra("type", "SURVEY").putExtra("companyId", "");
		Activity vote = open(VoteDisplayDetailActivity.class, toVote);
		String shown = ((TextView) vote.findViewById(R.id.tvDeadLineDate)).getText().toString();
		assertTrue(deadline + " / " + shown, !shown.isEmpty() && deadline.endsWith(shown));
		assertEquals(voters(vote, 0), text(vote, R.id.tvPersonCount));
		View option = vote.findViewById(1);
		assertNotNull(option);
		option.performClick();
		AppDriver.click(vote, R.id.btnIVote);
		String counted = String.format(vote.getString(R.string.vote_total_choice), 1);
		assertTrue(until(() -> counted.equals(text(vote, R.id.vote_number))));
		assertFalse(vote.findViewById(R.id.btnIVote).isClickable());
		assertEquals(voters(vote, 1), text(vote, R.id.tvPersonCount));
		// the one vote is all of the chosen option's share
		String share = vote.getString(R.string.vote_single_percent_and_option);
		assertTrue(AppDriver.visibleTexts(vote).toString(), AppDriver.visibleTexts(vote).containsAll(
				Arrays.asList(String.format(share, "100.0%", 1), String.format(share, "0.0%", 0))));
		// 收藏 saves the vote: the voter's next opening shows it saved (count 1), and its 收藏 there cancels it
		touchCollect(vote, R.string.collect_success);
		Activity again = open(VoteDisplayDetailActivity.class, toVote);
		assertEquals("red 1", collect(again));
		touchCollect(again, R.string.cancel_collect_success);
		// the creator votes too: the detail counts the earlier voter, then both
		login("13800010011");
		Activity second = open(VoteDisplayDetailActivity.class, toVote);
		assertEquals(voters(second, 1), text(second, R.id.tvPersonCount));
		second.findViewById(1).performClick();
		AppDriver.click(second, R.id.btnIVote);
		assertTrue(until(() -> voters(second, 2).equals(text(second, R.id.tvPersonCount))));
	}

	@Test
	public void aVoteLeftUnsentComesBackAsItsDraftWithItsMultipleChoice() throws Exception {
		register("13800010071");
		Intent toCreate = new Intent().putExtra("menuId", "individual")
				.setClassName("com.quadania.tw", VoteCreateActivity.class.getName());
		ActivityController<VoteCreateActivity> left = Robolectric.buildActivity(VoteCreateActivity.class, toCreate).setup();
		AppDriver.type(left.get(), R.id.edtTitle, "午饭吃什么");
		AppDriver.type(left.get(), R.id.etOptionOne, "面");
		AppDriver.type(left.get(), R.id.etOptionTwo, "饭");
		View many = left.get().findViewById(R.id.llIsMoreChoice);
		AppDriver.scrollIntoWindow(many);
		AppDriver.tap(many);
		AppDriver.until("the multiple choice switch on", ((CompoundButton) left.get().findViewById(R.id.rbIsMoreChoice))::isChecked);
		shadowOf(left.get()).clickMenuItem(android.R.id.home);
		left.pause().stop().destroy();
		// opened again, the draft shows the switch on, and the vote it sends is a multiple choice one
		Activity create = open(VoteCreateActivity.class, toCreate);
		assertEquals("午饭吃什么", text(create, R.id.edtTitle));
		assertTrue(((CompoundButton) create.findViewById(R.id.rbIsMoreChoice)).isChecked());
		shadowOf(create).clickMenuItem(R.id.action_done);
		assertTrue(until(create::isFinishing));
		Activity vote = open(VoteDisplayDetailActivity.class, new Intent().putExtra("category", "INDIVIDUAL").putExtra("type", "SURVEY")
				.putExtra("companyId", "").putExtra("squareId", shadowOf(create).getResultIntent().getStringExtra("squareId")));
		assertEquals(vote.getString(R.string.vote_multiple_choice), text(vote, R.id.vote_type));
	}

	@Test
	public void anActivityTakesSignUpsUpToItsLimitAndFreesAPlaceWhenOneIsTakenBack() throws Exception {
		register("13800010062");
		register("13800010061");
		Activity main = login("13800010061");
		Activity doc = write(main, "工作圈");
		AppDriver.type(doc, R.id.edtTitle, "周末羽毛球");
		AppDriver.click(doc, R.id.activity_root);
		AppDriver.type(doc, R.id.etAttendPerson, "1");
		// sign-up opens today at 00:00 (a day before the shown start, tomorrow 09:00) and ends a day after the shown end
		pick(doc.findViewById(R.id.llSignStartTime), -1, 0);
		pick(doc.findViewById(R.id.llSignEndTime), 1, -1);
		assertEquals(daysOn(0, 0), ((TextView) doc.findViewById(R.id.tvSignStartTime)).getText().toString());
		shadowOf(doc).clickMenuItem(R.id.action_done);
		assertTrue(ShadowToast.getTextOfLatestToast(), until(doc::isFinishing));

		Activity list = tapFindMenu(main, "工作圈");
		Activity detail = tap(list, post(list, "周末羽毛球"));
		assertTrue(detail instanceof SquareDetailActivity);
		String attended = detail.getString(R.string.attend_success), left = detail.getString(R.string.exit_success);
		String ends = detail.getString(R.string.activity_end_time);
		String shownEnd = text(detail, R.id.tvStartDate);
		assertTrue(shownEnd, shownEnd.startsWith(ends) && daysOn(3, 18).endsWith(shownEnd.substring(ends.length())));
		assertEquals(signedUp(detail, 0), text(detail, R.id.tvPersonCount));
		assertEquals("我要报名", text(detail, R.id.btnIJoin));
		AppDriver.click(detail, R.id.btnIJoin);
		assertTrue(until(() -> attended.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(signedUp(detail, 1), text(detail, R.id.tvPersonCount));
		// taken back, the place is free; signed up again, the activity is full
		AppDriver.idle(1000); // the app takes no second tap within 800 ms
		AppDriver.click(detail, R.id.btnIExit);
		assertEquals("确定退出该活动？", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		AppDriver.confirmDialog();
		assertTrue(until(() -> left.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(signedUp(detail, 0), text(detail, R.id.tvPersonCount));
		AppDriver.idle(1000);
		AppDriver.click(detail, R.id.btnIJoin);
		assertTrue(until(() -> attended.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(signedUp(detail, 1), text(detail, R.id.tvPersonCount));
		// saved, it opens again from the list saved, and its 收藏 key then cancels it
		touchCollect(detail, R.string.collect_success);
		detail.onBackPressed();
		Activity again = tap(list, post(list, "周末羽毛球"));
		assertEquals("red 1", collect(again));
		touchCollect(again, R.string.cancel_collect_success);

		// the other user's find tab marks 工作圈 with the new post (the IM notice at the sign-in); the writer's counts the praise
		Activity other = users.login("13800010062");
		ListView menus = findMenus(other);
		users.until("the 工作圈 mark", () -> shown(menus, "工作圈", R.id.sys_red).equals("VISIBLE "));
		list = tapFindMenu(other, "工作圈");
		Activity seen = tap(list, post(list, "周末羽毛球"));
		String full = seen.getString(R.string.attend_full);
		assertEquals(signedUp(seen, 1), text(seen, R.id.tvPersonCount));
		assertEquals(full, text(seen, R.id.btnIJoin));
		AppDriver.click(seen, R.id.btnIJoin);
		assertTrue(until(() -> full.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(signedUp(seen, 1), text(seen, R.id.tvPersonCount));
		AppDriver.idle(1000); // the praise takes no tap within 200 ms of the last
		AppDriver.click(seen, R.id.layoutPraise);
		assertTrue(until(() -> "1".equals(text(seen, R.id.tvPraiseCount))));
		ListView writers = findMenus(users.login("13800010061"));
		users.until("the 工作圈 count", () -> shown(writers, "工作圈", R.id.red).equals("VISIBLE 1"));
	}

	/** A view of a menu's row on the find tab: its visibility and, for a text, the text. */
	private static String shown(ListView menus, String name, int id) {
		View v = menus.getAdapter().getView(indexOf(menus, name), null, menus).findViewById(id);
		return (v.getVisibility() == View.VISIBLE ? "VISIBLE " : "GONE ") + (v instanceof TextView ? ((TextView) v).getText() : "");
	}

	@Test
	public void anActivitySentFromADraftLeavesNoDraftBehind() throws Exception {
		Activity main = users.signUp("13800010081");
		Activity left = write(main, "工作圈");
		AppDriver.type(left, R.id.edtTitle, "读书分享会");
		shadowOf(left).clickMenuItem(android.R.id.home);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
		// the draft comes back, is sent as an activity, and the next writing screen starts empty
		Activity doc = write(main, "工作圈");
		assertEquals("读书分享会", text(doc, R.id.edtTitle));
		AppDriver.click(doc, R.id.activity_root);
		shadowOf(doc).clickMenuItem(R.id.action_done);
		assertTrue(ShadowToast.getTextOfLatestToast(), until(doc::isFinishing));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(doc);
		assertEquals("", text(write(main, "工作圈"), R.id.edtTitle));
	}

	@Test
	public void autoRefreshShowsACommentWrittenMeanwhile() throws Exception {
		Activity main = users.signUp("13800010091");
		Activity doc = write(main, "工作圈");
		AppDriver.type(doc, R.id.edtTitle, "午间散步");
		AppDriver.click(doc, R.id.activity_root);
		shadowOf(doc).clickMenuItem(R.id.action_done);
		assertTrue(ShadowToast.getTextOfLatestToast(), until(doc::isFinishing));
		Activity list = tapFindMenu(main, "工作圈");
		SquareDetailModle walk = post(list, "午间散步");
		autoRefreshShows(tap(list, walk), walk.getId(), "我也去");
		// and a vote's detail
		Activity create = open(VoteCreateActivity.class, new Intent().putExtra("menuId", "individual"));
		AppDriver.type(create, R.id.edtTitle, "晚饭吃什么");
		AppDriver.type(create, R.id.etOptionOne, "面");
		AppDriver.type(create, R.id.etOptionTwo, "饭");
		shadowOf(create).clickMenuItem(R.id.action_done);
		assertTrue(until(create::isFinishing));
		String vote = shadowOf(create).getResultIntent().getStringExtra("squareId");
		autoRefreshShows(open(VoteDisplayDetailActivity.class, new Intent().putExtra("squareId", vote).putExtra("category", "INDIVIDUAL")
				.putExtra("type", "SURVEY").putExtra("companyId", "")), vote, "选面");
	}

	/** Turns a detail's 自动刷新 on, comments on its post from the comment screen: the detail shows it; leaves it. */
	private static void autoRefreshShows(Activity detail, String squareId, String text) throws Exception {
		View auto = detail.findViewById(R.id.layoutAutoReflush);
		AppDriver.scrollIntoWindow(auto);
		AppDriver.tap(auto);
		Activity comment = open(CommentCreateActivity.class, new Intent().putExtra("squareId", squareId).putExtra("commentTag", "find"));
		AppDriver.type(comment, R.id.content, text);
		shadowOf(comment).clickMenuItem(R.id.action_done);
		assertTrue(until(comment::isFinishing));
		assertTrue(until(() -> comments(detail).contains(text)));
		detail.onBackPressed();
	}

	@Test
	public void anActivitysReminderBeforeItsSignUpOpensIsKeptListedAndFired() throws Exception {
		register("13800010071");
		Activity main = login("13800010071");
		Activity doc = write(main, "工作圈");
		AppDriver.type(doc, R.id.edtTitle, "读书会");
		AppDriver.click(doc, R.id.activity_root);
		// sign-up opens tomorrow at 08:00
		pick(doc.findViewById(R.id.llSignStartTime), 0, 8);
		pick(doc.findViewById(R.id.llSignEndTime), 1, -1);
		shadowOf(doc).clickMenuItem(R.id.action_done);
		assertTrue(ShadowToast.getTextOfLatestToast(), until(doc::isFinishing));

		Activity list = tapFindMenu(main, "工作圈");
		Activity detail = tap(list, post(list, "读书会"));
		String remind = detail.getString(R.string.activity_remind_time) + daysOn(1, 7).replace(":00", ":55");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		AppDriver.click(detail, R.id.alarm_root);
		String set = detail.getString(R.string.alarm_set_success);
		assertTrue(until(() -> set.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(remind, text(detail, R.id.tvRemindDate));
		// the alarm is set for it and, when it goes off, the reminder pops up
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(TaskAlarmService.class, i).create().startCommand(0, 1);
		}
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			fired = remind.endsWith(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(a.getTriggerAtMs()))
					? shadowOf(a.operation).getSavedIntent() : fired;
		}
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildService(TaskAlarmService.class, fired).create().startCommand(0, 1);
		assertEquals(AlarmPopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the detail opened again and the reminder centre show it
		assertEquals(remind, text(tap(list, post(list, "读书会")), R.id.tvRemindDate));
		Activity alarms = open(AlarmCenterActivity.class, new Intent());
		assertTrue(AppDriver.visibleTexts(alarms).contains("读书会"));
	}

	/** Runs the app until the condition holds, AppDriver.LIMIT at most; whether it holds. */
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + AppDriver.LIMIT;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			AppDriver.idle(100);
		}
		return done.getAsBoolean();
	}

	/** The detail's count line: 人数上限：1人参加已有n人报名. */
	private static String signedUp(Activity detail, int n) {
		return detail.getString(R.string.attend_upperlimit) + 1 + detail.getString(R.string.attend_person)
				+ detail.getString(R.string.already_has) + n + detail.getString(R.string.attend_person_num);
	}

	/** The vote detail's count line: 已有n人报名. */
	private static String voters(Activity vote, int n) {
		return vote.getString(R.string.already_has) + n + vote.getString(R.string.attend_person_num);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "yyyy-MM-dd HH:00", days from today at that hour. */
	private static String daysOn(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** Taps a date row, turns its wheel's day by days and its hour to hour (-1 keeps it), and presses its OK button. */
	private static void pick(View row, int days, int hour) throws InterruptedException {
		row.performClick();
		pickOnWheel(days, hour);
	}

	/** On the date wheel shown last: days on from its day, the hour (the shown one when negative); then 确定. */
	private static void pickOnWheel(int days, int hour) throws InterruptedException {
		Dialog wheel = ShadowDialog.getLatestDialog();
		turn((NumberPicker) wheel.findViewById(R.id.np_date), days);
		NumberPicker hours = (NumberPicker) wheel.findViewById(R.id.np_hour);
		turn(hours, hour < 0 ? 0 : hour - hours.getValue());
		AppDriver.tapClosing(wheel, R.id.btn_date_ok);
	}

	/** Scrolls a wheel by steps, as a swipe does: its value moves and its listener hears of it. */
	private static void turn(NumberPicker wheel, int steps) {
		int from = wheel.getValue();
		wheel.setValue(from + steps);
		ShadowNumberPicker shadow = Shadow.extract(wheel);
		shadow.getOnValueChangeListener().onValueChange(wheel, from, from + steps);
	}

	@Test
	public void aBravoIsGivenToAColleagueWithinTheMedalQuota() throws Exception {
		register("13800010022");
		register("13800010021");
		servers.backend.area(SquareArea.class).addMedal("c1", "最佳协作", 1);
		MemberModel colleague = new MemberModel();
		colleague.setId(idOf("13800010022"));
		colleague.setName("13800010022");

		Activity bravo = open(BravoActivity.class, new Intent().putExtra("companyId", "c1"));
		assertTrue(award(colleague, "谢谢支援"));
		// the open bravo list reloads and shows the award; a rank screen opened now counts it
		AppDriver.idle(1500);
		BravoDynamicModel given = (BravoDynamicModel) ((ListView) bravo.findViewById(R.id.listView)).getItemAtPosition(0);
		assertEquals("谢谢支援", given.getMessage());
		assertEquals(colleague.getId(), given.getToUserId());
		Activity rank = open(BravoActivity.class, new Intent().putExtra("companyId", "c1"));
		AppDriver.click(rank, R.id.tvTabRank);
		AppDriver.idle(1500);
		BravoRankModel first = (BravoRankModel) ((ListView) rank.findViewById(R.id.lvBravoRank)).getItemAtPosition(0);
		assertEquals(colleague.getId(), first.getUserId());
		assertEquals(1, first.getCount());
		// the medal's yearly quota of one is used up: it is no longer offered, so nothing can be sent
		assertFalse(award(colleague, "再次感谢"));
		AppDriver.untilToast(0, RuntimeEnvironment.getApplication().getString(R.string.bravo_award_pick));
		// the colleague's profile counts the medal in its 勋章 row
		login("13800010022");
		AdapterView<?> medals = profileGrid(open(MineDetailActivity.class, new Intent()), "勋章");
		assertEquals("1", ((TextView) medals.getAdapter().getView(0, null, medals).findViewById(R.id.count)).getText().toString());
	}

	/** The grid of the signed-in user's profile row with that title. */
	private static AdapterView<?> profileGrid(Activity profile, String title) throws Exception {
		assertTrue(String.valueOf(profile), profile instanceof MineDetailActivity);
		ViewGroup rows = (ViewGroup) profile.findViewById(R.id.menu_root);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView shown = (TextView) rows.getChildAt(i).findViewById(R.id.title);
			if (shown != null && title.equals(shown.getText().toString())) {
				return (AdapterView<?>) rows.getChildAt(i).findViewById(R.id.gridView);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void bravoOpensFromTheFindTabForAUserWithACompany() throws Exception {
		Activity alone = AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), "13800010041", PASSWORD);
		assertNull(tapFindMenu(alone, "点赞奖"));
		assertEquals(alone.getString(R.string.bravo_bind_company_first), ShadowToast.getTextOfLatestToast());

		register("13800010042");
		ComCreateActivity company = AppDriver.launch(ComCreateActivity.class);
		AppDriver.type(company, R.id.et_company_name, "点赞测试公司");
		shadowOf(company).clickMenuItem(R.id.action_done);
		String companyId = AppDriver.untilBroadcast(MyBroadcastIntent.BROADCAST_COMPANY_UPDATE).getStringExtra("uuid");
		Activity bravo = tapFindMenu(login("13800010042"), "点赞奖");
		assertTrue(bravo instanceof BravoActivity);
		assertEquals(companyId, bravo.getIntent().getStringExtra("companyId"));
	}

	@Test
	public void aFindMenuClosedByOneUserStaysShownForTheOther() throws Exception {
		register("13800010052");
		register("13800010051");
		Activity main = login("13800010051");
		findMenus(main);
		shadowOf(main).clickMenuItem(R.id.edit_find_menu);
		Activity edit = AppDriver.follow(main);
		ListView rows = ((StickyListHeadersListView) edit.findViewById(R.id.lvShowMenu)).getWrappedList();
		int at = indexOf(rows, "讨论区");
		CheckBox shown = (CheckBox) rows.getAdapter().getView(at, null, rows).findViewById(R.id.cb_show);
		assertTrue(shown.isChecked());
		shown.performClick();
		AppDriver.idle(1500);
		assertFalse(((CheckBox) rows.getAdapter().getView(at, null, rows).findViewById(R.id.cb_show)).isChecked());
		// back on the find tab, its menus are loaded again: the menu is closed for this user only
		edit.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppDriver.idle(1500);
		ListView menus = findMenus(main);
		assertEquals(0, ((FindMenuModel) menus.getAdapter().getItem(indexOf(menus, "讨论区"))).getIsShow());
		menus = findMenus(login("13800010052"));
		assertEquals(1, ((FindMenuModel) menus.getAdapter().getItem(indexOf(menus, "讨论区"))).getIsShow());
	}

	/** The find tab's menu list, after it loaded. */
	private static ListView findMenus(Activity main) throws Exception {
		AppDriver.click(main, R.id.rb_find);
		AppDriver.idle(1500);
		ViewPager pager = ((MainActivity) main).mViewPager;
		View find = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
		return ((StickyListHeadersListView) find.findViewById(R.id.sticky_list)).getWrappedList();
	}

	private static int indexOf(ListView menus, String name) {
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			if (name.equals(((FindMenuModel) menus.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** Taps the find tab's menu of that name; the screen it opened, or null. */
	private static Activity tapFindMenu(Activity main, String name) throws Exception {
		ListView menus = findMenus(main);
		int at = indexOf(menus, name);
		shadowOf(main).clearNextStartedActivities();
		menus.performItemClick(menus, at, at);
		return AppDriver.follow(main);
	}

	/** Awards the company's first awardable medal through the award screen; true when it closed. */
	private boolean award(MemberModel to, String message) throws Exception {
		Activity award = open(BravoAwardActivity.class, new Intent().putExtra("MemberModel", to).putExtra("companyId", "c1"));
		shadowOf(award).clearNextStartedActivities();
		AppDriver.click(award, R.id.tvBravo);
		Intent toList = shadowOf(award).getNextStartedActivity();
		Activity medals = Robolectric.buildActivity(Class.forName(toList.getComponent().getClassName())
				.asSubclass(Activity.class), toList).setup().get();
		AppDriver.idle(1500);
		ListView lv = (ListView) medals.findViewById(R.id.lvBravoList);
		if (lv.getAdapter().getCount() > 0) {
			lv.performItemClick(lv, 0, 0);
			shadowOf(award).receiveResult(toList, Activity.RESULT_OK, shadowOf(medals).getResultIntent());
		}
		AppDriver.type(award, R.id.etMessage, message);
		shadowOf(award).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		return award.isFinishing();
	}

	/** Taps the find tab's menu of that name and its add menu; the writing screen it opened. */
	private static Activity write(Activity main, String menu) throws Exception {
		Activity list = tapFindMenu(main, menu);
		shadowOf(list).clickMenuItem(R.id.action_add);
		Activity doc = AppDriver.follow(list);
		AppDriver.idle(1000); // the send button takes no tap within 800 ms of the menu's tap
		return doc;
	}

	/** The post of that title among the rows of a list screen. */
	private static SquareDetailModle post(Activity list, String title) throws Exception {
		AppDriver.idle(1500);
		List<Object> items = new ArrayList<>();
		listItems(list.getWindow().getDecorView(), items);
		for (Object o : items) {
			if (o instanceof SquareDetailModle && title.equals(((SquareDetailModle) o).getTitle())) {
				return (SquareDetailModle) o;
			}
		}
		throw new AssertionError(items.toString());
	}

	/** Taps the row of a post on a list screen; the detail screen it opened. */
	private static Activity tap(Activity list, SquareDetailModle post) throws Exception {
		AdapterView<?> rows = rowsOf(list.getWindow().getDecorView(), post);
		for (int at = 0; at < rows.getAdapter().getCount(); at++) {
			if (rows.getAdapter().getItem(at) == post) {
				shadowOf(list).clearNextStartedActivities();
				rows.performItemClick(null, at, at);
			}
		}
		Activity detail = AppDriver.follow(list);
		AppDriver.idle(1500);
		return detail;
	}

	private static AdapterView<?> rowsOf(View v, Object item) {
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) == item) {
					return (AdapterView<?>) v;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = rowsOf(((ViewGroup) v).getChildAt(i), item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the comments the detail screen shows, scrolled down to its end. */
	private static List<String> comments(Activity detail) {
		RecyclerView rv = (RecyclerView) detail.findViewById(R.id.listComment);
		rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView content = (TextView) rv.getChildAt(i).findViewById(R.id.tvContent);
			// the header's attachment rows have one too
			if (content != null && rv.getChildAt(i).findViewById(R.id.commonAddListview) == null) {
				out.add(content.getText().toString());
			}
		}
		return out;
	}

	/** A detail's 收藏 key as drawn: "red" (kept by the caller) or "grey", and its count (the vote's header holds a hidden copy). */
	private static String collect(Activity detail) {
		TextView count = (TextView) detail.findViewById(R.id.layoutCollect).findViewById(R.id.tvCollectCount);
		boolean red = count.getCurrentTextColor() == detail.getResources().getColor(R.color.schedule_mine_color);
		return (red ? "red " : "grey ") + count.getText();
	}

	/** Touches a detail's 收藏 as a user does, once the app takes a tap again; waits for the toast it answers with. */
	private static void touchCollect(Activity detail, int toast) throws InterruptedException {
		AppDriver.untilTapsTaken(AppDriver.clocks());
		AppDriver.scrollIntoWindow(detail.findViewById(R.id.layoutCollect));
		int shown = ShadowToast.shownToastCount();
		AppDriver.tap(detail.findViewById(R.id.layoutCollect));
		AppDriver.untilToast(shown, detail.getString(toast));
	}

	private static void listItems(View v, List<Object> out) {
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.add(adapter.getItem(i));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				listItems(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void register(String phone) throws Exception {
		AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), phone, PASSWORD);
	}

	private String idOf(String phone) {
		for (Iterator<AccountsArea.User> it = servers.backend.area(AccountsArea.class).users(); it.hasNext();) {
			AccountsArea.User u = it.next();
			if (u.account.equals(phone)) {
				return u.id;
			}
		}
		return null;
	}

	/** Logs in through the login screen; the screen it opens (the main screen). */
	private Activity login(String phone) throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		shadowOf(login).clearNextStartedActivities();
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, PASSWORD);
		AppDriver.click(login, R.id.btn_login);
		Activity main = AppDriver.await(login, AppDriver.LIMIT);
		assertNotNull(main);
		AppDriver.idle(1000);
		return main;
	}

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		AppDriver.idle(1500);
		return a;
	}
}
