/*
 * Builds property animators for a View and runs two ready-made effects. The get* methods only
 * configure an ObjectAnimator with property, start and end values and duration (plus a
 * decelerating interpolator for translation, alpha and scale) and return it unstarted, for the
 * caller to start or group in an AnimatorSet. addScaleAnimation and addBackgroundAnimation start
 * their own animations: the first chains a shrink and a regrow through a listener, and the second
 * tweens the background colour through ArgbBgShareEvaluator.
 */
package com.quadania.tw.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatorSetUtils {
    /**
     * 设置一个动画，水平移动
     */
    public static ObjectAnimator getTranslationXAnimator(View view, float start, float distance, long duration) {
        // The "X" property drives View.setX, so distance is the absolute end X coordinate, not an
        // offset; e.g. start 0, distance 200 ends with the left edge at x=200.
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(view, "X", start, distance);
        translationUp.setInterpolator(new DecelerateInterpolator());
        translationUp.setDuration(duration);
        return translationUp;
    }

    public static ObjectAnimator getTranslationYAnimator(View view, float start, float distance, long duration) {
        // Likewise "Y" drives View.setY, so distance is the absolute end top coordinate.
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(view, "Y", start, distance);
        translationUp.setInterpolator(new DecelerateInterpolator());
        translationUp.setDuration(duration);
        return translationUp;
    }

    /**
     * 设置透明度动画
     */
    public static ObjectAnimator getAlphaAnimator(View view, float start, float alpha, long duration) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", start, alpha);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        return alphaAnimator;
    }

    /**
     * 设置放大缩小动画
     */
    public static ObjectAnimator getScaleXAnimator(View view, float start, float scale, long duration) {
        // This animates scaleX, so callers get horizontal scaling from it.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", start, scale);
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());
        return scaleXAnimator;
    }


    public static ObjectAnimator getScaleYAnimator(View view, float start, float scale, long duration) {
        // This animates scaleY, so callers get vertical scaling from it.
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", start, scale);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());
        return scaleYAnimator;
    }

    /**
     * 设置翻转动画
     */
    public static ObjectAnimator getRotationXAnimator(View view, float start, float end, long duration) {
        // No interpolator is set, so the platform default, which eases in and out, applies instead
        // of the decelerating curve used above.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", start, end);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator getRotationYAnimator(View view, float start, float end, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", start, end);
        animator.setDuration(duration);
        return animator;
    }

    public static void addScaleAnimation(final View view, final int resId) {

        AnimatorSet scaleAnimator = new AnimatorSet();
        // Both axes animate together from 1 to 0.5, so the view shrinks to half size about its
        // pivot while keeping its proportions.
        ObjectAnimator scaleXAnimaor = ObjectAnimator.ofFloat(view, "scaleX", 1,
                0.5f);
        ObjectAnimator scaleYAnimaor = ObjectAnimator.ofFloat(view, "scaleY", 1,
                0.5f);
        scaleAnimator.play(scaleXAnimaor).with(scaleYAnimaor);
        // 60 ms for the shrink plus 60 ms for the regrow in onAnimationEnd, so the effect lasts
        // about 120 ms.
        scaleAnimator.setDuration(60);
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Swap the background while shrunk, then scale back up
                view.setBackgroundResource(resId);
                // The regrow is built only after the shrink ends, so the new background first
                // appears at half size. Android also calls onAnimationEnd after a cancel, so a
                // cancelled shrink still swaps and regrows.
                AnimatorSet scaleAnimator2 = new AnimatorSet();
                ObjectAnimator scaleXAnimaor2 = ObjectAnimator.ofFloat(view, "scaleX",
                        0.5f, 1);
                ObjectAnimator scaleYAnimaor2 = ObjectAnimator.ofFloat(view, "scaleY",
                        0.5f, 1);
                scaleAnimator2.play(scaleXAnimaor2).with(scaleYAnimaor2);
                scaleAnimator2.setDuration(60);
                scaleAnimator2.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        });
        scaleAnimator.start();
    }

    public static void addBackgroundAnimation(Context mContext, final View view, final int colorFrom, final int colorTo) {
        // The "backgroundColor" property calls View.setBackgroundColor on each frame. The Context
        // is used only to build the evaluator.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "backgroundColor", colorFrom, colorTo);
        objectAnimator.setDuration(100);
        // The evaluator keeps only the alpha byte and zeroes RGB. If colorTo equals one of its two
        // resource colours, it returns that colour on every frame, so the change is instant.
        objectAnimator.setEvaluator(new ArgbBgShareEvaluator(mContext));
        objectAnimator.start();
    }
}
