/*
 * Draws a Fresco image and, when progress is visible, covers it with a translucent shade and a
 * horizontally centered percentage. Subclasses supply both paints through createPaint and
 * createShadowPint, which run inside the constructor; a null return falls back to white 16 dp text
 * or a semi-transparent black shade. setProgress and setProgressVisible only store values and do
 * not invalidate, so the caller must trigger a redraw for them to appear.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadania.component.utils.PxUtils;

/**
 * Fresco 加载进度显示控件
 */
public abstract class ProgressFrescoImageView extends SimpleDraweeView {
    /** 默认进度显示文字画笔 **/
    private TextPaint mTextPaint;
    /** 下侧阴影画笔 **/
    private Paint mShadowPaint;
    /** 下载进度 **/
    private int mProgress;
    /** 进度控制是否显示进度 **/
    private boolean mProgressVisible;

    public ProgressFrescoImageView(Context context) {
        super(context);
        init();
    }

    public ProgressFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressFrescoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, before subclass field initializers, so the factory methods
     * cannot rely on subclass fields.
     */
    private void init() {
        mTextPaint = createPaint();
        mShadowPaint = createShadowPint();
        float textSize = PxUtils.dip2px(getContext(), 16);
        if (mTextPaint == null) {
            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(textSize);
            String color = "#FFFFFF";
            mTextPaint.setColor(Color.parseColor(color));
            mTextPaint.setStrokeWidth(4);
        }
        if (mShadowPaint == null) {
            mShadowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mShadowPaint.setTextSize(textSize);
            String color = "#88000000";
            mShadowPaint.setColor(Color.parseColor(color));
        }
    }

    /**
     * Return null to use the default white text paint.
     */
    public abstract TextPaint createPaint();

    /**
     * Return null to use the default translucent black shade.
     */
    public abstract Paint createShadowPint();

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public boolean isProgressVisible() {
        return mProgressVisible;
    }

    public void setProgressVisible(boolean mProgressVisible) {
        this.mProgressVisible = mProgressVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressVisible) {
            int saveCount = canvas.getSaveCount();
            canvas.save();

            int height = getHeight();
            int sx = getScrollX();
            int sy = getScrollY();
            final Rect frame = new Rect(getPaddingLeft() + sx, getPaddingTop() + sy, getRight() + sx
                    - getPaddingRight(), sy + height
                    - getPaddingBottom());

            //直接取View绘画区域
            Rect bounds = new Rect();
            getDrawingRect(bounds);

            canvas.drawRect(bounds, mShadowPaint);
            int width = getWidth();
            String text = getProgressText();
            float measureText = mTextPaint.measureText(text);
            //文字超出屏幕可以绘画之外
            int TextSx = (int) ((width - measureText) / 2);
            height = (getBottom() - getTop()) / 2;
            canvas.drawText(text, TextSx, height, mTextPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 获取进度文本信息 这里可以根据传入进度进行文字设定
     */
    private String getProgressText() {
        // For example, progress 45 gives "45%"; no clamping is applied.
        String text = mProgress + "" + "%";
        return text;
    }
}
