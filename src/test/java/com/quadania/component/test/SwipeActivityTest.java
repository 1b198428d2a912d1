/*
 * Brings up SwipeActivity, lays its list out at 480×800 so rows exist, and opens the swipe layouts
 * of the first two rows in turn. In single mode the adapter moves its open state to row 1 at once,
 * while row 0's layout closes through an animation the test drives frame by frame.
 */
package com.quadania.component.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.R;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** In the swipe list (single mode) opening one row's menu closes the row that was open. */
@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

    @Test
    public void openingARowClosesTheOpenOne() {
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.swipeList);
        // Measuring and laying out by hand creates the rows; without it getChildAt(0) would be
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        SwipeLayout first = (SwipeLayout) list.getChildAt(0).findViewById(R.id.swipe);
        SwipeLayout second = (SwipeLayout) list.getChildAt(1).findViewById(R.id.swipe);

        // open(false) opens without animation, so the status reads Open right after idling.
        first.open(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SwipeLayout.Status.Open, first.getOpenStatus());
        second.open(false);
        assertEquals(SwipeLayout.Status.Open, second.getOpenStatus());
        BaseSwipeAdapter adapter = (BaseSwipeAdapter) list.getAdapter();
        // The adapter already records row 1 as the only open row, before row 0 has visibly closed.
        assertEquals(false, adapter.isOpen(0));
        assertEquals(true, adapter.isOpen(1));
        // the first row slides shut frame by frame
        for (int i = 0; i < 100 && first.getOpenStatus() != SwipeLayout.Status.Close; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each step moves the looper clock one 16 ms frame and calls computeScroll to advance
            // the close; up to 100 frames (1.6 s) are allowed.
            first.computeScroll();
        }
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());
    }
}
