package com.quadania.component.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quadania.component.R;
import com.quadania.component.test.RefreshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Pulled past its drag distance the list stays open while refreshing, then closes again. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

    private static void touch(View v, int action, long time, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
    }

    /** down, a first move that starts the drag, and a move to y */
    private static void pull(View v, long time, float y) {
        touch(v, MotionEvent.ACTION_DOWN, time, 100);
        touch(v, MotionEvent.ACTION_MOVE, time, 150);
        touch(v, MotionEvent.ACTION_MOVE, time, y);
    }

    @Test
    public void pullRefreshesAndShortPullSpringsBack() {
        RefreshActivity activity = Robolectric.buildActivity(RefreshActivity.class).setup().get();
        PullToRefreshView view = (PullToRefreshView) activity.findViewById(R.id.pullToRefresh);
        View list = activity.findViewById(R.id.refreshList);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        int distance = view.getTotalDragDistance();
        long t = SystemClock.uptimeMillis();

        // a short pull springs back without refreshing
        pull(view, t, 100 + distance);
        assertEquals(distance / 2, list.getTop());
        touch(view, MotionEvent.ACTION_UP, t, 100 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, list.getTop());

        // a long pull stays open at the drag distance until the activity ends the refresh
        pull(view, t, 100 + 3 * distance);
        touch(view, MotionEvent.ACTION_UP, t, 100 + 3 * distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(distance, list.getTop());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullDuringSpringBackFollowsTheFinger() {
        RefreshActivity activity = Robolectric.buildActivity(RefreshActivity.class).setup().get();
        PullToRefreshView view = (PullToRefreshView) activity.findViewById(R.id.pullToRefresh);
        View list = activity.findViewById(R.id.refreshList);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        int distance = view.getTotalDragDistance();
        long t = SystemClock.uptimeMillis();

        // a short pull is let go and pulled again at once, while the list would spring back
        pull(view, t, 100 + distance);
        touch(view, MotionEvent.ACTION_UP, t, 100 + distance);
        pull(view, t, 100 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(distance / 2, list.getTop());
    }
}
