/*
 * Vertical pull-to-refresh container around one scrolling child. While that child cannot scroll
 * further up, a downward drag past the touch slop is intercepted. onTouchEvent then turns half the
 * finger's travel into both the drawable's percent and the child's top offset, which is capped at
 * 1.5 times the drag distance. A release beyond the drag distance opens the view to that distance,
 * starts the drawable and notifies the listener; a shorter one animates the offset back to zero.
 * Every move goes through setTargetOffsetTop, so mCurrentOffsetTop, the child and the drawable
 * stay in step.
 */
package com.quadania.component.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadania.component.utils.PxUtils;

/**
 * Pull-to-refresh container of one scrolling child. Pulled down while the child is at its top,
 * the child moves down with half the finger's way and the GaRefreshView above it shows the
 * progress; let go past the drag distance, it stays open, spins and calls onRefresh until
 * setRefreshing(false).
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * DRAG_MAX_DISTANCE is in dp and is converted to px in the constructor; DRAG_RATE halves the
     * finger's travel; ANIMATE_DURATION is the settle animation length in ms.
     */
    private static final int DRAG_MAX_DISTANCE = 120; // dp
    private static final float DRAG_RATE = .5f;
    private static final int ANIMATE_DURATION = 300;

    /**
     * Found lazily by ensureTarget, because children declared in a layout file are added after the
     * constructor runs.
     */
    private View mTarget;
    private final ImageView mRefreshView;
    private final BaseRefreshView mBaseRefreshView;
    private final int mTouchSlop;
    private final int mTotalDragDistance;
    /**
     * Current downward shift of mTarget in px: 0 when closed, mTotalDragDistance while refreshing.
     */
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private OnRefreshListener mListener;
    /**
     * Kept so that a new animation or a new drag can cancel the running one; two animators would
     * otherwise fight over the offset.
     */
    private ValueAnimator mOffsetAnimator;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Set before the refresh drawable is made: it places itself from this distance.
        mTotalDragDistance = PxUtils.dip2px(context, DRAG_MAX_DISTANCE);
        mRefreshView = new ImageView(context);
        // Set as the ImageView's image, the drawable gets the ImageView as its callback for
        // redraws.
        mBaseRefreshView = new GaRefreshView(getContext(), this);
        mRefreshView.setImageDrawable(mBaseRefreshView);
        // Added while the group is still empty, so it is child 0 and is drawn beneath the content
        // child added later.
        addView(mRefreshView);
        // ViewGroups skip drawing by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public int getTotalDragDistance() {
        return mTotalDragDistance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Takes the first child that is not the refresh view, once. Later children are ignored. With
     * no such child, mTarget stays null and the content never moves.
     */
    private void ensureTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mRefreshView) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        // Both children are measured to the full inner size exactly, so the refresh view overlays
        // the whole area rather than sitting above it.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (mTarget != null) {
            mTarget.measure(w, h);
        }
        mRefreshView.measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (mTarget != null) {
            // The child is laid out shifted by mCurrentOffsetTop, so a relayout during a pull or
            // refresh keeps it where it was moved.
            mTarget.layout(left, top + mCurrentOffsetTop, right, bottom + mCurrentOffsetTop);
        }
        mRefreshView.layout(left, top, right, bottom);
    }

    private boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while the child can still scroll toward its top; the
        // gesture then belongs to the child.
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop starts a drag. With a slop of 24 px, a move
                // from y=100 to y=130 starts one; upward moves never do. A running settle
                // animation is cancelled so it does not fight the finger.
                if (ev.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (mOffsetAnimator != null) {
                        mOffsetAnimator.cancel();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(ev);
        }
        // The distance from the ACTION_DOWN point, halved: a 300 px pull gives an overScroll of
        // 150.
        float overScroll = (ev.getY() - mInitialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (overScroll < 0) {
                    // Above the starting point the event is not consumed and nothing moves.
                    return false;
                }
                // Percent can exceed 1. With mTotalDragDistance 360 px (120 dp at density 3), an
                // overScroll of 600 gives 1.67, while the offset below is capped at 540.
                mBaseRefreshView.setPercent(overScroll / mTotalDragDistance, true);
                int targetY = (int) Math.min(overScroll, mTotalDragDistance * 1.5f);
                // setTargetOffsetTop takes a delta, so the new absolute position minus the current
                // one is passed.
                setTargetOffsetTop(targetY - mCurrentOffsetTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // More than the full drag distance (360 px in the example above) starts a refresh
                // and notifies the listener. Anything less resets the drawable and slides the
                // child back.
                if (overScroll > mTotalDragDistance) {
                    setRefreshing(true, true);
                } else {
                    mBaseRefreshView.setPercent(0, true);
                    animateOffsetTo(0);
                }
                return false;
        }
        return true;
    }

    /**
     * Opens (and spins) or closes the refresh view; no onRefresh call.
     */
    public void setRefreshing(boolean refreshing) {
        // Calls that repeat the current state are ignored, so a repeated setRefreshing(false) does
        // not restart the close animation.
        if (mRefreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    /**
     * Shared by the public setter (notify false) and a finished drag (notify true); only the drag
     * calls onRefresh. ensureTarget lets this work before the first measure.
     */
    private void setRefreshing(boolean refreshing, boolean notify) {
        mRefreshing = refreshing;
        ensureTarget();
        if (refreshing) {
            mBaseRefreshView.setPercent(1f, true);
            animateOffsetTo(mTotalDragDistance);
            mBaseRefreshView.start();
            if (notify && mListener != null) {
                mListener.onRefresh();
            }
        } else {
            mBaseRefreshView.stop();
            animateOffsetTo(0);
        }
    }

    private void animateOffsetTo(int to) {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        // Starts from the current offset, so a partly pulled child settles from where it is.
        ValueAnimator animator = ValueAnimator.ofInt(mCurrentOffsetTop, to);
        mOffsetAnimator = animator;
        animator.setDuration(ANIMATE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the absolute animated value into the delta that
                // setTargetOffsetTop expects.
                setTargetOffsetTop((Integer) animation.getAnimatedValue() - mCurrentOffsetTop);
            }
        });
        animator.start();
    }

    /**
     * Moves the child and the drawable by the same delta and adds it to mCurrentOffsetTop, which
     * onLayout applies again. Without a target, nothing moves and the offset is unchanged.
     */
    private void setTargetOffsetTop(int offset) {
        if (mTarget == null) {
            return;
        }
        mTarget.offsetTopAndBottom(offset);
        mBaseRefreshView.offsetTopAndBottom(offset);
        mCurrentOffsetTop += offset;
        invalidate();
    }
}
