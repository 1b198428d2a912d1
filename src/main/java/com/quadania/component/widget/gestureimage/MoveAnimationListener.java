/*
 * Callback taking the x and y values of each move animation step.
 */
package com.quadania.component.widget.gestureimage;

public interface MoveAnimationListener {

    void onMove(float x, float y);
}
