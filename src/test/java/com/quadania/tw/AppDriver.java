package com.quadania.tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.utils.SharedUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.AccountsArea;
import standin.backend.Backend;
import standin.backend.FriendsGroupsArea;
import standin.im.ImServer;

/** Test helper: the stand-in servers, the app pointed at them, and the screens the app opens. */
public class AppDriver {
	/** How long a step may take to come about on a busy machine. */
	public static final long LIMIT = 60000;
	public final Backend backend;
	public final ImServer im;

	public AppDriver() throws Exception {
		backend = Backend.start();
		im = ImServer.start();
		Context app = RuntimeEnvironment.getApplication();
		SharedHelper.setServerAddress(app, backend.getAddress());
		HttpAddress.setServerAddress(backend.getAddress());
		HttpAddress.setExpServerAddress("http://" + backend.getAddress());
		NetIPInfo.newInstance(app).setNetAddress(im.getHost());
		NetIPInfo.newInstance(app).setNetPort(im.getPort());
		im.setGroupDirectory(id -> {
			FriendsGroupsArea.Group g = backend.area(FriendsGroupsArea.class).group(id);
			return g == null ? null : new LinkedHashSet<>(g.members);
		});
	}

	/**
	 * Stops the stand-ins. The test's app process ends with it: the preference stores SharedUtils
	 * keeps from its first Context go with it, as the next test's app has its own, fresh files, and
	 * so does the camera picture it last put in the gallery.
	 */
	public void stop() {
		backend.stop();
		im.stop();
		try {
			for (Field f : SharedUtils.class.getDeclaredFields()) {
				if (f.getType() == SharedPreferences.class || f.getName().equals("mInsertedImgPath")) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Runs the main looper for a while, so posted work, delays and server answers arrive: at least millis both of
	 * time and of the looper's clock, then on while a request the app sent is unanswered (up to LIMIT), so a
	 * busy machine's slow answers arrive too. The clock moves on in 10 ms steps with a bounded number of tasks a
	 * step, so a view animation that posts itself again (the pull-to-refresh scroller) cannot hold the looper.
	 */
	public static void idle(long millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis;
		for (long clock = 0, asked = 1; clock < millis || System.currentTimeMillis() < end
				|| asked > 0 && System.currentTimeMillis() < end + LIMIT; clock += 10) {
			asked = answered() ? 0 : 1; // answers that came in meanwhile are handled in this step
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			asked += answered() ? 0 : 1; // and the requests their handling sent are waited for
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	/** Runs the main looper until done holds; fails after LIMIT, naming what did not come about. */
	public static void until(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + LIMIT;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not within " + LIMIT / 1000 + " s: " + what);
			}
			idle(100);
		}
	}

	/** The time now on the wall clock and on the looper's clock, for untilTapsTaken after a tap. */
	public static long[] clocks() {
		return new long[] { System.currentTimeMillis(), SystemClock.uptimeMillis() };
	}

	/**
	 * Runs the main looper until 0.8 s have passed on both clocks since tapped (clocks() taken after a tap), as the
	 * app's buttons take a second tap within 800 ms as a double tap (Utils.isFastDoubleClick) and do nothing.
	 */
	public static void untilTapsTaken(long[] tapped) throws InterruptedException {
		until("the app taking a tap again", () -> System.currentTimeMillis() - tapped[0] >= 800 && SystemClock.uptimeMillis() - tapped[1] >= 800);
	}

	/**
	 * Runs the main looper until the app has shown a toast with text after the first shown of its toasts (a count
	 * ShadowToast.shownToastCount gave before the step; 0: any toast of the test); fails after LIMIT.
	 */
	public static void untilToast(int shown, String text) throws InterruptedException {
		until("the toast " + text, () -> {
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			return toasts.subList(shown, toasts.size()).stream()
					.anyMatch(t -> text.equals(ReflectionHelpers.getField(shadowOf(t), "text")));
		});
	}

	/** Runs the main looper until the app has sent a broadcast with action; the last one of them. Fails after LIMIT. */
	public static Intent untilBroadcast(String action) throws InterruptedException {
		Intent[] last = new Intent[1];
		until("the broadcast " + action, () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (action.equals(i.getAction())) {
					last[0] = i;
				}
			}
			return last[0] != null;
		});
		return last[0];
	}

	/** Whether every request the app sent through XHttpClient has been answered (its answer may wait on the looper). */
	public static boolean answered() {
		try {
			Field f = XHttpClient.class.getDeclaredField("asyncClient");
			f.setAccessible(true);
			AsyncHttpClient client = (AsyncHttpClient) f.get(null);
			return client == null || ((ThreadPoolExecutor) client.getThreadPool()).getActiveCount() == 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that from started last, brought up; null when it started none. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits up to millis for from to start another screen and brings it up. */
	public static Activity await(Activity from, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Activity next;
		while ((next = follow(from)) == null && System.currentTimeMillis() < end) {
			idle(100);
		}
		return next;
	}

	/**
	 * Waits until from has started a screen for a result and brings it up as the system does: knowing its caller
	 * (getCallingActivity), so that it hands its answer back. Fails after LIMIT.
	 */
	public static Activity awaitForResult(Activity from) throws Exception {
		until("a screen started for a result", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		shadowOf(screen.get()).setCallingActivity(from.getComponentName());
		return screen.setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Whether v is shown and some of it is drawn inside its window (not 0 wide or high, not scrolled or clipped out). */
	public static boolean drawn(View v) {
		return seen(v) != null;
	}

	/** What is drawn of v inside its window, in the window's coordinates; null when nothing is. */
	private static Rect seen(View v) {
		Rect seen = new Rect();
		View screen = v.getRootView();
		return v.isShown() && v.getGlobalVisibleRect(seen) && seen.intersect(0, 0, screen.getWidth(), screen.getHeight()) ? seen : null;
	}

	/** Scrolls v into its window as a swipe would (the scrolling parents bring it on screen); waits until it is drawn. */
	public static void scrollIntoWindow(View v) throws InterruptedException {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		until(v.getResources().getResourceEntryName(v.getId()) + " in the window", () -> drawn(v));
	}

	/** Touches v as a user does: a press and a release in the middle of what is drawn of it, sent to its window. Fails when v is not drawn. */
	public static void tap(View v) {
		Rect seen = seen(v);
		if (seen == null) {
			throw new AssertionError("not drawn inside the window: " + (v.getId() == View.NO_ID ? v : v.getResources().getResourceEntryName(v.getId())));
		}
		long t = SystemClock.uptimeMillis();
		View screen = v.getRootView();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
	}

	/** Swipes the pager one page on as a finger does (pressed in its middle, moved half its width left, let go); draws until the page has settled. */
	public static void swipePage(ViewPager pager) throws InterruptedException {
		Rect seen = seen(pager);
		if (seen == null) {
			throw new AssertionError("not drawn inside the window: " + pager.getResources().getResourceEntryName(pager.getId()));
		}
		int page = pager.getCurrentItem() + 1;
		long t = SystemClock.uptimeMillis();
		View screen = pager.getRootView();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					seen.exactCenterX() - pager.getWidth() / 2f * i / 10, seen.exactCenterY(), 0));
		}
		until("page " + page + " settled", () -> {
			screen.draw(new Canvas());
			return pager.getScrollX() == page * pager.getWidth();
		});
	}

	/** Taps the dialog's key id once the dialog has drawn it; waits until the key closes the dialog. */
	public static void tapClosing(Dialog dialog, int id) throws InterruptedException {
		View key = dialog.findViewById(id);
		until(key.getResources().getResourceEntryName(id) + " drawn", () -> drawn(key));
		tap(key);
		until("the dialog closed by " + key.getResources().getResourceEntryName(id), () -> !dialog.isShowing());
	}

	/** Turns the date dialog's day wheel (np_date) one day on, as the down key does; draws the dialog until the wheel shows it. */
	public static void nextDay(Dialog dialog) throws InterruptedException {
		NumberPicker days = (NumberPicker) dialog.findViewById(R.id.np_date);
		until("the day wheel drawn", () -> drawn(days));
		String day = days.getDisplayedValues()[days.getValue()];
		days.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		until("the day wheel turned", () -> {
			dialog.getWindow().getDecorView().draw(new Canvas());
			return !day.equals(days.getDisplayedValues()[days.getValue()]);
		});
	}

	/** Takes a picture on the camera screen from the grid's add cell (its first) and hands it back; returns its bytes. */
	public static byte[] takePicture(Activity screen, GridView grid) throws Exception {
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return takePicture(screen, shadowOf(screen).getNextStartedActivity());
	}

	/** Takes a picture on the camera screen that screen started with take (TakePhotoActivity, TakePhotoOnlyActivity) and hands it back; returns its bytes. */
	public static byte[] takePicture(Activity screen, Intent take) throws Exception {
		Activity camera = Robolectric.buildActivity(Class.forName(take.getComponent().getClassName()).asSubclass(Activity.class), take).setup().get();
		// its preview surface comes up
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// a shutter tap within a second of the last tap the app took is passed over, and the user taps again
		until("the camera screen's picture", () -> {
			if (!camera.isFinishing()) {
				click(camera, R.id.btn_take);
			}
			return camera.isFinishing();
		});
		byte[] data = Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("path")).toPath());
		shadowOf(screen).receiveResult(take, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return data;
	}

	/** Waits for the app to start the service of type with the "type" extra kind and hands on its Intent; other starts are passed over. */
	public static Intent startedService(Class<?> type, int kind) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + LIMIT; System.currentTimeMillis() < end;) {
			Intent next = shadowOf(app).getNextStartedService();
			if (next == null) {
				idle(100);
			} else if (type.getName().equals(next.getComponent().getClassName()) && next.getIntExtra("type", 0) == kind) {
				return next;
			}
		}
		throw new AssertionError("not started: " + type.getName());
	}

	/** Presses the positive button of the dialog shown last. */
	public static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = d instanceof android.support.v7.app.AlertDialog
				? ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
		b.performClick();
	}

	/** The texts of the visible text views of the screen, in layout order. */
	public static List<String> visibleTexts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The row of list drawn now whose visible texts hold text; null when none is. */
	public static View rowShowing(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** In the file picker screen: touches name's row in 我的文件 and waits until it is the one file picked. */
	public static void selectMyFile(FileSelectActivity picker, String name) throws InterruptedException {
		ListView mine = (ListView) picker.findViewById(R.id.lvMyFile);
		until(name + "'s row in 我的文件", () -> rowShowing(mine, name) != null && drawn(rowShowing(mine, name)));
		tap(rowShowing(mine, name));
		until(name + " picked", () -> "已选中1个文件".equals(picker.getSupportActionBar().getTitle().toString()));
	}

	/**
	 * In the file picker screen started with pick: touches name's row in 我的文件, then 发送, and hands the pick back to
	 * screen.
	 */
	public static void pickMyFile(Activity screen, Intent pick, FileSelectActivity picker, String name) throws InterruptedException {
		selectMyFile(picker, name);
		tap(picker.findViewById(R.id.btn_send));
		until("the picker closed by 发送", picker::isFinishing);
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Touches an editor's 添加附件 (attach_root) and returns the pager of the panel it shows. */
	public static ViewPager attachPanel(Activity editor) throws InterruptedException {
		scrollIntoWindow(editor.findViewById(R.id.attach_root));
		tap(editor.findViewById(R.id.attach_root));
		until("the 添加附件 panel", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_pager);
	}

	/** On an editor, 添加附件 → 文件 (the panel's first page), then name's row in 我的文件 and 发送, handed back to the editor. */
	public static void attachMyFile(Activity editor, String name) throws InterruptedException {
		ViewPager pages = attachPanel(editor);
		((GridView) ((View) pages.getAdapter().instantiateItem(pages, 0)).findViewById(R.id.add_grid)).performItemClick(null, 2, 2);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		pickMyFile(editor, pick, Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get(), name);
	}

	/** The texts of the visible text views under v, in layout order. */
	public static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof TextView && ((TextView) v).getHint() != null) {
			out.add("[" + ((TextView) v).getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Searches word from the main screen's 搜索 (its menu) as a user does, typing it and pressing the search key;
	 * returns the search screen once the answer has come.
	 */
	public static Activity search(Activity main, String word) throws Exception {
		shadowOf(main).clickMenuItem(R.id.search_member);
		long[] tapped = clocks();
		Activity query = follow(main);
		type(query, R.id.search_edit, word);
		((TextView) query.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until("the search's answer", () -> answered() && (!rows(query).isEmpty() || query.findViewById(R.id.empty_hint).getVisibility() == View.VISIBLE));
		untilTapsTaken(tapped); // the next search's 搜索
		return query;
	}

	/** The rows of a screen's list (R.id.listView), each as its visible texts joined by " | ". */
	public static List<String> rows(Activity a) {
		return rows(a, R.id.listView);
	}

	/** The rows of a screen's list (a ListView or StickyListHeadersListView) that show texts, each as its visible texts joined by " | ". */
	public static List<String> rows(Activity a, int id) {
		View v = a.findViewById(id);
		ListAdapter adapter = v instanceof StickyListHeadersListView ? ((StickyListHeadersListView) v).getAdapter() : ((ListView) v).getAdapter();
		ViewGroup parent = v instanceof StickyListHeadersListView ? ((StickyListHeadersListView) v).getWrappedList() : (ViewGroup) v;
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(adapter.getView(i, null, parent), texts);
			if (!texts.isEmpty()) {
				out.add(String.join(" | ", texts));
			}
		}
		return out;
	}

	/** Taps the chat's 更多 panel item with this title; returns the Intent of the screen it starts. */
	public static Intent sendMore(Activity chat, int title) {
		click(chat, R.id.cb_more);
		ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewPager pages = (ViewPager) panel.getChildAt(0);
		// the pages' grids, made once and kept by the panel: those the pager shows, then the others
		List<GridView> grids = new ArrayList<>();
		for (int p = 0; p < pages.getChildCount(); p++) {
			grids.add((GridView) pages.getChildAt(p));
		}
		for (int p = grids.size(); p < pages.getAdapter().getCount(); p++) {
			grids.add((GridView) pages.getAdapter().instantiateItem(pages, p));
		}
		for (GridView grid : grids) {
			View cell = null;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				cell = grid.getAdapter().getView(i, cell, grid);
				if (chat.getString(title).equals(((TextView) cell.findViewById(R.id.title)).getText().toString())) {
					cell.findViewById(R.id.item_root).performClick();
				}
			}
		}
		return shadowOf(chat).getNextStartedActivity();
	}

	/** Registers phone/password through the app's own phone register screen; returns the screen it ends on. */
	public static Activity register(Activity phoneRegister, String phone, String password) throws Exception {
		submitRegistration(phoneRegister, phone, password);
		return follow(phoneRegister);
	}

	/**
	 * Goes through the phone register screen's three pages (phone, the code the phone receives, typed as its user
	 * types it, password) and waits until the screen has signed the new user in and closed; the screen it started
	 * is not brought up.
	 */
	public static void submitRegistration(Activity phoneRegister, String phone, String password) throws Exception {
		ViewFlipper pages = (ViewFlipper) phoneRegister.findViewById(R.id.view_flipper);
		type(phoneRegister, R.id.edit_phone, phone);
		click(phoneRegister, R.id.btn_phone_next);
		confirmDialog();
		until("the code page of " + phone, () -> pages.getDisplayedChild() == 1);
		type(phoneRegister, R.id.edit_code, Backend.current().area(AccountsArea.class).sentCode(phone));
		click(phoneRegister, R.id.btn_code_next);
		until("the password page of " + phone, () -> pages.getDisplayedChild() == 2);
		type(phoneRegister, R.id.edit_pwd, password);
		type(phoneRegister, R.id.edit_pwd_sure, password);
		click(phoneRegister, R.id.btn_pwd_next);
		until("the registration of " + phone, phoneRegister::isFinishing);
	}
}
