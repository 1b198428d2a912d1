package com.quadania.component.widget.progressimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Download progress inside VideoCtrLayout's circle: a white pie that grows clockwise from the top
 * with the percent.
 */
public class VideoLoadingView extends View {

    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect;
    private int mProgress;

    public VideoLoadingView(Context context, VideoCtrLayout parent, int size) {
        super(context);
        mSize = size;
        mPaint.setColor(0xFFFEFEFE);
        mPaint.setStyle(Paint.Style.FILL);
        // same 5% inset as the parent's circle outline
        mRect = new RectF(size * 0.1f, size * 0.1f, size * 0.9f, size * 0.9f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    /**
     * @param percent 0 to 100
     */
    public void setupprogress(int percent) {
        mProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void reset() {
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, true, mPaint);
    }
}
