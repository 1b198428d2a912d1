package com.quadania.component.at;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a mention's display name in place of the raw at-marker it covers, so the text keeps the
 * marker (and the id in it) while the reader sees "@name". An optional background colour is drawn
 * behind the name, and space adds room on both sides.
 */
public class AtTextSpan extends ReplacementSpan {

    private final String mText;
    private final int mColor;
    private final int mBgColor;
    /** text size in px, 0 keeps the paint's size */
    private int mSize;
    /** px added before and after the name */
    private int mSpace;

    public AtTextSpan(String text, int color, int bgColor) {
        mText = text;
        mColor = color;
        mBgColor = bgColor;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setSpace(int space) {
        mSpace = space;
    }

    private Paint textPaint(Paint paint) {
        Paint p = new Paint(paint);
        if (mSize > 0) {
            p.setTextSize(mSize);
        }
        p.setColor(mColor);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(textPaint(paint).measureText(mText)) + mSpace * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint p = textPaint(paint);
        if (mBgColor != 0) {
            Paint bg = new Paint();
            bg.setColor(mBgColor);
            canvas.drawRect(x, top, x + p.measureText(mText) + mSpace * 2, bottom, bg);
        }
        canvas.drawText(mText, x + mSpace, y, p);
    }
}
