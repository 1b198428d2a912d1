/*
 * Draws a progress overlay on top of the normal image. When progress is visible, it covers the
 * view with a shadow paint and centers the text "<progress>%" over it. Subclasses supply the text
 * and shadow paints through two abstract factories, and init() replaces a null result with a
 * default. setProgress and setProgressVisible only store values, which onDraw reads on the next
 * draw pass.
 */
package com.quadania.component.widget.progressimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quadania.component.utils.PxUtils;

public abstract class ProgressImageView extends ImageView {

    private boolean mProgressVisible;
    private int mProgress;
    private TextPaint mTextPaint;
    private Paint mShadowPaint;

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor, so the two factories are called while the subclass is still
     * being constructed and its own fields are not yet initialized. A null return selects a
     * default: 16dip white anti-aliased text, or a translucent black fill for the shadow.
     */
    private void init() {
        mTextPaint = createPaint();
        mShadowPaint = createShadowPint();
        // The size is converted to pixels once and shared by both default paints.
        float textSize = PxUtils.dip2px(getContext(),16);
        if (mTextPaint == null) {
            mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(textSize);
            mTextPaint.setColor(Color.parseColor("#FFFFFF"));
            mTextPaint.setStrokeWidth(4);
        }
        if (mShadowPaint == null) {
            mShadowPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            mShadowPaint.setTextSize(textSize);
            mShadowPaint.setColor(Color.parseColor("#88000000"));
        }
    }

    public abstract TextPaint createPaint();

    public abstract Paint createShadowPint();

    public int getProgress() {
        return mProgress;
    }

    /**
     * Only stores the value and does not redraw. The new percentage appears on the next onDraw, so
     * callers that need it at once must trigger a redraw themselves.
     */
    public void setProgress(int progress) {
        mProgress = progress;
    }

    public boolean isProgressVisible() {
        return mProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        mProgressVisible = progressVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is added when progress is hidden, so the view draws like a plain ImageView.
        if (true == mProgressVisible) {
            // The saved count is restored at the end, which undoes the save() below and any extra
            // saves in between.
            int state = canvas.getSaveCount();
            canvas.save();
            int bottom = getHeight(); //高度
            int scrollX = getScrollX(); //水平滚动的像素数
            int scrollY = getScrollY();
            Rect bounds = new Rect(getPaddingLeft() + scrollX,
                    getPaddingTop() + scrollY,
                    getRight() + scrollX - getPaddingRight(),
                    scrollY + bottom - getPaddingBottom());
            Rect clipRect = new Rect();
            // getDrawingRect includes the scroll offsets, so the shadow covers the visible area
            // even when the view is scrolled.
            getDrawingRect(clipRect);
            canvas.drawRect(clipRect, mShadowPaint);

            //计算文本宽度
            int iw = getWidth();
            String text = getProgressText();
            float textWidth = mTextPaint.measureText(text);

            // Centers the text horizontally, for example a width of 200 and a text width of 40
            // give x = 80.
            int x = (int) ((iw - textWidth) / 2);//字体左侧所在位置
            // y is the text baseline at half the height, so the glyphs sit just above the vertical
            // center.
            int y = (getBottom() - getTop()) / 2;
            canvas.drawText(text, x, y, mTextPaint);
            canvas.restoreToCount(state);
        }
    }

    private String getProgressText() {
        return mProgress + "%";
    }

}
