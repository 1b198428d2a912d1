/*
 * Robolectric tests of the profile, settings, about and account-security screens. Before each
 * test, SignedIn.as signs in as PHONE. Results are checked on two sides: on screen, and in the
 * server's user record that serverUser reads through the AccountsArea of the AppDriver's backend.
 * Several tests call signInAgain to show that what was saved comes back. Native graphics mode lets
 * the avatar test read real bitmap pixels.
 */
package com.quadania.tw.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.AboutActivity;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.account.set.AccountSecurityActivity;
import com.quadania.tw.activity.account.set.SecurityChooseQuestionActivity;
import com.quadania.tw.activity.account.set.SecurityChooseQuestionDetailActivity;
import com.quadania.tw.activity.common.AchieveActivity;
import com.quadania.tw.activity.common.SignedIn;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.backend.AccountsArea;

/** The 我 tab's profile and settings screens and 账号与安全, from the Intents the app builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineScreensTest {
	/**
	 * The account every test signs in as; signInAgain pairs it with the password secret123.
	 */
	private static final String PHONE = "13800017101";
	private AppDriver servers;
	private AccountsArea accounts;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		// The backend's accounts area, used to read the server's user record and the codes it has
		// sent.
		accounts = servers.backend.area(AccountsArea.class);
		SignedIn.as(PHONE);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private JSONObject serverUser() {
		// The server's JSON for the signed-in user, looked up by the local model's id. It changes
		// only when a screen's request reached the server.
		return accounts.userById(me().getId()).json;
	}

	private static LoginModel me() {
		// The signed-in user's model as the application holds it, taking the application itself as
		// the context.
		return MyApplication.getAppInstance().getMineModel(MyApplication.getAppInstance());
	}

	@Test
	public void genderAndSignatureAreKept() throws Exception {
		MineDetailEditActivity edit = AppDriver.launch(MineDetailEditActivity.class);
		// Position 1 of the gender dialog's list is the choice that shows gender_male and stores
		// gender 1 on the server.
		AppDriver.click(edit, R.id.btn_gender);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		AppDriver.idle(1000);
		assertEquals(edit.getString(R.string.gender_male), ((TextView) edit.findViewById(R.id.gender)).getText().toString());
		assertEquals(1, serverUser().getInt("gender"));

		// Built with an empty sign_name extra, as the profile screen would start it.
		SignNameActivity sign = Robolectric.buildActivity(SignNameActivity.class,
				new Intent(edit, SignNameActivity.class).putExtra("sign_name", "")).setup().get();
		AppDriver.type(sign, R.id.sign_name, "认真工作");
		// The done menu item sends the signature and closes the screen, which the isFinishing
		// check confirms.
		shadowOf(sign).clickMenuItem(R.id.action_done);
		AppDriver.idle(1000);
		assertTrue(sign.isFinishing());
		assertEquals("认真工作", serverUser().getString("sign"));

		// Signing in again reloads the profile, so the checks below read what came back from the
		// server and not what was typed.
		signInAgain();
		MineDetailEditActivity again = AppDriver.launch(MineDetailEditActivity.class);
		assertEquals(edit.getString(R.string.gender_male), ((TextView) again.findViewById(R.id.gender)).getText().toString());
		assertEquals("认真工作", ((TextView) again.findViewById(R.id.sign)).getText().toString());
	}

	/** Signs in again from the login screen. */
	private static void signInAgain() throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		// Drains the started Intents the login screen's shadow still reports, so the await below
		// looks only at what the login click starts.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		AppDriver.type(login, R.id.email, PHONE);
		AppDriver.type(login, R.id.password, "secret123");
		AppDriver.click(login, R.id.btn_login);
		// Waits up to LIMIT for the screen the login starts.
		AppDriver.await(login, AppDriver.LIMIT);
	}

	@Test
	public void settingSwitchesAreKeptAndUpdateCheck() throws Exception {
		// a new account's upload switch is on, and stays so after signing in again
		MineSettingActivity first = AppDriver.launch(MineSettingActivity.class);
		// shownResource compares the resource a background was made from. save_1 marks a switch
		// that is on and save_0 one that is off.
		assertEquals(R.drawable.save_1, shownResource(first.findViewById(R.id.file_upload_switch_btn).getBackground()));
		// in a company, which lets its members choose what colleagues see: 隐私设置 turns on a friend and a colleague
		// switch, 新消息通知 the sound; each shows on again after signing in again
		Activity binding = AppDriver.launch(BindingActivity.class);
		// Creating a company first is what lets the privacy screen's colleague rows take taps. The
		// test waits until the create screen finishes.
		shadowOf(binding).clickMenuItem(R.id.action_create_company);
		Activity create = AppDriver.follow(binding);
		AppDriver.type(create, R.id.et_company_name, "隐私测试公司");
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.until("the company", create::isFinishing);
		AppDriver.click(first, R.id.privacy_setting);
		Activity privacy = privacyScreen(first);
		for (int row : new int[] { R.id.allow_friend_call_me, R.id.allow_colleague_email_me }) {
			// Counting toasts before each tap makes untilToast wait for a new op_ok, not one left
			// from the row before.
			int shown = ShadowToast.shownToastCount();
			AppDriver.click(privacy, row);
			AppDriver.untilToast(shown, privacy.getString(R.string.op_ok));
		}
		AppDriver.click(first, R.id.mBtnMsgAccept);
		Activity notify = AppDriver.follow(first);
		int shown = ShadowToast.shownToastCount();
		AppDriver.click(notify, R.id.nofity_sound_layout);
		AppDriver.untilToast(shown, notify.getString(R.string.op_ok));
		signInAgain();
		MineSettingActivity settings = AppDriver.launch(MineSettingActivity.class);
		assertEquals(R.drawable.save_1, shownResource(settings.findViewById(R.id.file_upload_switch_btn).getBackground()));
		AppDriver.click(settings, R.id.privacy_setting);
		privacy = privacyScreen(settings);
		for (int image : new int[] { R.id.friend_switch_call_img, R.id.colleague_switch_email_img }) {
			assertEquals(R.drawable.save_1, shownResource(privacy.findViewById(image).getBackground()));
		}
		// The stranger row was never tapped, so it must still show off.
		assertEquals(R.drawable.save_0, shownResource(privacy.findViewById(R.id.stranger_switch_call_img).getBackground()));
		AppDriver.click(settings, R.id.mBtnMsgAccept);
		assertEquals(R.drawable.save_1, shownResource(AppDriver.follow(settings).findViewById(R.id.nofity_sound_img).getBackground()));
		// Reads the cellular-upload flag, 0 or 1, so the toggle can be checked as 1 - before, both
		// on the device and on the server. For example, 0 becomes 1.
		int before = SharedHelper.getFileUploadGprsFlag(settings);
		AppDriver.click(settings, R.id.btn_file_upload);
		AppDriver.idle(1000);
		AppDriver.untilToast(0, settings.getString(R.string.op_ok));
		assertEquals(1 - before, SharedHelper.getFileUploadGprsFlag(settings));
		assertEquals(1 - before, serverUser().getInt("cellularUpload"));

		// 检查更新 lies below the window: scrolled into it, as a swipe would, and touched
		View update = settings.findViewById(R.id.update);
		AppDriver.scrollIntoWindow(update);
		AppDriver.tap(update);
		AppDriver.untilToast(0, settings.getString(R.string.version_no_more_note));
		// and the column scrolls on to its last row, 退出登录
		AppDriver.scrollIntoWindow(settings.findViewById(R.id.exit));
	}

	/** The 隐私设置 screen settings started, once the company's setting has made its colleague rows take taps. */
	private static Activity privacyScreen(MineSettingActivity settings) throws Exception {
		Activity privacy = AppDriver.follow(settings);
		// Waits on isClickable of the colleague email row, which turns true once the company's
		// setting has reached the screen.
		AppDriver.until("the company's setting", privacy.findViewById(R.id.allow_colleague_email_me)::isClickable);
		return privacy;
	}

	@Test
	public void avatarIsUploaded() throws Exception {
		// before any picture, the 我 tab and the profile show the default member picture
		assertEquals(R.drawable.default_member_icon, shownResource(mineTabImage().getDrawable()));
		MineDetailEditActivity edit = AppDriver.launch(MineDetailEditActivity.class);
		assertEquals(R.drawable.default_member_icon, shownResource(((ImageView) edit.findViewById(R.id.img)).getDrawable()));
		// Position 1 of the portrait dialog starts a pick for result, which the test answers by
		// hand with a saved photo.
		AppDriver.click(edit, R.id.btn_portrait);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// A 200x150 all-blue bitmap; assertShowsPhoto later looks for this blue.
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		String path = new File(edit.getCacheDir(), "photo.png").getPath();
		assertTrue(FileUtils.saveBitmap(photo, path));
		// The imgPath extra carries the saved file's path back, as the pick screen's result would.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgPath", path));

		// The picked photo makes the profile start the cropper for result. The cropper is built
		// from that very Intent and made visible so it can lay out the image.
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		NewPicCropperActivity cropper = Robolectric.buildActivity(NewPicCropperActivity.class, crop.intent).setup().visible().get();
		AppDriver.idle(300);
		shadowOf(cropper).clickMenuItem(R.id.action_done);
		AppDriver.idle(1500);
		// The cropper's own result code and Intent go back to the profile, which then uploads the
		// avatar.
		shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The server now holds an avatar, and the local model must hold the same value.
		assertFalse(serverUser().optString("avatar").isEmpty());
		assertEquals(serverUser().getString("avatar"), me().getAvatar());
		assertShowsPhoto((ImageView) edit.findViewById(R.id.img));

		// signed in again, the 我 tab and the profile show it
		signInAgain();
		assertShowsPhoto(mineTabImage());
		assertShowsPhoto((ImageView) AppDriver.launch(MineDetailEditActivity.class).findViewById(R.id.img));
	}

	@Test
	public void myDiaryListsNoAccomplishmentsInsteadOfAFailure() throws Exception {
		// nothing in the app makes an accomplishment: 我 → 我的日志 shows its empty list, not 网络请求失败
		MainActivity main = AppDriver.launch(MainActivity.class);
		AppDriver.click(main, R.id.rb_mine);
		// Page 4 is the 我 tab. instantiateItem returns its fragment, so the diary button in its
		// view can be clicked.
		Fragment mine = (Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 4);
		mine.getView().findViewById(R.id.btn_note).performClick();
		Activity diary = AppDriver.follow(main);
		// Waits for both the request's answer and the empty hint, so the checks see the list after
		// loading.
		AppDriver.until("the diary's answer", () -> AppDriver.answered() && diary.findViewById(R.id.empty_hint).isShown());
		assertEquals(AchieveActivity.class, diary.getClass());
		assertEquals(0, ((ListView) diary.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(diary.getString(R.string.no_diary_hint), ((TextView) diary.findViewById(R.id.empty_hint)).getText().toString());
		// No http_fail toast may have been shown at any point.
		assertFalse(ShadowToast.showedToast(diary.getString(R.string.http_fail)));
	}

	/** The picture of the main screen's 我 tab. */
	private static ImageView mineTabImage() {
		MainActivity main = AppDriver.launch(MainActivity.class);
		AppDriver.click(main, R.id.rb_mine);
		Fragment mine = (Fragment) main.mViewPager.getAdapter().instantiateItem(main.mViewPager, 4);
		return (ImageView) mine.getView().findViewById(R.id.img);
	}

	/** The drawable resource a view shows, 0 for none. */
	private static int shownResource(Drawable d) {
		// Robolectric records the resource id a drawable was made from. Mapping null to 0 lets
		// callers compare with a resource id without a null check.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Waits for the image view to show the blue photo the avatar test took. */
	private static void assertShowsPhoto(ImageView view) throws Exception {
		AppDriver.until("the photo shown", () -> {
			Drawable d = view.getDrawable();
			// Plain and rounded bitmap drawables both carry a bitmap. Any other drawable yields
			// null and keeps the wait going.
			Bitmap shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap()
					: d instanceof RoundedBitmapDrawable ? ((RoundedBitmapDrawable) d).getBitmap() : null;
			// The photo is all blue, so any scaled or cropped copy is blue at its centre, for
			// example (100, 75) for a 200x150 copy.
			return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.BLUE;
		});
	}

	@Test
	public void aboutScreenSaysTheAppIsUpToDate() throws Exception {
		AboutActivity about = AppDriver.launch(AboutActivity.class);
		AppDriver.click(about, R.id.rel_update);
		String upToDate = about.getString(R.string.version_no_more_note);
		// Waits for version_no_more_note among the toasts shown since the first.
		AppDriver.untilToast(0, upToDate);
	}

	@Test
	public void phoneAndEmailAreChanged() throws Exception {
		// Each change passes the same phone-code check, then is read back from the server record.
		changeAccount(R.id.change_phone, "13800017102");
		assertEquals("13800017102", serverUser().getString("phoneNumber"));
		changeAccount(R.id.change_email, "me@example.com");
		assertEquals("me@example.com", serverUser().getString("email"));
	}

	/** 账号与安全 row, check by a code to the phone, then the new phone or email with its own code. */
	private void changeAccount(int row, String value) throws Exception {
		// The passed code screen starts the screen where the new phone or email is typed.
		Activity check = checkByPhoneCode(row);
		Activity detail = AppDriver.follow(check);
		AppDriver.type(detail, R.id.etInput, value);
		AppDriver.click(detail, R.id.btnNextStep);
		AppDriver.idle(1000);
		Activity deep = AppDriver.follow(detail);
		// The code the server sent to the new value, read from the accounts area, proves the new
		// phone or email.
		AppDriver.type(deep, R.id.etInput, accounts.sentCode(value));
		AppDriver.click(deep, R.id.btnNextStep);
		AppDriver.idle(1000);
		// Accepts the dialog shown once the second code is sent.
		AppDriver.confirmDialog();
	}

	/** Opens the row's security check and passes it with the code sent to the account's phone. */
	private Activity checkByPhoneCode(int row) throws Exception {
		Activity security = AppDriver.launch(AccountSecurityActivity.class);
		AppDriver.click(security, row);
		Activity common = AppDriver.follow(security);
		AppDriver.idle(1000);
		AppDriver.click(common, R.id.relByPhoneCode);
		Activity code = AppDriver.follow(common);
		AppDriver.idle(1500);
		// The code sent to the account's current phone passes the check.
		AppDriver.type(code, R.id.etInput, accounts.sentCode(me().getPhone()));
		int shown = ShadowToast.shownToastCount();
		AppDriver.click(code, R.id.btnNextStep);
		AppDriver.idle(1000);
		// Waits for a 验证通过 toast newer than the count taken before the tap.
		AppDriver.untilToast(shown, "验证通过");
		// Returns the code screen, so callers can follow the screen it starts next.
		return code;
	}

	@Test
	public void securityQuestionsAreSetAndAsked() throws Exception {
		// The passed phone check starts the question chooser.
		SecurityChooseQuestionActivity choose = (SecurityChooseQuestionActivity) AppDriver.follow(
				checkByPhoneCode(R.id.change_security_anwser));
		AppDriver.idle(1000);
		int[] slots = { R.id.llQuestionOne, R.id.llQuestionTwo, R.id.llQuestionThree };
		int[] answers = { R.id.etQuestionOne, R.id.etQuestionTwo, R.id.etQuestionThree };
		// For each of the three slots, the question list is built from the chooser's request and
		// its first question is taken. The result goes back by hand, then the answer 答案 plus the
		// slot index is typed.
		for (int i = 0; i < 3; i++) {
			AppDriver.click(choose, slots[i]);
			ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
			Activity list = Robolectric.buildActivity(SecurityChooseQuestionDetailActivity.class, pick.intent).setup().get();
			AppDriver.idle(1000);
			ListView questions = (ListView) list.findViewById(R.id.lvSecurityQuestion);
			questions.performItemClick(null, 0, 0);
			// The question list's result Intent is handed back to the chooser.
			shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
			AppDriver.type(choose, answers[i], "答案" + i);
		}
		AppDriver.click(choose, R.id.btnNextStep);
		AppDriver.idle(1000);
		AppDriver.confirmDialog();

		Activity security = AppDriver.launch(AccountSecurityActivity.class);
		AppDriver.click(security, R.id.change_security_anwser);
		Activity common = AppDriver.follow(security);
		AppDriver.idle(1000);
		// With questions set, the check screen offers the question route.
		assertEquals(View.VISIBLE, common.findViewById(R.id.relBySecurityAnwser).getVisibility());
		AppDriver.click(common, R.id.relBySecurityAnwser);
		Activity ask = AppDriver.follow(common);
		AppDriver.idle(1000);
		// The check asks two of the three questions; which two is read from the screen.
		TextView[] asked = { (TextView) ask.findViewById(R.id.tvQuestionOne), (TextView) ask.findViewById(R.id.tvQuestionTwo) };
		String[] chosen = { ((TextView) choose.findViewById(R.id.tvQuestionOne)).getText().toString(),
				((TextView) choose.findViewById(R.id.tvQuestionTwo)).getText().toString(),
				((TextView) choose.findViewById(R.id.tvQuestionThree)).getText().toString() };
		int[] askedAnswers = { R.id.etQuestionOne, R.id.etQuestionTwo };
		for (int i = 0; i < 2; i++) {
			// The index of each asked question among the three chosen picks its answer. For
			// example, if the second one asked is the third one chosen, it gets 答案2.
			AppDriver.type(ask, askedAnswers[i], "答案" + Arrays.asList(chosen).indexOf(asked[i].getText().toString()));
		}
		int shown = ShadowToast.shownToastCount();
		AppDriver.click(ask, R.id.btnNextStep);
		AppDriver.idle(1000);
		AppDriver.untilToast(shown, "验证通过");
		// Passing the question check starts the question chooser, as the next started Intent
		// shows.
		assertEquals(SecurityChooseQuestionActivity.class.getName(),
				shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
	}
}
