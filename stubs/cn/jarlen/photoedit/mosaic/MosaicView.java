/*
 * Stand-in for the PhotoEdit library's MosaicView (cn.jarlen.photoedit, not served): shows the
 * image at setSrcPath fitted in the view; a finger drawn over it turns the grid cells it passes
 * into mosaic (each cell filled with the colour of its middle pixel). oneRevoke takes back the
 * last stroke; save writes the result as a JPEG beside the source, at getOutPath.
 */
package cn.jarlen.photoedit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MosaicView extends View {

    /** Side of a mosaic cell, in the image's pixels. */
    private static final int CELL = 16;

    private String srcPath;
    private String outPath;
    private Bitmap source;
    private Bitmap result;
    private final List<Set<Long>> strokes = new ArrayList<>();
    private final Matrix toView = new Matrix();
    private final Paint cellPaint = new Paint();

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcPath(String path) {
        srcPath = path;
        try (FileInputStream in = new FileInputStream(path)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            source = null;
        }
        strokes.clear();
        render();
    }

    public String getOutPath() {
        return outPath;
    }

    public void oneRevoke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            render();
        }
    }

    /** Writes the image with its mosaic; false when there is no image or the file can't be written. */
    public boolean save() {
        if (result == null || srcPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File out = new File(src.getParentFile(), "mosaic_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        outPath = out.getAbsolutePath();
        return true;
    }

    private void render() {
        if (source == null) {
            result = null;
            invalidate();
            return;
        }
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Set<Long> stroke : strokes) {
            for (long cell : stroke) {
                int cx = (int) (cell >> 32), cy = (int) cell;
                int left = cx * CELL, top = cy * CELL;
                int midX = Math.min(left + CELL / 2, source.getWidth() - 1);
                int midY = Math.min(top + CELL / 2, source.getHeight() - 1);
                cellPaint.setColor(source.getPixel(midX, midY));
                canvas.drawRect(left, top, Math.min(left + CELL, source.getWidth()),
                        Math.min(top + CELL, source.getHeight()), cellPaint);
            }
        }
        invalidate();
    }

    private void updateMatrix() {
        toView.reset();
        if (source != null && getWidth() > 0 && getHeight() > 0) {
            toView.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result != null) {
            updateMatrix();
            canvas.drawBitmap(result, toView, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            strokes.add(new LinkedHashSet<Long>());
        }
        if (strokes.isEmpty()) {
            return true;
        }
        updateMatrix();
        Matrix toImage = new Matrix();
        toView.invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        if (p[0] >= 0 && p[1] >= 0 && p[0] < source.getWidth() && p[1] < source.getHeight()) {
            long cell = ((long) ((int) p[0] / CELL) << 32) | ((int) p[1] / CELL);
            if (strokes.get(strokes.size() - 1).add(cell)) {
                render();
            }
        }
        return true;
    }
}
