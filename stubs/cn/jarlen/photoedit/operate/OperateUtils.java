/*
 * Stand-in for the PhotoEdit library's OperateUtils (cn.jarlen.photoedit, not served): fits a
 * photo to the screen for editing and makes text objects for a DrawingBoardView.
 */
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;

import cn.jarlen.photoedit.scrawl.DrawingBoardView;

public class OperateUtils {

    private final Context context;

    public OperateUtils(Context context) {
        this.context = context;
    }

    /**
     * The photo turned upright by its EXIF orientation (read from path) and scaled to fit the
     * screen, keeping its aspect ratio.
     */
    public Bitmap compressionFiller(Bitmap bitmap, String path) {
        Matrix m = new Matrix();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) m.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) m.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) m.postRotate(270);
        } catch (IOException e) {
            // no EXIF: keep as is
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = Math.min((float) dm.widthPixels / upright.getWidth(), (float) dm.heightPixels / upright.getHeight());
        int w = Math.max(1, Math.round(upright.getWidth() * scale));
        int h = Math.max(1, Math.round(upright.getHeight() * scale));
        return Bitmap.createScaledBitmap(upright, w, h, true);
    }

    /**
     * A text object at (x, y) on the board in 20sp type; quadrant is not used by the stand-in.
     * Null for empty text.
     */
    public TextObject getTextObject(String text, DrawingBoardView view, int quadrant, int x, int y) {
        if (text == null || text.length() == 0) {
            return null;
        }
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        return new TextObject(text, x, y, size);
    }
}
