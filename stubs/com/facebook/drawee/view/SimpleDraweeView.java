/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * SimpleDraweeView: an ImageView that shows what its DraweeController loads.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    /** A new controller shows the placeholder (or nothing) until its image is set. */
    public void setController(DraweeController newController) {
        if (controller == newController) {
            return;
        }
        if (controller != null) {
            controller.onDetach();
        }
        if (hierarchy.getPlaceholderResId() != 0) {
            setImageResource(hierarchy.getPlaceholderResId());
        } else {
            setImageDrawable(null);
        }
        controller = newController;
        if (newController != null) {
            newController.onAttach(this);
        }
    }
}
