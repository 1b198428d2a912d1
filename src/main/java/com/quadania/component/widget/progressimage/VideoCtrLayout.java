/*
 * Shows a centered control for a video whose state moves from download, through loading with
 * progress, to done for playback. A button image, a circular outline bitmap and a VideoLoadingView
 * are stacked in a frame, and performAction switches their visibility for each state. postProgress
 * enters the loading state on its first call and forwards each percentage to the loading view.
 * loadingFinish switches to the done state and animates the button back in. The constructors must
 * compute the size and build the paint before init() draws the outline and adds the children.
 */
package com.quadania.component.widget.progressimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;

/**
 * 1.下载状态
 * 2.加载状态(进度)
 * 3.完成状态
 */
public class VideoCtrLayout extends FrameLayout {

    /**
     * NONE is the starting state after init(). performAction has no case for it, so it leaves the
     * current visibilities unchanged.
     */
    public static final int ACTION_STATE_NONE = -1;
    public static final int ACTION_STATE_DOWN = 0;
    public static final int ACTION_STATE_LOADING = 1;
    public static final int ACTION_STATE_DONE = 2;

    private ScaleAnimation scale_in; //缩放
    private ScaleAnimation scale_out;
    private AlphaAnimation fade_in; //渐变
    private AlphaAnimation fade_out;

    private RotateAnimation arcRotation;

    private AnimationSet in; //图片渐现
    private AnimationSet out;

    private int mStrokeWidth = 2; //描边宽度
    private Paint stroke_color;

    /**
     * Edge length in pixels shared by the outline bitmap and the loading view; it is set by
     * displayMetrics().
     */
    public int mSide = 0;
    public RectF rect;

    private ImageView mButtonImage;
    private ImageView mSideCircleImage;
    public VideoLoadingView mLoadingView;

    private int mDownDrawableRes;
    private int mPlayDrawableRes;

    private int mActionState = ACTION_STATE_NONE;

    public VideoCtrLayout(Context context) {
        super(context);
        // Only the one-argument constructor sets this opaque background. Views inflated from XML
        // keep their default background.
        setBackgroundColor(0xFF00FFFF);

        // The order matters: mSide must exist before initialise() sizes the loading view, and
        // stroke_color must exist before init() draws the circle.
        displayMetrics();
        initialise();
        setpaint();
        setAnimation();
        init();
    }

    public VideoCtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics();
        initialise();
        setpaint();
        setAnimation();
        init();
    }

    private void initialise() {
        // The loading view is inset by two stroke widths. For example, with mSide = 138 it gets
        // 138 - 2 * 2 = 134.
        mLoadingView = new VideoLoadingView(getContext(), this, mSide - mStrokeWidth * 2);
        mButtonImage = new ImageView(getContext());

        mSideCircleImage = new ImageView(getContext());

        mLoadingView.setClickable(false);
        mButtonImage.setClickable(false);
        mSideCircleImage.setClickable(false);
        mLoadingView.setClickable(false);
    }

    public int getActionState() {
        return mActionState;
    }

    /**
     * Setting the current state again does nothing, so the view is not refreshed.
     */
    public void setActionState(int actionState) {
        if (mActionState != actionState){
            mActionState = actionState;
            performAction();
        }
    }

    /**
     * Shows the down or play drawable for the download and done states, and swaps the button for
     * the loading view while loading. The outline stays visible in all three states.
     */
    private void performAction() {
        switch (mActionState) {
            case ACTION_STATE_DOWN:
                //下载的时候
                mButtonImage.setVisibility(VISIBLE);
                mButtonImage.setImageResource(mDownDrawableRes);
                mSideCircleImage.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                break;
            case ACTION_STATE_LOADING:
                //动画显示进度
                mButtonImage.setVisibility(GONE);
                mSideCircleImage.setVisibility(VISIBLE);
                mLoadingView.setVisibility(VISIBLE);
                break;
            case ACTION_STATE_DONE:
                //播放动作
                mButtonImage.setVisibility(VISIBLE);
                mButtonImage.setImageResource(mPlayDrawableRes);
                mSideCircleImage.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * performAction hides the button, and it is then shown again just long enough to play the out
     * animation (fade out while scaling to 3x over 150 ms). The out listener hides it again when
     * the animation ends, as long as the state is still loading.
     */
    public void setProgressState() {
        mActionState = ACTION_STATE_LOADING;
        performAction();
        mButtonImage.setVisibility(VISIBLE);
        mButtonImage.startAnimation(out);
    }

    /**
     * Only the first call after another state runs the transition animation. Later calls just pass
     * the percentage on.
     */
    public void postProgress(int percent) {
        if (mActionState != ACTION_STATE_LOADING){
           setProgressState();
        }

        mLoadingView.setupprogress(percent);
    }

    /**
     * Sets the state directly, so the done transition and the scale-and-fade-in animation run even
     * if the state was already done.
     */
    public void loadingFinish() {
        mActionState = ACTION_STATE_DONE;
        performAction();
        mButtonImage.startAnimation(in);
    }

    private void setpaint() {
        stroke_color = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke_color.setAntiAlias(true);
        stroke_color.setColor(Color.rgb(254, 254, 254));
        stroke_color.setStrokeWidth(mStrokeWidth);
        stroke_color.setStyle(Paint.Style.STROKE);
    }

    /**
     * The in and out sets each run their scale and alpha animations together over 150 ms, and both
     * pivot on the view's center. In grows from 0 to full size, and out grows from full size to 3x
     * while fading.
     */
    private void setAnimation() {
        arcRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arcRotation.setDuration(1000);

        in = new AnimationSet(true);
        out = new AnimationSet(true);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        in.setInterpolator(new AccelerateDecelerateInterpolator());

        scale_in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale_out = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        fade_in = new AlphaAnimation(0.f, 1.f);
        fade_out = new AlphaAnimation(1.f, 0.f);
        scale_in.setDuration(150);
        scale_out.setDuration(150);
        fade_in.setDuration(150);
        fade_out.setDuration(150);

        in.addAnimation(scale_in);
        in.addAnimation(fade_in);
        out.addAnimation(fade_out);
        out.addAnimation(scale_out);

        arcRotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mButtonImage.startAnimation(out);
            }
        });
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                System.out.println("print this");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // This check keeps the button visible if loadingFinish switched to the done state
                // before the fade-out ended.
                if (mActionState == ACTION_STATE_LOADING) {
                    mButtonImage.setVisibility(GONE);
                }
            }
        });
    }

    private void displayMetrics() {
        // The value is 23dip doubled, so at a density of 3 it is 69 * 2 = 138 px.
        mSide = PxUtils.dip2px(getContext(), 23) * 2;
    }

    //下载状态 ....显示一个向下的小箭头
    //下载完成 ....显示一个播放箭头
    public void init() {
        // All three children use one set of centered wrap-content params. Later-added views are
        // drawn on top, so the order is loading view over outline over button.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap full_circle_bmp = Bitmap.createBitmap(mSide, mSide, conf);
        mPlayDrawableRes = R.drawable.ic_video_play;
        mDownDrawableRes = R.drawable.ic_video_down;
        Canvas full_circle_canvas = new Canvas(full_circle_bmp);

        // The circle is inset 5% on each side so the stroked edge stays inside the bitmap. With
        // mSide = 138 it spans 6.9 to 131.1.
        final float startx = (float) (mSide * 0.05);
        final float endx = (float) (mSide * 0.95);
        final float starty = (float) (mSide * 0.05);
        final float endy = (float) (mSide * 0.95);
        rect = new RectF(startx, starty, endx, endy);
        full_circle_canvas.drawArc(rect, 0, 360, false, stroke_color);
        mSideCircleImage.setImageBitmap(full_circle_bmp);
        mButtonImage.setImageResource(mPlayDrawableRes);

        mActionState = ACTION_STATE_NONE;
        mLoadingView.setVisibility(GONE);
        addView(mButtonImage, lp);
        addView(mSideCircleImage, lp);
        addView(mLoadingView, lp);
    }

    public void animation() {

    }

    public void finalAnimation() {
        mButtonImage.setVisibility(GONE);
    }

    /**
     * Restores the download layout but sets the state field directly, not through performAction.
     * The button keeps its current drawable, and a following setActionState(ACTION_STATE_DOWN)
     * returns early because the state already matches.
     */
    public void reset() {
        mLoadingView.reset();
        mLoadingView.setVisibility(GONE);
        mSideCircleImage.setVisibility(VISIBLE);
        mButtonImage.setVisibility(VISIBLE);
        mActionState = ACTION_STATE_DOWN;
    }

}
