package com.quadania.component.widget.gestureimage;

/**
 * Receives zoom steps and the end of the animation.
 */
public interface ZoomAnimationListener {

    /**
     * 
     * @param factor
     *            缩放计数，如果是放大，则factor大于1，否则小于1
     * @param x
     *            焦点x
     * @param y
     *            焦点y
     */
    void onZoom(float factor, float x, float y);

    /**
     * 动画完成
     */
    void onComplete();
}
