package com.quadania.tw.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.MineQrCodeActivity;
import com.quadania.tw.activity.chat.AddFriendActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.lib_zxing.activity.CodeUtils;
import com.quadania.tw.utils.QrCodeUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** My QR code: the picture on my QR screen encodes my id and decodes back to it; a scanned code opens its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011005");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void myQrCodeEncodesMyIdAndDecodesBack() throws Exception {
		MineQrCodeActivity screen = AppDriver.launch(MineQrCodeActivity.class);
		AppDriver.idle(500);
		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		String myId = SharedHelper.getLoginInfoModel(RuntimeEnvironment.getApplication()).getId();
		assertEquals(QrCodeUtils.getUserQrCodeUrl(myId), CodeUtils.parseQRCode(qr));
		// a blank picture holds no code
		Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		assertNull(CodeUtils.parseQRCode(blank));
		assertNull(CodeUtils.createQRImage("", 100, 100));
	}

	@Test
	public void scannedMemberLinkEndingAtItsIdMarkerOpensTheMemberCard() throws Exception {
		// the add-friend screen's scan reads a picture from the album whose code is a member link cut off after "id="
		Activity add = AppDriver.launch(AddFriendActivity.class);
		shadowOf(add).clearNextStartedActivities(); // the screens signing in started are passed over
		AppDriver.tap(add.findViewById(R.id.btn_scan));
		Activity capture = AppDriver.awaitForResult(add);
		shadowOf(capture).clickMenuItem(R.id.action_album);
		Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
		File picture = new File(capture.getExternalFilesDir(null), "link.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			CodeUtils.createQRImage("http://api.service.example/user?id=", 300, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(add).clearNextStartedActivities(); // and the scan's and the album's
		shadowOf(add).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Activity card = AppDriver.follow(add);
		assertTrue("the screen the scan opened: " + card, card instanceof MemberDetailActivity);
	}
}
