/*
 * Base class for the drawable that a pull-to-refresh container shows above its content. Subclasses
 * draw it, take the pull fraction through setPercent and the container's moves through
 * offsetTopAndBottom, and run their animation through Animatable start and stop. Invalidate and
 * schedule requests it receives as a Drawable.Callback are passed on to its own callback as coming
 * from this drawable, so the hosting view redraws and times the whole drawable.
 */
package com.quadania.component.widget.refresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * The drawable that PullToRefreshView shows above its content while it is pulled: told how far
 * it is pulled (percent of the drag distance) and moved with the content.
 */
public abstract class BaseRefreshView extends Drawable implements Drawable.Callback, Animatable {

    private final Context mContext;

    /**
     * The layout argument is not stored here; only the context is kept.
     */
    public BaseRefreshView(Context context, PullToRefreshView layout) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void setPercent(float percent, boolean invalidate);

    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void invalidateDrawable(Drawable who) {
        // Each of the three callback methods does nothing while no callback is set, for example
        // before the drawable is given to a view.
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the framework that what lies beneath the drawn area may show through.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter requests are ignored by this base class.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
