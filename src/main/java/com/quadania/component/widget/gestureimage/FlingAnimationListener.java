/*
 * Callback receiving each fling step's offset and the fling's end.
 */
package com.quadania.component.widget.gestureimage;

public interface FlingAnimationListener {

    void onComplete();

    void onMove(float moveX, float moveY);
}
