/*
 * Stand-in for me.relex PhotoDraweeView (not served): a SimpleDraweeView that zooms with a pinch
 * between the minimum scale and 3x, resets on a double tap, and reports single taps to its
 * OnPhotoTapListener and long presses to its OnLongClickListener.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAXIMUM_SCALE = 3f;

    private float minimumScale = 1f;
    private float scale = 1f;
    private OnPhotoTapListener photoTapListener;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    photoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(scale == 1f ? Math.min(2f, MAXIMUM_SCALE) : 1f);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
        setScale(scale);
    }

    /** A new image of this size is shown: the view starts again unzoomed. */
    public void update(int imageWidth, int imageHeight) {
        // Both sizes are ignored in this stub, which only resets the zoom, while the library's
        // update records them to fit the image to the view.
        setScale(1f);
    }

    private void setScale(float newScale) {
        scale = Math.max(minimumScale, Math.min(MAXIMUM_SCALE, newScale));
        // Scaling the whole view here allows no dragging, whereas the library zooms and pans the
        // image inside the view.
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }
}
