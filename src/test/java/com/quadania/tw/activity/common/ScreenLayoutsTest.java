/*
 * Opens single screens under Robolectric, either launched or built from the Intent their caller
 * would send, and checks that the views their code looks up exist and show the expected data. Each
 * test signs in its own account, some with a company, instead of doing it in setUp. One test makes
 * a post, collects it and finds it under its label and in my collection. Another follows the
 * company picker and one department. A third walks a follow-up comment, the radar, a terminal's
 * create, detail and edit screens, and the picture preview fed from the DevicePictures provider.
 * The last reads the login logo's bitmap.
 */
package com.quadania.tw.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.MineCollectActivity;
import com.quadania.tw.activity.chat.RadarActivity;
import com.quadania.tw.activity.company.ComCreateActivity;
import com.quadania.tw.activity.company.ComOrgElementsActivity;
import com.quadania.tw.activity.company.ComOrgListActivity;
import com.quadania.tw.activity.company.ComOrgManageActivity;
import com.quadania.tw.activity.crm.CrmFollowUpNewCommentActivity;
import com.quadania.tw.activity.square.DetailLabelListActivity;
import com.quadania.tw.activity.square.NewDocumentActivity;
import com.quadania.tw.activity.square.PicCompanyActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.attendance.terminal.CreateTerminalActivity;
import com.quadania.tw.attendance.terminal.MyTerminalActivity;
import com.quadania.tw.attendance.terminal.MyTerminalEditActivity;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;


/**
 * Screens whose layouts must hold the views their code looks up, opened the app's way or from the
 * Intent their caller builds, and the drawables the code loads by number.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {
	/**
	 * Held only so tearDown stops the instance that setUp created.
	 */
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		// No sign-in here: the tests that need an account sign in themselves, and the login-logo
		// test needs none.
		servers = new AppDriver();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void aCollectedPostShowsInMyCollectionAndUnderItsLabel() throws Exception {
		SignedIn.as("13800016001");
		Activity doc = open(NewDocumentActivity.class, new Intent().putExtra("menuId", "individual"));
		AppDriver.type(doc, R.id.edtTitle, "周末读书会");
		AppDriver.type(doc, R.id.etActivityDetail, "一起读新书");
		// The label screen itself is never run: the intent the click started is answered at once
		// with a labels extra of 读书.
		AppDriver.click(doc, R.id.reLabels);
		Intent toLabels = shadowOf(doc).getNextStartedActivity();
		shadowOf(doc).receiveResult(toLabels, Activity.RESULT_OK, new Intent().putExtra("labels", "读书"));
		shadowOf(doc).clickMenuItem(R.id.action_done);
		// The new post's id is read from the result intent only after an idle of 2500 following
		// the done click.
		AppDriver.idle(2500);
		String squareId = shadowOf(doc).getResultIntent().getStringExtra("squareId");

		// The detail screen is built with the extras a caller passes, here an ARTICLE in the
		// INDIVIDUAL category with an empty companyId.
		Activity detail = open(SquareDetailArticleActivity.class, new Intent().putExtra("squareId", squareId)
				.putExtra("type", "ARTICLE").putExtra("category", "INDIVIDUAL").putExtra("companyId", ""));
		AppDriver.click(detail, R.id.layoutCollect);
		AppDriver.idle(1500);

		// the post's label lists the posts carrying it
		withText(detail.getWindow().getDecorView(), "读书").performClick();
		Activity labelled = AppDriver.follow(detail);
		assertTrue(labelled instanceof DetailLabelListActivity);
		AppDriver.idle(1500);
		ListView tagged = (ListView) labelled.findViewById(R.id.listView);
		// Items are CollectModel rows; this account has made only this one post, so it is expected
		// at position 0.
		assertEquals("周末读书会", ((CollectModel) tagged.getItemAtPosition(0)).getTitle());

		Activity mine = open(MineCollectActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.listView);
		assertEquals("周末读书会", ((CollectModel) list.getItemAtPosition(0)).getTitle());
		// The list of visible texts serves as the failure message, so a failure shows what the
		// screen did draw.
		assertTrue(AppDriver.visibleTexts(mine).toString(), AppDriver.visibleTexts(mine).contains("周末读书会"));
	}

	@Test
	public void theCompanyPickerAndADepartmentShowTheCompanysNames() throws Exception {
		SignedIn.as("13800016002");
		ComCreateActivity create = AppDriver.launch(ComCreateActivity.class);
		AppDriver.type(create, R.id.et_company_name, "晨光贸易有限公司");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);

		// the post's visible range: company picker
		Activity doc = open(NewDocumentActivity.class, new Intent().putExtra("menuId", "individual"));
		AppDriver.click(doc, R.id.relVisibleCircle);
		// Each follow returns the screen that the previous click started.
		Activity circle = AppDriver.follow(doc);
		AppDriver.click(circle, R.id.llCompany);
		Activity picker = AppDriver.follow(circle);
		assertTrue(picker instanceof PicCompanyActivity);
		AppDriver.idle(1500);
		// The picker's list uses the platform id android.R.id.list rather than one of the app's
		// own ids.
		ListView companies = (ListView) picker.findViewById(android.R.id.list);
		CompanyInfoModel company = (CompanyInfoModel) companies.getItemAtPosition(0);
		assertEquals("晨光贸易有限公司", company.getCompanyName());
		assertTrue(AppDriver.visibleTexts(picker).contains("晨光贸易有限公司"));

		// a department of the company's organisation
		Intent add = new Intent(picker, ComOrgManageActivity.class).putExtra("type", 1).putExtra("companyId", company.getCompanyUuid());
		ComOrgManageActivity manage = Robolectric.buildActivity(ComOrgManageActivity.class, add).setup().get();
		AppDriver.type(manage, R.id.et_name, "市场部");
		shadowOf(manage).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		Activity orgs = open(ComOrgListActivity.class, new Intent().putExtra("company", company));
		ListView tree = (ListView) orgs.findViewById(R.id.listView);
		// A row view taken from the adapter is passed as the clicked view, so a listener that
		// reads the view gets one instead of null.
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		Activity department = AppDriver.follow(orgs);
		assertTrue(department instanceof ComOrgElementsActivity);
		AppDriver.idle(1500);
		// The department screen is expected to show the department's name as its action bar title.
		assertEquals("市场部", ((ActionBarActivity) department).getSupportActionBar().getTitle());
		String path = ((TextView) department.findViewById(R.id.path)).getText().toString();
		// The path is passed as the message, so a failure shows the whole path.
		assertTrue(path, path.endsWith("市场部"));
	}

	@Test
	public void screensOpenFromTheirIntentsWithTheViewsTheirCodeNeeds() throws Exception {
		// withCompany signs in again after creating the company, so the terminal screens below run
		// with a login that carries it.
		SignedIn.withCompany("13800016003", "终端测试公司");
		Activity comment = open(CrmFollowUpNewCommentActivity.class,
				new Intent().putExtra("customerFollowId", "f1").putExtra("content", "电话回访"));
		// The desc view shows the content extra that was passed in.
		assertEquals("电话回访", ((TextView) comment.findViewById(R.id.desc)).getText().toString());
		AppDriver.type(comment, R.id.content, "好的");
		// Typing 好的, two characters, sets the counter to 2 out of 500.
		assertEquals("2/500", ((TextView) comment.findViewById(R.id.tvShowNum)).getText().toString());

		Activity radar = open(RadarActivity.class, new Intent());
		View sweep = radar.findViewById(R.id.image_radar);
		FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) radar.findViewById(R.id.absolute_radar).getLayoutParams();
		assertTrue(sweep.getLayoutParams().height > 0);
		// The sweep image and the radar area must have the same positive height.
		assertEquals(sweep.getLayoutParams().height, area.height);

		// a terminal made on the app's create screen, opened by its creator from the terminal list, then edited
		CreateTerminalActivity create = AppDriver.launch(CreateTerminalActivity.class);
		AppDriver.type(create, R.id.terminal_name_et, "南京路店");
		AppDriver.click(create, R.id.terminal_address_tv);
		CardLocation where = new CardLocation();
		where.setLatitude(31.23);
		where.setLongitude(121.47);
		where.setLocationName("南京路1号");
		where.setLocationTitle("南京路1号");
		// The location screen is never run: the intent the address tap started is answered at once
		// with a CardLocation in the location extra.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("location", where));
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		Activity mine = open(MyTerminalActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.listView);
		// The same trick as for the org tree: a row view from the adapter is passed as the clicked
		// view for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = AppDriver.follow(mine);
		// The name is polled with until rather than read once, since it may not be set when the
		// detail first opens.
		AppDriver.until("the terminal's name on its detail", () -> "南京路店".equals(((TextView) detail.findViewById(R.id.detail_terminal_name)).getText().toString()));
		shadowOf(detail).clickMenuItem(R.id.rechange_item);
		Activity edit = AppDriver.follow(detail);
		assertTrue(edit instanceof MyTerminalEditActivity);
		// On the edit screen, text1 must show the terminal_name label and detail_terminal_name the
		// terminal's own name.
		assertEquals(edit.getString(R.string.terminal_name), ((TextView) edit.findViewById(R.id.text1)).getText().toString());
		assertEquals("南京路店", ((TextView) edit.findViewById(R.id.detail_terminal_name)).getText().toString());

		// a picture on the device's card, opened from its cell in the chat's picture picker (which offers 原图): the
		// preview scans the device's pictures and shows the touched one
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "a.jpg");
		Bitmap pixels = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		pixels.eraseColor(Color.WHITE);
		assertTrue(FileUtils.saveBitmap(pixels, shot.getPath()));
		// The provider reads this static array on every query, so it is set before the provider is
		// registered and the picker opens; the picker will see exactly this one file.
		DevicePictures.paths = new String[] { shot.getPath() };
		// Registering the provider under MediaStore.AUTHORITY sends the picker's media-store
		// queries to DevicePictures.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		Activity picker = open(PickImageGridActivity.class, ConstantParams.getChooseImageOriginalIntent(RuntimeEnvironment.getApplication(), null, "Chat", 9));
		GridView cells = (GridView) picker.findViewById(R.id.grid_view);
		// Cell 0 is the camera cell, as PictureEditTest shows, so the picture's cell is child 1;
		// the test waits until that cell has been drawn.
		AppDriver.until("the picture's cell", () -> cells.getChildCount() > 1 && AppDriver.drawn(cells.getChildAt(1)));
		AppDriver.tap(cells.getChildAt(1));
		Activity big = AppDriver.await(picker, AppDriver.LIMIT);
		// its bar over the pictures, with the choose box the code animates
		assertTrue(big.findViewById(R.id.action_choose_checkbox) instanceof ImageView);
		assertEquals("原图", ((TextView) big.findViewById(R.id.look_size)).getText().toString());
		// a touch on the picture shows the bars: 原图 and 发送 at the bottom of the window
		AppDriver.until("the picture", () -> big.findViewById(R.id.frescoImageView) != null
				&& AppDriver.drawn(big.findViewById(R.id.frescoImageView)));
		AppDriver.tap(big.findViewById(R.id.frescoImageView));
		View original = big.findViewById(R.id.look_size);
		View send = big.findViewById(R.id.text_send_title);
		View bar = big.findViewById(R.id.bottom_layout);
		// within compares global visible rects, so the check holds only once both bars are drawn
		// and the 原图 and 发送 rects lie inside the bottom bar's rect.
		AppDriver.until("the bars, 原图 and 发送 on the bottom one, in the window", () -> AppDriver.drawn(big.findViewById(R.id.top_Layout))
				&& AppDriver.drawn(bar) && AppDriver.drawn(original) && AppDriver.drawn(send) && within(original, bar) && within(send, bar));
		assertEquals(big.getString(R.string.send_big_image_menu), ((TextView) send).getText().toString());
	}

	/** The device's pictures (device data), as the media store lists them. */
	public static class DevicePictures extends ContentProvider {
		/**
		 * Static, so a test can set it before Robolectric creates the provider; the empty default
		 * makes every query return an empty cursor.
		 */
		static String[] paths = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query returns one DATA column with one row per path, whatever its uri,
			// projection, selection or sort order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports a successful start, since there is nothing to load.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as image/jpeg.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update both report zero
			// rows.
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
	public void theLoginScreenShowsTheLogoItLoadsByNumber() throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		ImageView logo = (ImageView) login.findViewById(R.id.company_logo);
		// The logo is polled until it is a RoundedBitmapDrawable, since it may be set after
		// launch; the assert below repeats the check with the drawable as the message.
		AppDriver.until("the logo", () -> logo.getDrawable() instanceof RoundedBitmapDrawable);
		Drawable shown = logo.getDrawable();
		assertTrue(String.valueOf(shown), shown instanceof RoundedBitmapDrawable);
		// getBitmap returns the source bitmap, and the rounding does not change its pixels, so the
		// corner pixel can be compared as is.
		Bitmap bitmap = ((RoundedBitmapDrawable) shown).getBitmap();
		// the login_logo placeholder, pinned to the number the code names
		assertEquals(0xFFFB8C00, bitmap.getPixel(0, 0));
	}

	/** Whether what is drawn of inner lies inside what is drawn of outer. */
	private static boolean within(View inner, View outer) {
		Rect in = new Rect();
		Rect out = new Rect();
		// getGlobalVisibleRect returns false when no part of the view is visible, and &&
		// short-circuits, so a view that is not drawn makes the result false before contains runs.
		return inner.getGlobalVisibleRect(in) && outer.getGlobalVisibleRect(out) && out.contains(in);
	}

	/**
	 * Searches the view tree depth-first for the first TextView whose text equals text;
	 * contentEquals compares the characters of any CharSequence. Returns null when no view
	 * matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// The instanceof test is part of the loop condition, so the loop ends at once for a view
		// that is not a group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		// The extras are copied into a new Intent, and its component is set by class name in the
		// app's package, so the screen opens as if its caller had started it; the method idles
		// 1500 before returning the activity.
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		AppDriver.idle(1500);
		return a;
	}
}
