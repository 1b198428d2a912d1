/*
 * Stand-in for the PhotoEdit library's ClipImageView (cn.jarlen.photoedit, not served): shows a
 * Bitmap under a square clip frame in the middle of the view; one finger moves the image, two
 * fingers zoom it, and clip() returns the pixels inside the frame.
 */
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ClipImageView extends View {

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint dim = new Paint();
    private final Paint border = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean placed;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0xaa000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    /** The square frame: centred, its side the view's shorter side less a 1/10 margin each way. */
    private RectF frame() {
        float w = getWidth(), h = getHeight();
        float side = Math.min(w, h) * 0.8f;
        return new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    /** First placement: the image scaled to cover the frame, centred on it. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF f = frame();
        float s = Math.max(f.width() / bitmap.getWidth(), f.height() / bitmap.getHeight());
        matrix.setScale(s, s);
        matrix.postTranslate(f.centerX() - bitmap.getWidth() * s / 2, f.centerY() - bitmap.getHeight() * s / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF f = frame();
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(f, Path.Direction.CCW);
        canvas.drawPath(outside, dim);
        canvas.drawRect(f, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    break;
            }
        }
        return true;
    }

    /**
     * The pixels inside the frame, at the frame's size on screen. Before the view is laid out the
     * frame is the middle square of the image.
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        place();
        RectF f = frame();
        Bitmap out = Bitmap.createBitmap(Math.round(f.width()), Math.round(f.height()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.translate(-f.left, -f.top);
        c.drawBitmap(bitmap, matrix, null);
        return out;
    }
}
