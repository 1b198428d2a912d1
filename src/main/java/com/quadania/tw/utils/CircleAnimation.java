/*
 * Rotates a refresh circle icon in two ways: an endless spin while refreshing, stopped by clearing
 * the view's animation, and an instant turn to an angle that tracks the pull distance.
 */
package com.quadania.tw.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 下拉刷新圆圈的旋转动画
 */
public class CircleAnimation {

    /** 刷新时一圈的时间 **/
    private static final long ROUND_TIME = 800;

    /** 不停地顺时针旋转 **/
    public static void startRotateAnimation(ImageView view) {
        // The pivot at half the view's own size makes it spin about its centre. Linear timing
        // avoids easing between the repeated 800 ms turns.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(ROUND_TIME);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void stopRotateAnmiation(ImageView view) {
        view.clearAnimation();
    }

    /** 从 fromDegree 转到 toDegree 并停在那里(随下拉距离转动) **/
    public static void startCWAnimation(ImageView view, int fromDegree, int toDegree) {
        RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Zero duration plus fillAfter jumps straight to toDegree and keeps the view there after
        // the animation ends.
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }
}
