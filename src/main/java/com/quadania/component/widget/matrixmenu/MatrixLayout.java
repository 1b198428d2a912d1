/*
 * Lays out children as fixed-size squares in a centered grid of mMatrixPoint.x columns, and
 * toggles it between two states: expanded, where the rows stand above a bottom holder band, and
 * collapsed, where every child's top sits at the view's bottom edge. Measurement and layout both
 * get positions from computeChildFrame, using the shared grid fields and mExpanded. switchState
 * binds a staggered translate animation to each child, computed from the current state, and only
 * then flips mExpanded. The animations fill after, and once the row marked last ends,
 * onAllAnimationsEnd clears them, notifies the listener and requests the layout that places
 * children at their new frames.
 */
package com.quadania.component.widget.matrixmenu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class MatrixLayout extends ViewGroup {

    /**
     * Both callbacks run via post on this view: onStart when child 0's animation starts, and onEnd
     * after the marked last row finishes and every child's animation is cleared.
     */
    public static interface OnMenuAnimationListener {
        void onStart();
        void onEnd();
    }

    /** 子控件正方形大小 */
    private int mChildSize = 200;
    /** 底部placeholder高度 */
    private int mBottomHolderHeight = 200;
    /** 垂直间距 */
    private int mVerticalSpacing = 40;
    /** 水平间距 */
    private int mHorizontalSpacing = 30;
    /** 状态 */
    private boolean mExpanded = false;
    /** 监听通知 */
    private OnMenuAnimationListener onMenuAnimationListener;
    /** 列数/行数 (x:列数, y:行数) */
    private Point mMatrixPoint;

    public MatrixLayout(Context context) {
        super(context);
        initDefault();
    }

    public MatrixLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefault();
    }

    private void initDefault() {
        mMatrixPoint = new Point(3,3);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 根据位置计算每个子控件所在的屏幕坐标系的Rect
     * @param expanded  是否展开
     * @param childIndex    子控件位置
     * @return Rect 矩形
     */
    private Rect computeChildFrame(boolean expanded, int childIndex) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // 左边与父容器的padding
        int childLeft = (w - getSuggestedMinimumWidth()) / 2;
        // Centers the grid: width 1080 with 3 columns of 200 and spacing 30 gives a minimum width
        // of 660, so column 0 starts at 210 and child 4 (column 1) at 440; a view narrower than
        // the grid clamps to 0.
        if(childLeft < 0) childLeft = 0;
        // 计算childLeft与父容器布局的距离
        childLeft = childLeft + (childIndex % mMatrixPoint.x) * (mChildSize + mHorizontalSpacing);
        // 计算childTop与父容器布局的距离

        int childTop = getSuggestedMinimumHeight();
        // Expanded: row times (size + vertical spacing), with row 0 on top. Collapsed: min height
        // plus holder, which after the next line puts every top at h.
        childTop = expanded ? (childIndex / mMatrixPoint.x) * (mChildSize + mVerticalSpacing) : childTop + mBottomHolderHeight;
        // Shifts the result so the grid ends mBottomHolderHeight above the bottom: with h 1000,
        // minimum height 680 and holder 200, row 0 sits at 120 and row 1 at 360, while collapsed
        // children all get top 1000, the bottom edge.
        childTop = h - getSuggestedMinimumHeight() - mBottomHolderHeight + childTop;
        return new Rect(childLeft, childTop, childLeft + mChildSize, childTop + mChildSize);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Rows are the ceiling of child count over columns: 7 children in 3 columns give 3 rows,
        // so 3*200 + 2*40 = 680.
        return mMatrixPoint.y <= 0 ? 0 : (getChildCount() / mMatrixPoint.x + (getChildCount() % mMatrixPoint.x != 0 ? 1 : 0)) * mChildSize + (getChildCount() / mMatrixPoint.x  + (getChildCount() % mMatrixPoint.x != 0 ? 1 : 0) - 1) * mVerticalSpacing;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // 3 columns give 3*200 + 2*30 = 660; a non-positive column count gives 0.
        return mMatrixPoint.x <= 0 ? 0 : mMatrixPoint.x * mChildSize + (mMatrixPoint.x - 1) * mHorizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure sizes this view from the two suggested-minimum overrides and the specs;
        // each child is then forced to an exact mChildSize square, whatever its own params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mChildrenCount = getChildCount();
        for(int i = 0; i < mChildrenCount; i++) {
            View mChild = getChildAt(i);
            mChild.measure(
                    MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mChildrenCount = getChildCount();
        for(int i = 0; i < mChildrenCount; i++) {
            // Frames follow the current mExpanded, so any layout pass after switchState jumps
            // children straight to the new state's positions.
            Rect childR = computeChildFrame(mExpanded, i);
            View mChild = getChildAt(i);
            mChild.layout(childR.left, childR.top, childR.right, childR.bottom);
        }
    }

    /**
     * Delay grows with the child's transformed row and is shaped by the interpolator over a span
     * of y rows: with duration 300 and scale 0.1 each row step is 30 ms and the span is 90 ms for
     * 3 rows; row 1 gives 30/90, which decelerate maps to about 0.56 (50 ms) and accelerate to
     * about 0.11 (10 ms).
     */
    private long computeStartOffset(boolean expanded, int childIndex, float scale, long duration, Interpolator interpolator) {
        float scaledDelay = scale * duration;
        long viewDelay = (long) (getTransformedIndex(expanded, childIndex) * scaledDelay);
        float totalDelay = scaledDelay * mMatrixPoint.y;
        float normalizedDelay = viewDelay / totalDelay;
        normalizedDelay = interpolator.getInterpolation(normalizedDelay);
        return (long) (normalizedDelay * totalDelay);
    }

    /**
     * Returns the row counted from the top when expanding, or from the bottom of the filled grid
     * when collapsing: 7 children in 3 columns count 9 cells, so index 0 maps to 8/3 = 2 and index
     * 6 to 0, making the bottom row move first on collapse.
     */
    private int getTransformedIndex(boolean expanded, int index) {
        int count = getChildCount();
        int columns = mMatrixPoint.x;
        // 行数
        int rows = (int) Math.ceil( count * 1.0f / (1.0f * columns));
        // 总个数
        int mCount =  rows * columns;

        if (!expanded) {
            return index / columns;
        } else {
            return (mCount - 1 - index) / columns;
        }
    }

    /** 位移动画 根据x，y坐标位移  */
    private static Animation createExpandAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long startOffset, long duration, Interpolator interpolator) {
        // Fill after keeps the child drawn at the target offset after the animation, until
        // onAllAnimationsEnd clears it and relayout puts it there for real.
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillAfter(true);
        return animation;
    }
    /** 组合动画 先停留duration/2的时间再移动 */
    private static Animation createShrinkAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long startOffset, long duration, Interpolator interpolator) {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        // Splits the duration: the child holds still for the first half past its offset and moves
        // in the second, 150 ms each for 300; an odd duration gives the extra millisecond to the
        // move.
        long tmpDuration = duration / 2;

        Animation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate.setStartOffset(startOffset + tmpDuration);
        translate.setDuration(duration - tmpDuration);
        translate.setInterpolator(interpolator);
        translate.setFillAfter(true);

        animationSet.addAnimation(translate);
        return animationSet;
    }

    /**
     * 为子控件绑定动画
     * @param v 子控件View
     * @param index 位置
     * @param duration 时长
     */
    private void bindChildAnimation(final View v, final int index, long duration) {
        // Captures the pre-toggle state: switchState calls this before flipping mExpanded, so the
        // target is the opposite state's frame and the translation is the distance from the
        // current layout position.
        final boolean expanded = mExpanded;
        final int count = getChildCount() - 1;
        final Rect r = computeChildFrame(!expanded, index);

        int translationX = r.left - v.getLeft();
        int translationY = r.top - v.getTop();
        // Collapsing accelerates and uses the hold-then-move shrink animation; expanding
        // decelerates with an immediate translate.
        Interpolator interpolator = mExpanded ? new AccelerateInterpolator() : new DecelerateInterpolator();
        long startOffset = computeStartOffset(mExpanded, index, 0.1f, duration, interpolator);

        Animation animation = mExpanded
                ? createShrinkAnimation(0.0F, translationX, 0.0F, translationY, startOffset, duration, interpolator)
                : createExpandAnimation(0.0F, translationX, 0.0F, translationY, startOffset, duration, interpolator);

        // Rows are compared with the transformed row of the last child. Every child in the
        // matching row posts only from the row's first child, so onStart and onEnd fire once.
        boolean isLast = getTransformedIndex(expanded, index) == count / mMatrixPoint.x && index % mMatrixPoint.x == 0;
        // In both directions this matches only index 0: when collapsing, its reversed row equals
        // count / x because both name the last row, e.g. 2 for 7 children in 3 columns.
        final boolean isFirst = getTransformedIndex(expanded, index) == (expanded ? count / mMatrixPoint.x : 0) && index % mMatrixPoint.x == 0;
        final boolean lastChild = isLast;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Posting with no delay runs the listener on a later turn of the view's message
                // queue, not inside the animation callback.
                if (isFirst) postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onMenuAnimationListener) {
                            onMenuAnimationListener.onStart();
                        }

                    }
                }, 0L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the first child of the row that moves last ends the whole switch; its end
                // triggers the cleanup.
                if (lastChild) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onAllAnimationsEnd();
                        }
                    }, 0L);
                }
            }
        });
        // setAnimation only attaches it; the invalidate in switchState makes it start drawing.
        v.setAnimation(animation);
    }

    /**
     * 是否展开
     * @return
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * 获取OnMenuAnimationListener
     * @return  OnMenuAnimationListener
     */
    public OnMenuAnimationListener getOnMenuAnimationListener() {
        return onMenuAnimationListener;
    }

    /**
     * 设置一个监听回调
     * @param onMenuAnimationListener
     */
    public void setOnMenuAnimationListener(OnMenuAnimationListener onMenuAnimationListener) {
        this.onMenuAnimationListener = onMenuAnimationListener;
    }

    /**
     * 设置子控件正方型size
     * @param childSize 子控件size
     */
    public void setChildSize(int childSize) {
        // Negative sizes and unchanged values are ignored and request no relayout.
        if(mChildSize != childSize && childSize >= 0) {
            mChildSize = childSize;
            requestLayout();
        }
    }

    /**
     * 获取x*y矩阵
     * @return Point x:横向 y:纵向
     */
    public Point getMatrixPoint() {
        return mMatrixPoint;
    }

    /**
     * 设置x*y矩阵
     * @param point
     */
    public void setMatrixPoint(Point point) {
        // The Point is kept as given, so later changes to its fields alter the grid at the next
        // layout.
        mMatrixPoint = point;
        requestLayout();
    }

    public int getBottomHolderHeight() {
        return mBottomHolderHeight;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public void setBottomHolderHeight(int bottomHolderHeight) {
        mBottomHolderHeight = bottomHolderHeight;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.mHorizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    /**
     * 切换状态
     * @param showAnimation
     */
    public void switchState(boolean showAnimation) {
        // Animations must be bound before the flip below, since bindChildAnimation reads mExpanded
        // as the starting state; each runs for 300 ms.
        if (showAnimation) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                bindChildAnimation(getChildAt(i), i, 300);
            }
        }

        mExpanded = !mExpanded;
        // With animation, layout is deferred to onAllAnimationsEnd so children are not moved under
        // their running translations.
        if (!showAnimation) {
            requestLayout();
        }
        invalidate();
    }

    private void onAllAnimationsEnd() {
        // 清除子控件上保留的动画
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);

            // Clearing drops the filled-after offsets; without it, the relayout below would draw
            // the offset on top of the new position.
            item.clearAnimation();
        }

        if (null != onMenuAnimationListener) {
            onMenuAnimationListener.onEnd();
        }
        // Places children at the frames of the already flipped mExpanded.
        requestLayout();
    }
}
