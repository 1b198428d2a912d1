/*
 * Walks the company screens under Robolectric: creating a company and departments, adding a member
 * by phone, moving, promoting and unbinding that member, the official group picker's search, and
 * the government attestation steps. Each test signs in its own accounts, most through
 * SignedIn.withCompany, and reads results from list adapters, stored companies and result intents.
 * The private helpers build screens the way their callers' intents do. orgScreen assembles the
 * department screen's model, orgs and orgUsers read the org list and the member names, and
 * companyDetail opens one row of the company list. takePhoto and pick answer the chooser and
 * picker screens with prepared results.
 */
package com.quadania.tw.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.account.EnableFlowActivity;
import com.quadania.tw.activity.account.UnBindingDetailActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.common.CommonCropperActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.activity.company.attestation.AttestInputInfoActivity;
import com.quadania.tw.activity.company.attestation.AttestLicenseActivity;
import com.quadania.tw.activity.company.attestation.AttestMissiveActivity;
import com.quadania.tw.activity.company.attestation.AttestSubmitResultActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;

import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Company creation, the organisation tree and its members, through the company screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreensTest {
	/**
	 * Held only so tearDown stops the instance that setUp created.
	 */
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
	public void createdCompanyIsTheUsersCompanyAndAddedOrgShowsInTheOrgList() throws Exception {
		// withCompany returns the new company's uuid, which must also be the company id of the
		// signed-in user's own model.
		String companyId = SignedIn.withCompany("13800011001", "测试科技有限公司");
		assertEquals(companyId, MyApplication.getAppInstance().getMineModel(MyApplication.getAppInstance()).getCompanyId());

		BindingActivity binding = AppDriver.launch(BindingActivity.class);
		AppDriver.idle(1500);
		ListView companies = (ListView) binding.findViewById(R.id.list);
		// There is exactly one row, the company just created, with manage flag 1 and default flag
		// 1.
		assertEquals(1, companies.getAdapter().getCount());
		CompanyInfoModel company = (CompanyInfoModel) companies.getAdapter().getItem(0);
		assertEquals("测试科技有限公司", company.getCompanyName());
		assertEquals(1, company.getManageFlag());
		assertEquals(1, company.getIsDefault());

		// 流程 enabled on the company's screen is the company's state when 我的企业 opens it again
		UnBindingDetailActivity detail = companyDetail(binding, "测试科技有限公司");
		AppDriver.click(detail, R.id.llEnFlow);
		// The flow screen is built from the intent the detail screen started for a result, so it
		// carries whatever extras that screen put in.
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity flow = Robolectric.buildActivity(EnableFlowActivity.class, asked).setup().get();
		AppDriver.type(flow, R.id.flow_email, "flow@example.com");
		AppDriver.click(flow, R.id.btn_sure);
		AppDriver.until("流程 enabled", flow::isFinishing);
		// A new company list is launched, so the detail reads the company's state again rather
		// than reusing the one already open.
		detail = companyDetail(AppDriver.launch(BindingActivity.class), "测试科技有限公司");
		assertEquals(detail.getString(R.string.enabled), ((TextView) detail.findViewById(R.id.flowState)).getText().toString());

		// the contacts tab shows the colleagues row instead of the company management row
		MainActivity main = AppDriver.launch(MainActivity.class);
		AppDriver.click(main, R.id.rb_member);
		AppDriver.idle(500);
		// instantiateItem returns the fragment the pager holds for page 1, so its list can be read
		// without scrolling there.
		Fragment tab = (Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 1);
		StickyListHeadersListView contacts = (StickyListHeadersListView) tab.getView().findViewById(R.id.sticky_list);
		// Row 1 is identified by its id, ORG_GROUP_ID, rather than by its text.
		assertEquals(MemberModel.ORG_GROUP_ID, ((MemberModel) contacts.getAdapter().getItem(1)).getId());

		// With tryEmpty set to true, the empty-name toast is also checked before the real name is
		// typed.
		createOrg(binding, companyId, "销售部", true);
		OrgGroupNode org = orgs(binding, company).get(0);
		assertEquals("销售部", org.getName());
	}

	@Test
	public void accountAddedByItsPhoneJoinsTheCompanyAndADepartment() throws Exception {
		// The member's account is registered first with a company of its own, so it already has
		// one company when it later joins this one.
		SignedIn.withCompany("13800011002", "四方商行");
		// The second withCompany leaves the owner signed in, so the department and member actions
		// below run as the owner.
		String companyId = SignedIn.withCompany("13800011001", "成员测试公司");
		Activity binding = AppDriver.launch(BindingActivity.class);
		AppDriver.idle(1500);
		CompanyInfoModel company = SharedHelper.getDefaultCompany(binding);
		createOrg(binding, companyId, "销售部", false);
		createOrg(binding, companyId, "市场部", false);
		// The test relies on departments being listed in creation order: 销售部 at index 0 and 市场部 at
		// index 1.
		OrgGroupNode sales = orgs(binding, company).get(0);
		OrgGroupNode market = orgs(binding, company).get(1);

		// a new member by phone number, into 销售部
		Intent create = new Intent(binding, ComOrgMemberCreateEopActivity.class).putExtra("companyId", companyId)
				.putExtra("orgNode", sales);
		ComOrgMemberCreateEopActivity eop = Robolectric.buildActivity(ComOrgMemberCreateEopActivity.class, create)
				.setup().get();
		AppDriver.type(eop, R.id.et_name, "李四");
		// The phone number belongs to the account registered first, so the new member is that
		// existing user.
		AppDriver.type(eop, R.id.et_eop, "13800011002");
		shadowOf(eop).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(eop.isFinishing());
		// orgUsers opens a fresh department screen each time, and List.toString gives the
		// bracketed form compared here.
		assertEquals("[李四]", orgUsers(binding, companyId, sales).toString());
		// 移出部门: 李四 leaves 销售部, still a colleague the search below finds
		manageFirstMember(binding, companyId, sales, R.id.btn_remove);
		assertEquals("[]", orgUsers(binding, companyId, sales).toString());

		// the colleague found by the name the company shows and placed in 市场部
		Intent add = new Intent(binding, ComOrgMemberAddActivity.class).putExtra("companyId", companyId)
				.putExtra("orgNode", market);
		ComOrgMemberAddActivity adder = Robolectric.buildActivity(ComOrgMemberAddActivity.class, add).setup().get();
		// The add screen starts the search screen during setup; that intent is taken and run here
		// as its own activity.
		Intent asked = shadowOf(adder).getNextStartedActivity();
		SearchMemberFromOrgActivity search = Robolectric.buildActivity(SearchMemberFromOrgActivity.class, asked)
				.setup().get();
		AppDriver.type(search, R.id.search_edit, "李四");
		ListView found = (ListView) search.findViewById(R.id.list);
		AppDriver.until("李四 found by the search", () -> found.getAdapter().getCount() == 1);
		assertEquals("李四", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.name)).getText().toString());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		shadowOf(search).clickMenuItem(R.id.action_done);
		// The search's result code and intent are handed back to the add screen under the intent
		// the add screen started.
		shadowOf(adder).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		AppDriver.idle(1500);
		assertEquals("[]", orgUsers(binding, companyId, sales).toString());
		assertEquals("[李四]", orgUsers(binding, companyId, market).toString());
		// btn_admin on 李四's manage screen in 市场部 is what the member menu check further down
		// depends on.
		manageFirstMember(binding, companyId, market, R.id.btn_admin);

		// the member signs in: the company is theirs too, beside their own default one
		Activity login = signIn("13800011002");
		// The member's stored companies are read after their sign-in; the joined company must be
		// neither managed (0) nor default (0).
		CompanyInfoModel joined = SharedHelper.getCompanyInfoByUuid(login, companyId);
		assertEquals("成员测试公司", joined.getCompanyName());
		assertEquals(0, joined.getManageFlag());
		assertEquals(0, joined.getIsDefault());
		// 设为管理员 made them manage 市场部: 部门管理 opens it with their member menu
		ComMyOrgListActivity mine = Robolectric.buildActivity(ComMyOrgListActivity.class,
				new Intent(login, ComMyOrgListActivity.class).putExtra("company", joined)).setup().get();
		ListView tree = (ListView) mine.findViewById(R.id.listView);
		// Polled until the adapter exists and one item is named 市场部, since the tree may not be
		// loaded right after setup.
		AppDriver.until("市场部 listed", () -> tree.getAdapter() != null && IntStream.range(0, tree.getAdapter().getCount())
				.anyMatch(i -> "市场部".equals(((OrgGroupNode) tree.getAdapter().getItem(i)).getName())));
		// Every item named 市场部 is clicked; with one such department that is a single click, which
		// follow then picks up.
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if ("市场部".equals(((OrgGroupNode) tree.getAdapter().getItem(i)).getName())) {
				tree.performItemClick(null, i, i);
			}
		}
		Activity marketScreen = AppDriver.follow(mine);
		// A visible member_add item is what this test takes as proof of the admin rights granted
		// through btn_admin.
		assertTrue(shadowOf(marketScreen).getOptionsMenu().findItem(R.id.member_add).isVisible());

		// 解除绑定: the member leaves the company, whose 市场部 no longer lists them
		UnBindingDetailActivity detail = companyDetail(AppDriver.launch(BindingActivity.class), "成员测试公司");
		AppDriver.click(detail, R.id.btnUnBinding);
		AppDriver.confirmDialog();
		AppDriver.until("the unbinding", detail::isFinishing);
		BindingActivity left = AppDriver.launch(BindingActivity.class);
		// The count is read only once the list has rows and AppDriver.answered() holds.
		AppDriver.until("the companies listed", () -> ((ListView) left.findViewById(R.id.list)).getAdapter().getCount() > 0 && AppDriver.answered());
		// After unbinding, only the member's own company is left.
		assertEquals(1, ((ListView) left.findViewById(R.id.list)).getAdapter().getCount());
		// The owner signs in again before 市场部 is read, so the department screen opens under the
		// owner's login.
		signIn("13800011001");
		// binding, the owner's earlier screen, serves only as the context for the new Intent.
		assertEquals("[]", orgUsers(binding, companyId, market).toString());
	}

	@Test
	public void officialGroupPickersSearchShowsItsBoxUntilCancelled() throws Exception {
		String companyId = SignedIn.withCompany("13800011011", "官方群测试公司");
		OfficialOrgListSelectActivity picker = Robolectric.buildActivity(OfficialOrgListSelectActivity.class,
				new Intent().putExtra("companyId", companyId)).setup().get();
		AppDriver.idle(1500);
		// 搜索 puts a search box in the action bar; a word no group has shows the empty hint
		shadowOf(picker).clickMenuItem(R.id.org_search);
		View box = picker.findViewById(R.id.etSearch);
		assertTrue("the search box shown", box != null && box.isShown());
		AppDriver.type(picker, R.id.etSearch, "销售");
		// This company has no departments, so the search word matches none and the empty hint
		// shows.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_hint).getVisibility());
		// 取消 ends the search: the box goes and the title and menu come back
		AppDriver.click(picker, R.id.tvCancle);
		// The same box reference is checked again, so the box has to be hidden rather than swapped
		// for a new view.
		assertFalse(box.isShown());
		assertEquals("选择组织", picker.getSupportActionBar().getTitle().toString());
		assertTrue(shadowOf(picker).getOptionsMenu().findItem(R.id.org_search).isVisible());
	}

	private static Activity signIn(String phone) throws Exception {
		// Signs in through the login screen and idles 2000 without checking that the screen
		// finished; the login activity is returned as a context for SharedHelper reads.
		Activity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		AppDriver.idle(2000);
		return login;
	}

	/** 我的企业's row of that company opened, after the list has loaded from the server. */
	private static UnBindingDetailActivity companyDetail(Activity binding, String name) throws Exception {
		ListView companies = (ListView) binding.findViewById(R.id.list);
		AppDriver.until("the companies listed", () -> companies.getAdapter().getCount() > 0 && AppDriver.answered());
		// Clearing the screens started earlier makes follow return the detail screen this click
		// opens.
		shadowOf(binding).clearNextStartedActivities();
		// The toast count is taken before the click, so a toast from a failed flag request would
		// show as a higher count below.
		int shown = ShadowToast.shownToastCount();
		for (int i = 0; i < companies.getAdapter().getCount(); i++) {
			if (name.equals(((CompanyInfoModel) companies.getAdapter().getItem(i)).getCompanyName())) {
				companies.performItemClick(null, i, i);
			}
		}
		UnBindingDetailActivity detail = (UnBindingDetailActivity) AppDriver.follow(binding);
		AppDriver.until("the 流程 flag's answer", AppDriver::answered);
		// its 流程 flag came (a failed request shows a toast)
		assertEquals(shown, ShadowToast.shownToastCount());
		return detail;
	}

	/** The department screen's edit icon on its first member, then that button of the member's manage screen. */
	private static void manageFirstMember(Activity from, String companyId, OrgGroupNode org, int button) throws Exception {
		ComOrgElementsActivity screen = orgScreen(from, companyId, org);
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.sticky_list);
		shadowOf(screen).clearNextStartedActivities();
		// Row 0 is bound with a null convertView and parented to the wrapped ListView, then its
		// action_root icon is clicked; this reaches the manage screen only if the adapter sets the
		// listener on the view it returns.
		list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.action_root).performClick();
		Activity manage = AppDriver.follow(screen);
		AppDriver.click(manage, button);
		// Polled until the manage screen finishes after the button press.
		AppDriver.until("the member managed", manage::isFinishing);
	}

	@Test
	public void governmentAttestationGoesFromBaseInfoThroughLicenceAndLetterToReview() throws Exception {
		SignedIn.withCompany("13800011003", "认证测试单位");
		Activity binding = AppDriver.launch(BindingActivity.class);
		// type 2 together with the default company is what this walk uses to open the government
		// attestation form.
		Intent open = new Intent(binding, AttestInputInfoActivity.class).putExtra("type", 2)
				.putExtra("company", SharedHelper.getDefaultCompany(binding));
		AttestInputInfoActivity info = Robolectric.buildActivity(AttestInputInfoActivity.class, open).setup().get();
		enterInDialog(info, R.id.btn_name, "某某区市场监督管理局");
		pick(info, R.id.btn_type);
		pick(info, R.id.btn_city);
		AppDriver.click(info, R.id.btn_people_num);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		AppDriver.click(info, R.id.btn_save);
		AppDriver.idle(1500);
		// Saving the base info starts the licence screen, which follow returns.
		Activity licence = AppDriver.follow(info);
		assertEquals(AttestLicenseActivity.class, licence.getClass());

		enterInDialog(licence, R.id.btn_license_id, "12310000MB0000000X");
		takePhoto(licence);
		AppDriver.click(licence, R.id.btn_save);
		AppDriver.idle(1500);
		Activity letter = AppDriver.follow(licence);
		assertEquals(AttestMissiveActivity.class, letter.getClass());

		takePhoto(letter);
		AppDriver.click(letter, R.id.btn_save);
		AppDriver.idle(2000);
		assertEquals(AttestSubmitResultActivity.class.getName(),
				shadowOf(letter).getNextStartedActivity().getComponent().getClassName());
		CompanyInfoModel company = SharedHelper.getDefaultCompany(letter);
		// The applyId prefix and status 2 are what the final save stored in the default company.
		assertTrue(company.getApplyId(), company.getApplyId().startsWith("apply"));
		assertEquals(2, company.getAuthenticationStatus());
		// 我的公司 shows the stored companies as it opens: each step kept the one company
		ListView mine = (ListView) Robolectric.buildActivity(BindingActivity.class).create().get().findViewById(R.id.list);
		assertEquals(1, mine.getAdapter().getCount());
	}

	private static void enterInDialog(Activity screen, int button, String text) throws Exception {
		// Clicks the button, types into the first EditText found in the latest dialog's window,
		// and confirms; a dialog with no EditText gives null here, and setText then throws.
		AppDriver.click(screen, button);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		editTextOf(dialog.getWindow().getDecorView()).setText(text);
		AppDriver.confirmDialog();
		AppDriver.idle(100);
	}

	/** Takes a photo from the screen's photo button: the chooser hands a picture on to the cropper, whose 完成 hands the crop back. */
	private static void takePhoto(Activity screen) throws Exception {
		// A real PNG is written first so the cropper has a picture to decode; createTempFile gives
		// each call its own path.
		java.io.File photo = java.io.File.createTempFile("photo", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		AppDriver.click(screen, R.id.btn_take_photo);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The chooser is answered with imgPath, and the screen is expected to start the cropper
		// next with that same path.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("imgPath", photo.getPath()));
		Intent cropper = shadowOf(screen).getNextStartedActivity();
		assertEquals(photo.getPath(), cropper.getStringExtra("path"));
		android.widget.ImageView box = (android.widget.ImageView) screen.findViewById(R.id.photo);
		// The drawable from before the crop is kept, so the wait below can tell when the photo box
		// has changed.
		android.graphics.drawable.Drawable placeholder = box.getDrawable();
		CommonCropperActivity crop = Robolectric.buildActivity(CommonCropperActivity.class, cropper).setup().visible().get();
		// The cropper's done view is tapped as a view, not clicked as a menu item, and only after
		// it has been drawn.
		AppDriver.until("the cropper's 完成 drawn", () -> crop.findViewById(R.id.action_done) != null && AppDriver.drawn(crop.findViewById(R.id.action_done)));
		AppDriver.tap(crop.findViewById(R.id.action_done));
		AppDriver.until("the cropper hands its crop back", crop::isFinishing);
		// The cropper's own result code and intent are handed back under the intent the screen
		// started.
		shadowOf(screen).receiveResult(cropper, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The box must now hold a different drawable, and it must be a BitmapDrawable.
		AppDriver.until("the cropped picture in the photo box", () -> box.getDrawable() != placeholder
				&& box.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	/** Opens the picker the button starts and hands its first row back to the screen. */
	private static void pick(Activity screen, int button) throws Exception {
		AppDriver.click(screen, button);
		Intent asked = shadowOf(screen).getNextStartedActivity();
		// The picker class is loaded by name from the intent's component, so any picker the button
		// starts can be built.
		Activity picker = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName())
				.asSubclass(Activity.class), asked).setup().get();
		AppDriver.idle(500);
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.sticky_list);
		// The click goes to the wrapped ListView inside the sticky-headers view, at item 0.
		list.getWrappedList().performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static android.widget.EditText editTextOf(android.view.View v) {
		// Depth-first: returns v when it is an EditText, otherwise the first match among its
		// children, otherwise null.
		if (v instanceof android.widget.EditText) {
			return (android.widget.EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText found = editTextOf(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void createOrg(Activity from, String companyId, String name, boolean tryEmpty) throws Exception {
		// The department form is built with type 1 and the company id, the same extras used for it
		// elsewhere in this document.
		Intent add = new Intent(from, ComOrgManageActivity.class).putExtra("type", 1).putExtra("companyId", companyId);
		ComOrgManageActivity manage = Robolectric.buildActivity(ComOrgManageActivity.class, add).setup().get();
		if (tryEmpty) {
			shadowOf(manage).clickMenuItem(R.id.action_done);
			// Saving with an empty name must show the org_name_empty toast before the real name is
			// typed.
			assertEquals(manage.getString(R.string.org_name_empty), ShadowToast.getTextOfLatestToast());
		}
		AppDriver.type(manage, R.id.et_name, name);
		shadowOf(manage).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		// The screen finishing after the idle is taken as the sign that the department was saved.
		assertTrue(manage.isFinishing());
	}

	private static java.util.List<OrgGroupNode> orgs(Activity from, CompanyInfoModel company) throws Exception {
		Intent list = new Intent(from, ComOrgListActivity.class).putExtra("company", company);
		// A fresh org list screen is built each call, and every adapter item is returned in
		// adapter order.
		ComOrgListActivity orgs = Robolectric.buildActivity(ComOrgListActivity.class, list).setup().get();
		AppDriver.idle(1500);
		ListView tree = (ListView) orgs.findViewById(R.id.listView);
		java.util.List<OrgGroupNode> out = new java.util.ArrayList<>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			out.add((OrgGroupNode) tree.getAdapter().getItem(i));
		}
		return out;
	}

	/** The names the department's member screen shows in its rows. */
	private static java.util.List<String> orgUsers(Activity from, String companyId, OrgGroupNode org) throws Exception {
		ComOrgElementsActivity screen = orgScreen(from, companyId, org);
		StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.sticky_list);
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound from the adapter and its name view read, giving what the row would
			// show without any layout pass.
			out.add(((TextView) list.getAdapter().getView(i, null, list.getWrappedList()).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	/** The department's member screen, as the org list opens it. */
	private static ComOrgElementsActivity orgScreen(Activity from, String companyId, OrgGroupNode org) throws Exception {
		// The model is built with the node and with empty parent and child lists, and passed with
		// the company id, as the org list would pass it.
		OrgElementsModel model = new OrgElementsModel();
		model.setNode(org);
		model.setParentNodes(new java.util.ArrayList<OrgGroupNode>());
		model.setAllChildList(new java.util.ArrayList<OrgGroupNode>());
		Intent it = new Intent(from, ComOrgElementsActivity.class).putExtra("model", model).putExtra("companyId", companyId);
		ComOrgElementsActivity screen = Robolectric.buildActivity(ComOrgElementsActivity.class, it).setup().get();
		AppDriver.idle(1500);
		return screen;
	}
}
