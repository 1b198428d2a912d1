/*
 * Classifies a fling gesture by its dominant axis into a Direction and passes it to an
 * IFlingdirection callback, keeping the last velocities for later reads through the getters.
 */
package com.quadania.component.widget.gestureimage;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingListener extends GestureDetector.SimpleOnGestureListener {

    private float velocityX;
    private float velocityY;

    private IFlingdirection iFlingdirection;

    public FlingListener(IFlingdirection iFlingdirection) {
        this.iFlingdirection = iFlingdirection;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        Direction direction;
        // Horizontal wins only when strictly larger, so a tie goes vertical. For example vx −300
        // and vy 200 give LEFT, and positive y, which points down the screen, gives BOTTOM.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 0) {
                direction = Direction.RIGHT;
            } else {
                direction = Direction.LEFT;
            }
        } else {
            if (velocityY > 0) {
                direction = Direction.BOTTOM;
            } else {
                direction = Direction.TOP;
            }
        }
        // With no callback the fling counts as handled.
        return iFlingdirection == null ? true : iFlingdirection.onFling(direction);
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    interface IFlingdirection {
        boolean onFling(Direction direction);
    }

    public void setiFlingdirection(IFlingdirection iFlingdirection) {
        this.iFlingdirection = iFlingdirection;
    }
}
