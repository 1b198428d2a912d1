package com.quadania.component.widget.gestureimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that the gesture animations (Animation.update) move.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
