/*
 * Gallery that changes each child's look by the child's horizontal distance from the gallery
 * centre. Both constructors enable static transformations, so the framework asks
 * getChildStaticTransformation for each child as it draws. That offset, clamped to one child
 * width, moves alpha, saturation, Y rotation and scale between full at the centre and the
 * configured unselected values. The setters only store values and do not invalidate, so a change
 * shows on the next redraw.
 */
package com.quadania.component.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose items shrink, rotate, fade and lose colour the further they are from the
 * centre; the centred item is drawn as it is.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private float unselectedAlpha = 0.3f;
    private float unselectedSaturation = 0.0f;
    private float unselectedScale = 0.75f;
    /**
     * Degrees of Y rotation at full offset; 0 skips the camera step entirely.
     */
    private int maxRotation = 75;
    /** 0 shrinks items towards their top, 1 towards their bottom */
    private float scaleDownGravity = 0.5f;
    private final Camera transformationCamera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        // The superclass keeps its own copy; this field is the one the transformation reads.
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int coverFlowCenter = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Clamped to at least 1 so the division below cannot divide by zero for a child of width
        // 0.
        int childWidth = Math.max(child.getWidth(), 1);
        // -1 at one item's width left of the centre, 1 right of it
        float effectsAmount = Math.min(1.0f, Math.max(-1.0f,
                (1.0f / childWidth) * (childCenter - coverFlowCenter)));
        // Example: with childWidth 200 and the child centre 100 px right of the gallery centre,
        // effectsAmount is 0.5; with the default alpha of 0.3 the alpha becomes 1 - 0.7 * 0.5 =
        // 0.65.
        float amount = Math.abs(effectsAmount);

        // Cleared so no matrix or alpha from an earlier use remains before this call sets both.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        if (unselectedAlpha != 1) {
            t.setAlpha(1 - (1 - unselectedAlpha) * amount);
        }
        if (unselectedSaturation != 1) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(1 - (1 - unselectedSaturation) * amount);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // Saturation has no slot in Transformation, so it goes through a hardware layer whose
            // paint carries a colour filter; at the centre the saturation is 1, which means full
            // colour.
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        Matrix imageMatrix = t.getMatrix();
        if (maxRotation != 0) {
            transformationCamera.save();
            // At effectsAmount 1 with the default 75, the camera turns -75 degrees; the sign flips
            // on the other side of the centre.
            transformationCamera.rotateY(-maxRotation * effectsAmount);
            transformationCamera.getMatrix(imageMatrix);
            transformationCamera.restore();
            // Camera rotates about the origin, so the pre-translate moves the child's centre to
            // the origin and the post-translate moves it back; the rotation therefore happens
            // around the child's centre.
            imageMatrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            imageMatrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }
        if (unselectedScale != 1) {
            float zoomAmount = 1 - (1 - unselectedScale) * amount;
            // Applied after the rotation. The pivot is centred horizontally and sits at
            // scaleDownGravity of the height; with gravity 0.5 and height 300 it is at y 150, and
            // at amount 1 the default 0.75 shrinks the child to three quarters.
            imageMatrix.postScale(zoomAmount, zoomAmount, child.getWidth() / 2f,
                    child.getHeight() * scaleDownGravity);
        }
        return true;
    }
}
