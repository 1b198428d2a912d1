/*
 * Moves an image by a decaying fling velocity on each animation tick, reporting each step and the
 * end to a FlingAnimationListener.
 */
package com.quadania.component.widget.gestureimage;

public class FlingAnimation implements Animation {

    /** 每秒速度除去的倍数 */
    private float factor = 0.95f;
    /** x方向速度 */
    private float velocityX;
    /** y方向速度 */
    private float velocityY;

    /** 监听 */
    private FlingAnimationListener listener;

    /** 界限值，小于这个值就认为不需要动画 */
    private final float threshold = 10f;

    @Override
    public boolean update(GestureImageView image, long detalTime) {
        boolean animationAgain;
        // The distance for this tick uses the velocity before decay: at 1000 px/s and a 16 ms
        // tick, moveX is 1000 × 0.016 = 16 px.
        float factorSec = detalTime / (float) 1000;
        float moveX = velocityX * factorSec;
        float moveY = velocityY * factorSec;

        // 如果x、y方向速度都不大于界限值，就false，否则true
        velocityX *= factor;
        velocityY *= factor;
        // Decay is applied once per call and is not scaled by the tick length; with factor 0.95,
        // 1000 px/s becomes 950. The fling ends only when both components are at most 10.
        if (Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold) {
            animationAgain = true;
        } else {
            animationAgain = false;
        }

        if (listener != null) {
            listener.onMove(moveX, moveY);
            // onComplete comes in the same call as the last move, after it.
            if (!animationAgain) {
                listener.onComplete();
            }
        }
        return animationAgain;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
