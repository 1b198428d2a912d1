package cn.jarlen.photoedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.jarlen.photoedit.crop.CropImageView;
import cn.jarlen.photoedit.mosaic.MosaicView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The photo-edit stand-ins change the pixels they should (native graphics: Canvas draws for real). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /** Every pixel a different colour: red grows to the right, green downwards. */
    private static Bitmap gradient(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.rgb(x * 2, y * 2, 100));
            }
        }
        return b;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Bitmap drawn(View v) {
        Bitmap out = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        return out;
    }

    @Test
    public void mosaicFillsTheTouchedCellAndRevokeRestoresIt() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            gradient(64, 64).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MosaicView view = new MosaicView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 64, 64);
        view.setSrcPath(src.getPath());

        touch(view, MotionEvent.ACTION_DOWN, 4, 4);
        touch(view, MotionEvent.ACTION_UP, 4, 4);
        Bitmap after = drawn(view);
        assertEquals(after.getPixel(8, 8), after.getPixel(0, 0));
        assertEquals(after.getPixel(8, 8), after.getPixel(15, 15));
        assertEquals(Color.rgb(40, 40, 100), after.getPixel(20, 20));

        view.oneRevoke();
        Bitmap revoked = drawn(view);
        assertNotEquals(revoked.getPixel(8, 8), revoked.getPixel(0, 0));
    }

    @Test
    public void cropKeepsTheDraggedFrameAndRotateTurnsTheImage() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        view.setImageBitmap(RuntimeEnvironment.getApplication(), gradient(100, 50), false);

        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 20, 10);
        touch(view, MotionEvent.ACTION_UP, 20, 10);
        Bitmap cropped = view.getCroppedImage();
        assertEquals(80, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        assertEquals(Color.rgb(40, 20, 100), cropped.getPixel(0, 0));

        view.rotateImage(270);
        Bitmap turned = view.getCroppedImage();
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }
}
