/*
 * Drives the picture picker, cropper and editor screens under Robolectric with native graphics, so
 * bitmaps saved to disk decode back with real pixels. Each test registers and signs in one account
 * in setUp, and tearDown stops the AppDriver that setUp created. The first test checks that a
 * camera result still reaches the picker after it has been destroyed and rebuilt from its saved
 * Bundle. The second carries one camera picture through three hand-offs: the picker's imgPath, the
 * cropper's resultUri and the editor's imgPath. It then checks that the edited file is a different
 * file from the cropped one and differs from it in at least one pixel.
 */
package com.quadania.tw.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A picture taken in the picker, cropped and drawn on comes back as a new, changed picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditTest {
	/**
	 * Held only so tearDown can stop the same instance that setUp created.
	 */
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		// The sign-in goes through SignedIn, which submits the app's phone register screen, so it
		// runs after the AppDriver exists.
		SignedIn.as("13800011004");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void pictureTakenWhileThePickerWasRecreatedComesBack() throws Exception {
		// The same intent is used again when the picker is rebuilt, so both instances read
		// identical extras.
		Intent pickIntent = ConstantParams.getChooseImageIntent(RuntimeEnvironment.getApplication(), 0, "MineDetailEditActivity", 1);
		ActivityController<PickImageGridActivity> first = Robolectric.buildActivity(PickImageGridActivity.class, pickIntent).setup();
		((GridView) first.get().findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
		// the picker's process ends while the camera is in front; it comes back from its saved state
		Bundle saved = new Bundle();
		// Pause, stop, save and destroy follow the order the system uses when it reclaims an
		// activity in the background; the filled Bundle is the only state passed on to the new
		// instance.
		first.pause().stop().saveInstanceState(saved).destroy();
		// setup(saved) hands the Bundle to the new picker's creation, so the rebuilt picker can
		// recover the pending camera request only from what it saved.
		PickImageGridActivity again = Robolectric.buildActivity(PickImageGridActivity.class, pickIntent).setup(saved).get();
		String output = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The picture must already exist at the camera's output path before the result arrives; a
		// blank 20x15 bitmap is enough.
		assertTrue(FileUtils.saveBitmap(Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888), output));
		// The result comes with null data, as a camera that writes to EXTRA_OUTPUT may send it, so
		// the picker has only the path it remembered.
		shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// An imgPath equal to the camera's output path shows that the path survived the
		// recreation.
		assertEquals(output, shadowOf(again).getResultIntent().getStringExtra("imgPath"));
	}

	@Test
	public void pickedCroppedAndEditedPictureIsChanged() throws Exception {
		android.content.Context host = RuntimeEnvironment.getApplication();
		Intent pickIntent = ConstantParams.getChooseImageIntent(host, 0, "MineDetailEditActivity", 1);
		PickImageGridActivity pick = Robolectric.buildActivity(PickImageGridActivity.class, pickIntent).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.grid_view);
		grid.performItemClick(null, 0, 0);
		Intent camera = shadowOf(pick).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		// A uniformly white photo means any stroke the editor draws changes at least one pixel.
		photo.eraseColor(Color.WHITE);
		assertTrue(FileUtils.saveBitmap(photo, output.getPath()));
		// receiveResult delivers RESULT_OK with no data, matched to the request the camera intent
		// was started with.
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity picked = shadowOf(pick);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		String path = picked.getResultIntent().getStringExtra("imgPath");
		// The default is false, so this fails when the isFromCamera extra is missing as well as
		// when it is false.
		assertTrue(picked.getResultIntent().getBooleanExtra("isFromCamera", false));

		// The rate 0.75 equals the photo's 150 over 200.
		Intent cropIntent = new Intent(host, CommonCropperActivity.class).putExtra("path", path).putExtra("rate", 0.75f);
		CommonCropperActivity crop = Robolectric.buildActivity(CommonCropperActivity.class, cropIntent).setup().visible().get();
		AppDriver.idle(300);
		shadowOf(crop).clickMenuItem(R.id.action_done);
		// resultUri holds a Uri string; getPath drops the scheme so BitmapFactory can open the
		// file.
		String cropped = Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("resultUri")).getPath();
		assertNotNull(BitmapFactory.decodeFile(cropped));

		Intent editIntent = new Intent(host, ImageEditActivity.class).putExtra("imgPath", cropped);
		ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, editIntent).setup().visible().get();
		AppDriver.idle(300);
		View board = edit.findViewById(R.id.drawView);
		long t = SystemClock.uptimeMillis();
		// The three events share one downTime and make a single stroke from (5,5) to (60,40),
		// which lies inside the 200x150 photo.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
		shadowOf(edit).clickMenuItem(R.id.action_done);
		String edited = shadowOf(edit).getResultIntent().getStringExtra("imgPath");
		Bitmap before = BitmapFactory.decodeFile(cropped);
		Bitmap after = BitmapFactory.decodeFile(edited);
		// The editor must write a new file; if it overwrote the cropped file, both decodes would
		// read the same pixels and the comparison below would mean nothing.
		assertTrue(!edited.equals(cropped));
		boolean changed = false;
		// Only the overlapping width and height are compared, so pictures of different sizes
		// cannot make getPixel throw; the !changed check in both loop conditions ends the scan at
		// the first difference.
		for (int x = 0; x < Math.min(before.getWidth(), after.getWidth()) && !changed; x++) {
			for (int y = 0; y < Math.min(before.getHeight(), after.getHeight()) && !changed; y++) {
				changed = before.getPixel(x, y) != after.getPixel(x, y);
			}
		}
		assertTrue(changed);
	}
}
