package com.quadania.tw.activity.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.bravo.BravoAwardActivity;
import com.quadania.tw.activity.common.PickImageGridActivity;
import com.quadania.tw.activity.company.ComCreateActivity;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.model.BravoRankModel;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.recycler.HFRecyclerViewAdapter;
import com.quadania.tw.utils.FindConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.SquareArea;

/**
 * Company square: a post with a picture in the find list and its detail, comments, a survey vote and its deadline,
 * kudos (bravo) with its list and rank, bravo from the find tab, and find menus closed per user.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareScreensTest {
	private static final String PASSWORD = "secret123";
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		FindConstant.FROM_WHERE = 1;
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void postedNewsShowsInTheListAndItsDetailTakesComments() throws Exception {
		register("13800010001");
		Activity doc = open(NewDocumentActivity.class, new Intent().putExtra("menuId", "news"));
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
		shadowOf(doc).clickMenuItem(R.id.action_done);
		AppDriver.idle(2500);
		assertTrue(doc.isFinishing());

		FindMenuModel menu = new FindMenuModel();
		menu.setMenuId("news");
		menu.setUrl("NEWS");
		menu.setType("SYSTEM");
		menu.setName("企业新闻");
		menu.setCompanyId("");
		Activity list = open(FindDetailActivity.class, new Intent().putExtra("model", menu).putExtra("from", "MINE"));
		AppDriver.idle(2000);
		List<Object> items = new ArrayList<>();
		listItems(list.getWindow().getDecorView(), items);
		SquareDetailModle posted = null;
		for (Object o : items) {
			if (o instanceof SquareDetailModle && "季度发布会".equals(((SquareDetailModle) o).getTitle())) {
				posted = (SquareDetailModle) o;
			}
		}
		assertNotNull(items.toString(), posted);
		assertFalse(posted.getEdgeGraphUrl().isEmpty());

		Intent toDetail = new Intent().putExtra("model", posted).putExtra("type", posted.getThemeType())
				.putExtra("companyId", "").putExtra("topicName", "").putExtra("menuId", "news");
		Activity detail = open(SquareDetailArticleActivity.class, toDetail);
		assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("季度发布会"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ivSiglePhoto2).getVisibility());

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
		AppDriver.idle(1500);
		assertTrue(comment.isFinishing());
		shadowOf(detail).receiveResult(toComment, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals(1, comments(detail).size());

		Activity again = open(SquareDetailArticleActivity.class, toDetail);
		List<SquareCommentsModel> loaded = comments(again);
		assertEquals(1, loaded.size());
		assertEquals("期待新版本", loaded.get(0).getContent());
	}

	@Test
	public void aVoteIsCastOnceAndCounted() throws Exception {
		register("13800010012");
		register("13800010011");
		Activity create = open(VoteCreateActivity.class, new Intent().putExtra("menuId", "individual"));
		AppDriver.type(create, R.id.edtTitle, "团建去哪");
		AppDriver.type(create, R.id.etOptionOne, "爬山");
		AppDriver.type(create, R.id.etOptionTwo, "露营");
		String deadline = ((TextView) create.findViewById(R.id.tvDate)).getText().toString()
				.replace(create.getString(R.string.year), "-").replace(create.getString(R.string.month), "-")
				.replace(create.getString(R.string.day), "");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(2500);
		assertTrue(create.isFinishing());
		String squareId = shadowOf(create).getResultIntent().getStringExtra("squareId");
		assertNotNull(squareId);

		login("13800010012");
		Intent toVote = new Intent().putExtra("squareId", squareId).putExtra("category", "INDIVIDUAL")
				.putExtra("type", "SURVEY").putExtra("companyId", "");
		Activity vote = open(VoteDisplayDetailActivity.class, toVote);
		String shown = ((TextView) vote.findViewById(R.id.tvDeadLineDate)).getText().toString();
		assertTrue(deadline + " / " + shown, !shown.isEmpty() && deadline.endsWith(shown));
		View option = vote.findViewById(1);
		assertNotNull(option);
		option.performClick();
		AppDriver.click(vote, R.id.btnIVote);
		AppDriver.idle(1500);
		String counted = String.format(vote.getString(R.string.vote_total_choice), 1);
		assertEquals(counted, ((TextView) vote.findViewById(R.id.vote_number)).getText().toString());
		assertFalse(vote.findViewById(R.id.btnIVote).isClickable());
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
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bravo_award_pick), ShadowToast.getTextOfLatestToast());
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
		AppDriver.idle(1500);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		String companyId = sent.get(sent.size() - 1).getStringExtra("uuid");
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

	/** The comments the detail screen lists, bound through its own comment adapter. */
	private static List<SquareCommentsModel> comments(Activity detail) {
		RecyclerView rv = (RecyclerView) detail.findViewById(R.id.listComment);
		RecyclerView.Adapter<?> inner = ((HFRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter();
		List<SquareCommentsModel> out = new ArrayList<>();
		try {
			java.lang.reflect.Field f = inner.getClass().getDeclaredField("listModel");
			f.setAccessible(true);
			for (Object o : (List<?>) f.get(inner)) {
				out.add((SquareCommentsModel) o);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return out;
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
