/*
 * Drives the CRM screens end to end under Robolectric, in one ordered test. It creates a customer,
 * then adds a contact and a follow-up with a recording and two pictures, checks them on the
 * customer's detail tabs, and edits the follow-up twice. Last, it adds two more customers and
 * searches and sorts the list. Screens built separately get the customer picked on the select
 * screen as the "model" extra. Their results are handed back with receiveResult. Later counts
 * depend on what earlier steps saved: one contact, two pictures, three customers.
 */
package com.quadania.tw.activity.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.fragment.CrmCustomerContactFragment;
import com.quadania.tw.fragment.CrmCustomerDetailFragment;
import com.quadania.tw.fragment.CrmCustomerFollowFragment;
import com.quadania.tw.model.crm.CustomerContactModel;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.model.crm.FollowUpModel;
import com.quadania.tw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A CRM customer with a contact and a follow-up, all entered through the CRM screens. */
@RunWith(RobolectricTestRunner.class)
public class CrmScreensTest {
	/**
	 * The driver's backend address is what every uploaded picture URL of the follow-up must start
	 * with.
	 */
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		// A fresh driver for each test, stopped again in tearDown.
		servers = new AppDriver();
		// This company name is the text the follow-up editor's range field must show, on both
		// edits.
		SignedIn.withCompany("13800011003", "客户管理测试公司");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void customerWithContactAndFollowUpShowsInItsDetail() throws Exception {
		CrmCustomerCreateOrEditActivity create = AppDriver.launch(CrmCustomerCreateOrEditActivity.class);
		AppDriver.type(create, R.id.name, "华东经销商");
		AppDriver.type(create, R.id.phone, "021-5550100");
		shadowOf(create).clickMenuItem(R.id.action_done);
		// Gives the save time to finish; isFinishing then shows the screen closed itself after
		// saving.
		AppDriver.idle(1500);
		assertTrue(create.isFinishing());

		// the customer list keeps its sort choices hidden until 排序 is touched
		CustomerListActivity customers = AppDriver.launch(CustomerListActivity.class);
		// Waiting until 排序 is drawn keeps the assertFalse below from passing only because nothing
		// is laid out yet.
		AppDriver.until("排序 drawn", () -> AppDriver.drawn(customers.findViewById(R.id.sort_root)));
		View sortChoices = customers.findViewById(R.id.search_tag_list);
		assertFalse(AppDriver.drawn(sortChoices));
		AppDriver.tap(customers.findViewById(R.id.sort_root));
		AppDriver.until("the sort choices", () -> AppDriver.drawn(sortChoices));

		CustomerSelectActivity select = AppDriver.launch(CustomerSelectActivity.class);
		AppDriver.idle(1500);
		// Row 0 is the customer created above, the only one at this point.
		CustomerModel customer = (CustomerModel) ((ListView) select.findViewById(R.id.list)).getAdapter().getItem(0);
		assertEquals("华东经销商", customer.getName());

		Intent contact = new Intent(select, CrmContactsCreateActivity.class).putExtra("model", customer);
		CrmContactsCreateActivity contactScreen = Robolectric.buildActivity(CrmContactsCreateActivity.class, contact).setup().get();
		AppDriver.type(contactScreen, R.id.et_name, "王经理");
		AppDriver.type(contactScreen, R.id.et_mobile, "13900001111");
		shadowOf(contactScreen).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		assertTrue(contactScreen.isFinishing());

		Intent follow = new Intent(select, CrmFollowUpCreateActivity.class).putExtra("model", customer);
		CrmFollowUpCreateActivity followScreen = Robolectric.buildActivity(CrmFollowUpCreateActivity.class, follow).setup().get();
		AppDriver.click(followScreen, R.id.btn_type);
		// Taps the type button, then picks the first entry of the dialog it opens.
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		types.getListView().performItemClick(null, 0, 0);
		AppDriver.type(followScreen, R.id.remark, "电话沟通了下季度订货");
		// a recording as the first attachment (添加附件 → 录音) gives the picture grid its 添加 and 删除 tiles
		File recording = new File(followScreen.getCacheDir(), "visit.m4a");
		// Only a file at this path is needed for the result intent; its 64 bytes are all zero.
		Files.write(recording.toPath(), new byte[64]);
		ViewPager panel = AppDriver.attachPanel(followScreen);
		((AdapterView<?>) panel.getAdapter().instantiateItem(panel, 0)).performItemClick(null, 7, 7);
		shadowOf(followScreen).receiveResult(shadowOf(followScreen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("uri", recording.getPath()).putExtra("name", "拜访录音"));
		// Two tiles and no picture yet: only the recording has been attached.
		assertEquals("the grid's 添加 and 删除 tiles", 2, ((GridView) followScreen.findViewById(R.id.img_grid)).getAdapter().getCount());
		// two 12 pixel wide pictures picked from the album through the attach popup go with it
		ArrayList<String> pictures = new ArrayList<>();
		for (String name : new String[] { "visit.png", "shelf.png" }) {
			File picture = new File(followScreen.getCacheDir(), name);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				// Width 12 is what the cell check further down uses to tell these pictures from
				// any placeholder.
				Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			pictures.add(picture.getPath());
		}
		ViewPager pages = AppDriver.attachPanel(followScreen);
		((AdapterView<?>) pages.getAdapter().instantiateItem(pages, 0)).performItemClick(null, 0, 0);
		shadowOf(followScreen).receiveResult(shadowOf(followScreen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectList", pictures));
		shadowOf(followScreen).clickMenuItem(R.id.action_sure);
		// Waits longer than the other saves before checking the screen closed.
		AppDriver.idle(2500);
		assertTrue(followScreen.isFinishing());

		Intent detail = new Intent(select, CrmCustomerDetailActivity.class).putExtra("id", customer.getUuid());
		CrmCustomerDetailActivity detailScreen = Robolectric.buildActivity(CrmCustomerDetailActivity.class, detail).setup().get();
		AppDriver.idle(2500);
		ListView follows = null;
		ListView contacts = null;
		TextView name = null;
		// The detail screen hosts several fragments, so each list and the name view are found by
		// fragment class, not by position.
		for (Fragment f : detailScreen.getSupportFragmentManager().getFragments()) {
			if (f instanceof CrmCustomerFollowFragment) {
				follows = (ListView) f.getView().findViewById(R.id.list);
			} else if (f instanceof CrmCustomerContactFragment) {
				contacts = (ListView) f.getView().findViewById(R.id.list);
			} else if (f instanceof CrmCustomerDetailFragment) {
				name = (TextView) f.getView().findViewById(R.id.name);
			}
		}
		assertEquals("华东经销商", name.getText().toString());
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("王经理", ((CustomerContactModel) contacts.getAdapter().getItem(0)).getContactName());
		FollowUpModel followUp = (FollowUpModel) follows.getAdapter().getItem(0);
		assertEquals("电话沟通了下季度订货", followUp.getContent());
		// its pictures are the stand-in's; on the 跟进 page the row's picture grid draws a cell for each, loaded from there
		assertEquals(followUp.getImageUrls().toString(), 2, followUp.getImageUrls().size());
		for (String url : followUp.getImageUrls()) {
			// Each URL must point at the driver's backend, so the pictures were uploaded there
			// rather than kept as local paths.
			assertTrue(url, url.startsWith("http://" + servers.backend.getAddress()));
		}
		AppDriver.tap(detailScreen.findViewById(R.id.tab_follow));
		View row = follows.getChildAt(0);
		// Robolectric draws no frames: the screen is drawn, as a device does, until the pager has slid to the page
		AppDriver.until("the follow-up's text drawn", () -> {
			// Drawing the decor view into a blank Canvas on each poll runs the layout and draw
			// passes that would slide the pager.
			detailScreen.getWindow().getDecorView().draw(new Canvas());
			return AppDriver.drawn(row.findViewById(R.id.desc));
		});
		// the grid draws its cells as it draws the text, 72dp high each, before their pictures have come
		GridView grid = (GridView) row.findViewById(R.id.img_grid);
		// Two cells, one per picture URL, exist before any picture has loaded.
		assertEquals("cells the follow-up's picture grid draws", 2, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			assertTrue("cell " + i + " drawn " + cell.getWidth() + "x" + cell.getHeight(), cell.getHeight() > 0 && AppDriver.drawn(cell));
		}
		AppDriver.until("the follow-up's pictures in the drawn cells", () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				ImageView cell = (ImageView) grid.getChildAt(i);
				// A cell counts only once it holds a BitmapDrawable 12 pixels wide, matching the
				// PNGs written earlier. Anything else keeps the wait going.
				if (!(cell.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() != 12) {
					return false;
				}
			}
			return true;
		});

		// the row's text opens the follow-up's detail, whose 编辑 opens its editor with its time and receivers
		AppDriver.tap(row.findViewById(R.id.desc));
		// await returns the next activity the detail screen starts, within AppDriver.LIMIT.
		CrmFollowUpDetailActivity followDetail = (CrmFollowUpDetailActivity) AppDriver.await(detailScreen, AppDriver.LIMIT);
		TextView shownContent = (TextView) followDetail.findViewById(R.id.content);
		AppDriver.until("the follow-up's detail", () -> "电话沟通了下季度订货".equals(shownContent.getText().toString()));
		shadowOf(followDetail).clickMenuItem(R.id.action_edit);
		// The edit intent is kept before follow() opens the editor, so the editor's result can be
		// delivered against it later.
		Intent toEdit = shadowOf(followDetail).peekNextStartedActivityForResult().intent;
		CrmFollowUpEditActivity edit = (CrmFollowUpEditActivity) AppDriver.follow(followDetail);
		String time = ((TextView) edit.findViewById(R.id.time)).getText().toString();
		// The time is kept so the second edit can be checked to show the same value.
		assertFalse("the follow-up time in the editor", time.isEmpty());
		assertEquals("客户管理测试公司", ((TextView) edit.findViewById(R.id.range)).getText().toString());
		// 添加附件 → 文件: a note kept in 我的文件, its row, 发送; 确定 saves the edit
		Files.write(new File(FileUtils.getMustAppPath(), "拜访纪要.txt").toPath(), "订货计划".getBytes(StandardCharsets.UTF_8));
		AppDriver.type(edit, R.id.remark, "电话沟通了下季度订货，附纪要");
		AppDriver.attachMyFile(edit, "拜访纪要.txt");
		shadowOf(edit).clickMenuItem(R.id.action_sure);
		AppDriver.until("the edit saved", edit::isFinishing);
		// Passes the editor's own result code and intent back to the detail, which then shows the
		// edited text.
		shadowOf(followDetail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppDriver.until("the edited text on the detail", () -> "电话沟通了下季度订货，附纪要".equals(shownContent.getText().toString()));
		// back on the customer's 跟进 page, the row reads the edited text
		followDetail.onBackPressed();
		// Back press sets the detail's result; it is delivered to the customer screen against the
		// follow-up detail's launch intent.
		shadowOf(detailScreen).receiveResult(followDetail.getIntent(), shadowOf(followDetail).getResultCode(), shadowOf(followDetail).getResultIntent());
		// A copy for the lambdas, because follows was reassigned in the fragment loop and is not
		// effectively final.
		ListView followRows = follows;
		AppDriver.until("the edited text in the 跟进 row", () -> AppDriver.rowShowing(followRows, "电话沟通了下季度订货，附纪要") != null);
		// its 编辑 again lists the note's row by its name, with the same time and receivers
		AppDriver.tap(AppDriver.rowShowing(followRows, "电话沟通了下季度订货，附纪要").findViewById(R.id.desc));
		CrmFollowUpDetailActivity edited = (CrmFollowUpDetailActivity) AppDriver.await(detailScreen, AppDriver.LIMIT);
		AppDriver.until("the edited follow-up's detail", () -> "电话沟通了下季度订货，附纪要".equals(((TextView) edited.findViewById(R.id.content)).getText().toString()));
		shadowOf(edited).clickMenuItem(R.id.action_edit);
		Activity again = AppDriver.follow(edited);
		// The editor's attachment list must show the note by name, so the saved edit kept it.
		AppDriver.until("拜访纪要.txt in the editor again", () -> AppDriver.rowShowing((ListView) again.findViewById(R.id.commonAddListview), "拜访纪要.txt") != null);
		assertEquals(time, ((TextView) again.findViewById(R.id.time)).getText().toString());
		assertEquals("客户管理测试公司", ((TextView) again.findViewById(R.id.range)).getText().toString());
		// without its text it keeps its pictures and the note: 确定 saves it
		AppDriver.type(again, R.id.remark, "");
		shadowOf(again).clickMenuItem(R.id.action_sure);
		AppDriver.until("the edit without text saved", again::isFinishing);

		// two more customers; the list's 搜索 for 华东 keeps to its customers when 排序 by 更新时间 reloads the list
		for (String[] more : new String[][] { { "华北经销商", "021-5550200" }, { "华东物流", "021-5550300" } }) {
			CrmCustomerCreateOrEditActivity another = AppDriver.launch(CrmCustomerCreateOrEditActivity.class);
			AppDriver.type(another, R.id.name, more[0]);
			AppDriver.type(another, R.id.phone, more[1]);
			shadowOf(another).clickMenuItem(R.id.action_done);
			AppDriver.until(more[0] + " saved", another::isFinishing);
		}
		CustomerListActivity list = AppDriver.launch(CustomerListActivity.class);
		// The list shows all three customers before the search narrows it.
		AppDriver.until("the three customers listed", () -> AppDriver.rows(list).size() == 3);
		shadowOf(list).clickMenuItem(R.id.search);
		AppDriver.type(list, R.id.etSearch, "华东");
		// 华东经销商 and 华东物流 match; 华北经销商 does not.
		assertEquals(2, AppDriver.rows(list).size());
		AppDriver.until("排序 drawn", () -> AppDriver.drawn(list.findViewById(R.id.sort_root)));
		AppDriver.tap(list.findViewById(R.id.sort_root));
		ListView sorts = (ListView) list.findViewById(R.id.search_tag_list);
		TextView sortTitle = (TextView) list.findViewById(R.id.sort_title);
		AppDriver.until("排序 by 更新时间 taken", () -> {
			// Each poll taps the second sort row only while the title is not yet 更新时间 and the row
			// is drawn. A tap made before the list was ready is simply tried again.
			if (!"更新时间".equals(sortTitle.getText().toString()) && sorts.getChildCount() > 1 && AppDriver.drawn(sorts.getChildAt(1))) {
				AppDriver.tap(sorts.getChildAt(1));
			}
			return "更新时间".equals(sortTitle.getText().toString());
		});
		// the last changed first: 华东物流 heads the list once the reload has come
		AppDriver.until("the list sorted by 更新时间", () -> !AppDriver.rows(list).isEmpty() && AppDriver.rows(list).get(0).contains("华东物流"));
		List<String> found = AppDriver.rows(list);
		// Still two rows after the reload shows the 华东 search survived the sort; 华东经销商 follows in
		// second place.
		assertEquals(found.toString(), 2, found.size());
		assertTrue(found.toString(), found.get(1).contains("华东经销商"));
	}

}
