/*
 * Stand-in for the PhotoEdit library's CropImageView (cn.jarlen.photoedit, not served): shows a
 * Bitmap fitted in the view with a crop frame over it. Dragging near a corner moves that corner,
 * dragging inside moves the frame; getCroppedImage cuts the frame's pixels out of the Bitmap and
 * rotateImage turns the Bitmap. The frame starts as the whole image.
 */
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jarlen.photoedit.listener.OnCorpTouchListener;

public class CropImageView extends View {

    private static final float MIN_SIDE = 20f;

    private Bitmap bitmap;
    private Bitmap cornerBitmap;
    private boolean guidelines;
    private boolean fixedAspectRatio;
    private OnCorpTouchListener cropTouchListener;
    /** The crop frame in the Bitmap's pixels. */
    private final RectF crop = new RectF();
    private final Matrix toView = new Matrix();
    private final Paint dim = new Paint();
    private final Paint line = new Paint();
    private int dragCorner = -1;
    private boolean dragFrame;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2f);
    }

    public void setCropOverlayCornerBitmap(Bitmap cornerBitmap) {
        this.cornerBitmap = cornerBitmap;
        invalidate();
    }

    /** Shows the Bitmap with the frame over all of it (the flag is not used by the stand-in). */
    public void setImageBitmap(Context context, Bitmap bitmap, boolean afterCrop) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** 0 hides the rule-of-thirds lines, any other value shows them. */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines != 0;
        invalidate();
    }

    /** When fixed, corner drags keep the frame's current width-to-height ratio. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setOnCropTouchListener(OnCorpTouchListener listener) {
        this.cropTouchListener = listener;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (r.width() <= 0 || r.height() <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** Turns the image clockwise by the angle; the frame covers the whole turned image. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(getContext(), Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true), false);
    }

    private void updateMatrix() {
        toView.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, toView, null);
        RectF f = new RectF();
        toView.mapRect(f, crop);
        RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(img);
        canvas.drawRect(img.left, img.top, img.right, f.top, dim);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, dim);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, dim);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, dim);
        canvas.drawRect(f, line);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, line);
                canvas.drawLine(f.left, y, f.right, y, line);
            }
        }
        if (cornerBitmap != null) {
            float hw = cornerBitmap.getWidth() / 2f, hh = cornerBitmap.getHeight() / 2f;
            for (float[] c : corners(f)) {
                canvas.drawBitmap(cornerBitmap, c[0] - hw, c[1] - hh, null);
            }
        }
    }

    private static float[][] corners(RectF f) {
        return new float[][]{{f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float reach = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 10f;
                dragCorner = -1;
                float[][] cs = corners(crop);
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(cs[i][0] - p[0]) < reach && Math.abs(cs[i][1] - p[1]) < reach) {
                        dragCorner = i;
                    }
                }
                dragFrame = dragCorner < 0 && crop.contains(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(p[0], p[1]);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(p[0], p[1]);
                dragCorner = -1;
                dragFrame = false;
                invalidate();
                if (cropTouchListener != null) {
                    cropTouchListener.onTouchOn();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x, float y) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (dragFrame) {
            float dx = Math.max(-crop.left, Math.min(w - crop.right, x - lastX));
            float dy = Math.max(-crop.top, Math.min(h - crop.bottom, y - lastY));
            crop.offset(dx, dy);
        } else if (dragCorner >= 0) {
            float ratio = crop.width() / crop.height();
            x = Math.max(0, Math.min(w, x));
            y = Math.max(0, Math.min(h, y));
            if (dragCorner == 0 || dragCorner == 3) crop.left = Math.min(x, crop.right - MIN_SIDE);
            else crop.right = Math.max(x, crop.left + MIN_SIDE);
            if (dragCorner < 2) crop.top = Math.min(y, crop.bottom - MIN_SIDE);
            else crop.bottom = Math.max(y, crop.top + MIN_SIDE);
            if (fixedAspectRatio) {
                float newHeight = crop.width() / ratio;
                if (dragCorner < 2) crop.top = crop.bottom - newHeight;
                else crop.bottom = crop.top + newHeight;
                crop.intersect(0, 0, w, h);
            }
        }
        lastX = x;
        lastY = y;
    }
}
