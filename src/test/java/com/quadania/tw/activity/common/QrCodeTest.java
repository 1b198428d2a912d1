package com.quadania.tw.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.MineQrCodeActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.lib_zxing.activity.CodeUtils;
import com.quadania.tw.utils.QrCodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** My QR code: the picture on my QR screen encodes my id and decodes back to it. */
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
}
