/*
 * Draws a pull-to-refresh indicator for a PullToRefreshView: a square rotating bitmap on the left
 * and a centered status text, both shifted by a running top offset. While the user drags,
 * setPercent and offsetTopAndBottom set the text choice, the rotation and the vertical position.
 * start runs an endlessly repeating animation on the parent that spins the bitmap. stop clears
 * that animation and resets progress and rotation to zero. Layout values come from resources, the
 * screen width and the parent's total drag distance, and are read once in the constructor.
 */
package com.quadania.component.widget.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.quadania.component.R;

public class GaRefreshView extends BaseRefreshView implements Animatable {
    private static final float SCALE_START_PERCENT = 0.5f;
    // 旋转块缩放比例
    private static final float SUN_FINAL_SCALE = 0.75f; //太阳最终缩放率
    // 未刷新时旋转块转动的倍率
    private static final float SUN_INITIAL_ROTATE_GROWTH = 1.2f;
    private static final float SUN_FINAL_ROTATE_GROWTH = 1.5f;
    private static final int ANIMATION_DURATION = 600; //动画播放持续时间
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Supplies the total drag distance for layout and hosts the spin animation.
     */
    private final PullToRefreshView mParent;
    private float mTextTopOffset; //文字相对滚动条的顶部间距
    private float mTextLeftOffset; //文字相对滚动条的左侧间距
    private Bitmap mRotateBitmap; //旋转块资源
    private int mRotateSize; //旋转块尺寸
    private float mRotateTopOffset; //旋转块相对滚动条的顶部间距
    private float mRotateLeftOffset; //旋转块相对滚动条的左侧间距
    private int mScreenWidth;
    private float mPercent = 0.0f; //所占整个刷新高度的百分比进度
    private int mTop;
    private Animation mAnimation;
    private float mRotate = 0.0f; //旋转块所转的个数;
    private boolean isRefreshing = false; //是否处于刷新状态
    private String mDragingText;
    private String mDragMaxText;
    private String mLoadingText;
    private String mLoadFinishText;
    private final Matrix mMatrix;
    private final Paint mPaint;

    public GaRefreshView(Context context, PullToRefreshView parent) {
        super(context, parent);
        mParent = parent;
        mMatrix = new Matrix();
        mPaint = new Paint();
        initData();
        setupAnimations();
    }

    private void initData() {
        mDragingText = getContext().getString(R.string.ga_pulltorefresh_draging);

        mDragMaxText = getContext().getString(R.string.ga_pulltorefresh_dragmax);

        mLoadingText = getContext().getString(R.string.ga_pulltorefresh_loading);

        mLoadFinishText = getContext().getString(R.string.ga_pulltorefresh_loadfinish);

        mPaint.setTextSize(getContext().getResources().getDimension(R.dimen.ga_pulltorefresh_font));

        mPaint.setColor(getContext().getResources().getColor(R.color.ga_pulltorefresh_color));

        mRotateSize = getContext().getResources().getDimensionPixelSize(R.dimen.ga_pulltorefresh_rotate_size);

        mRotateBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_rotate);

        // Replaces the decoded bitmap with a copy scaled to mRotateSize on both sides, which is
        // why drawRotate can pivot at mRotateSize / 2.
        mRotateBitmap = Bitmap.createScaledBitmap(mRotateBitmap, mRotateSize, mRotateSize, true);

        // Starts one full drag distance above the bounds' top; offsetTopAndBottom adds each drag
        // delta, so dragging the full distance brings it to zero.
        mTop = -mParent.getTotalDragDistance();

        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        // Both top offsets are a fifth of the drag distance, e.g. 40 px for a 200 px distance.
        mTextTopOffset = mRotateTopOffset = mParent.getTotalDragDistance() * 0.2f;

        // With center alignment set below, the text's middle sits at half the screen width, e.g.
        // 540 on a 1080 px screen, while the bitmap's left edge sits at 108.
        mTextLeftOffset = mScreenWidth * 0.5f;

        mRotateLeftOffset = mScreenWidth * 0.1f;

        mRotateTopOffset = mTextTopOffset;

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
    }

    /*
     * @see android.graphics.drawable.Animatable#start()
     */
    @Override
    public void start() {
        // Resetting first makes each refresh spin start from zero turns.
        mAnimation.reset();
        isRefreshing = true;
        // The animation runs on the parent view, and its transformation callback is what drives
        // mRotate while refreshing.
        mParent.startAnimation(mAnimation);
    }

    /*
     * @see android.graphics.drawable.Animatable#stop()
     */
    @Override
    public void stop() {
        mParent.clearAnimation();
        isRefreshing = false;
        // Zeroing percent and rotation makes the next drag start with the dragging text and an
        // unrotated bitmap.
        resetOriginals();
    }

    /**
     * Reset the view to it's original state
     */
    public void resetOriginals() {
        setPercent(0);
        setRotate(0);
    }

    /*
     * @see android.graphics.drawable.Animatable#isRunning()
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        invalidateSelf();
    }

    /**
     * Set the percent of the refresh.
     */
    @Override
    public void setPercent(float percent, boolean invalidate) {
        // Only when invalidate is true is the rotation updated and a redraw requested; the
        // rotation then equals the percent.
        setPercent(percent);
        if (invalidate) {
            setRotate(percent);
        }
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    private void setupAnimations() {
        mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs linearly from 0 to 1 every 600 ms and then restarts, so
                // mRotate is the fraction of the current turn.
                setRotate(interpolatedTime);
            }
        };
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        mAnimation.setDuration(ANIMATION_DURATION);
    }

    /*
     * @see android.graphics.drawable.Drawable#offsetTopAndBottom(int)
     */
    @Override
    public void offsetTopAndBottom(int offset) {
        mTop += offset;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The requested bottom is ignored: the height is always 65% of screen width, e.g. 702 px
        // on a 1080 px screen.
        super.setBounds(left, top, right, top + (int) (mScreenWidth * 0.65f));
    }

    /*
    * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
    */
    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        // Shifting by mTop moves the bitmap and the text together as the parent is dragged.
        canvas.translate(0, mTop);
        drawRotate(canvas);
        drawText(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void drawText(Canvas canvas) {
        float radius = (float) mRotateSize / 2;
        float left = mTextLeftOffset, top = mTextTopOffset + radius;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Adding half the font box height minus its descent turns the bitmap's center line into a
        // baseline that centers the text vertically on it.
        float baseline = (fm.bottom - fm.top) / 2 - fm.bottom;
        top += baseline;
        String text = mDragingText;
        // Above 1 the drag has passed the full distance and exactly 1 gives the loading text; a
        // NaN percent fails all three tests and keeps the dragging text.
        if (mPercent > 1) {
            text = mDragMaxText;
        } else if (mPercent == 1) {
            text = mLoadingText;
        } else if (mPercent < 1) {
            text = mDragingText;
        }
        canvas.drawText(text, left, top, mPaint);
    }

    private void drawRotate(Canvas canvas) {
        Matrix matrix = mMatrix;
        matrix.reset();
        // 旋转块缩放率
        float scale = 0f;
        if (mPercent > 1) {
            scale = (9 + mPercent) / 10;
        }
        float radius = (float) mRotateSize / 2;
        float left = mRotateLeftOffset, top = mRotateTopOffset;
        // The bitmap is moved to its offset first, so the rotation pivot below is given in those
        // same translated coordinates.
        matrix.postTranslate(left, top);

        int orientation = -360;
        if (isRefreshing) { //如果刷新了
            orientation = 360;
        }
        left += radius;
        top += radius;
        // While dragging, the bitmap turns counterclockwise by 1.2 times the progress, e.g. 0.5
        // gives -216 degrees; while refreshing, it turns clockwise one full turn per animation
        // cycle.
        matrix.postRotate(orientation * mRotate * (isRefreshing ? 1.0f : GaRefreshView.SUN_INITIAL_ROTATE_GROWTH), left, top); //mRotate：所占的百分比
        canvas.drawBitmap(mRotateBitmap, matrix, null);
    }
}
