/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * GenericDraweeHierarchy: the placeholder and scale type of its SimpleDraweeView.
 */
package com.facebook.drawee.generic;

import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    private final ImageView view;
    private int placeholderResId;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        view.setScaleType(scaleType.toImageViewScaleType());
    }

    /** Shown until the image is set; shown at once when the view has no image yet. */
    public void setPlaceholderImage(int resId) {
        placeholderResId = resId;
        if (view.getDrawable() == null && resId != 0) {
            view.setImageResource(resId);
        }
    }

    /** The placeholder resource, 0 for none (stand-in's own member). */
    public int getPlaceholderResId() {
        return placeholderResId;
    }
}
