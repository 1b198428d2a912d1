/*
 * A shared movement method for TextViews whose ClickableSpans show a pressed background color and
 * fire on release. A touch is mapped from view coordinates to a text offset. On down it records
 * the time and paints the down color. On up it paints the up color and calls onClick only if the
 * press was shorter than the long-press timeout, and cancel resets the timing. Both factory
 * methods return the one static instance and overwrite its colors, so the last caller's colors
 * apply to every view that uses it.
 */
package com.quadania.component.span;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * ClickableSpan 点击处理：按下时给span设置按下背景色，抬起时恢复背景色并在未超过长按时间时触发点击
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {

    private int mActionDownBackground;
    private int mActionUpBackground;
    private static SpanLinkMovementMethod sInstance;
    private static final int DEFAULT_DOWN_COLOR = Color.parseColor("#C7C7C7");
    /**
     * A fully transparent color, so releasing a press hides the highlight.
     */
    private static final int DEFAULT_UP_COLOR = Color.parseColor("#00000000");

    /**
     * The press start time in ms; it is 0 after an up or a cancel.
     */
    private long mPressDownTime;
    private long mPressUpTime;

    private SpanLinkMovementMethod(int backgroundActionDown, int backgroundActionUp) {
        this.mActionDownBackground = backgroundActionDown;
        this.mActionUpBackground = backgroundActionUp;
    }

    private SpanLinkMovementMethod() {
        this.mActionUpBackground = DEFAULT_UP_COLOR;
        this.mActionDownBackground = DEFAULT_DOWN_COLOR;
    }

    public void setActionDownBackground(int backgroundActionDown) {
        this.mActionDownBackground = backgroundActionDown;
    }

    public void setActionUpBackground(int backgroundActionUp) {
        this.mActionUpBackground = backgroundActionUp;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        // Move and other events skip link handling and go straight to Touch for scrolling.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_CANCEL) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point into layout coordinates by taking away the padding and adding
            // the scroll. E.g. with a 16px top padding and text scrolled 40px down, a touch at
            // y=10 maps to y=34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans that cover that offset, and only the first of
            // them is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                int color = 0;
                if (action == MotionEvent.ACTION_UP) {
                    mPressUpTime = System.currentTimeMillis();
                    // E.g. if the timeout is 500 ms, a press held for 300 ms clicks, while one
                    // held for 700 ms only restores the color.
                    if (mPressUpTime - mPressDownTime < ViewConfiguration.getLongPressTimeout()) {
                        links[0].onClick(widget);
                    }
                    mPressDownTime = 0;
                    mPressUpTime = 0;
                    color = mActionUpBackground;

                } else if (action == MotionEvent.ACTION_DOWN) {

                    color = mActionDownBackground;
                    mPressDownTime = System.currentTimeMillis();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    color = mActionUpBackground;
                    mPressDownTime = 0;
                    mPressUpTime = 0;
                }
                // Each down, up or cancel on a link adds a new BackgroundColorSpan across the
                // link's full range.
                BackgroundColorSpan backgroundSpanClick = new BackgroundColorSpan(color);
                buffer.setSpan(backgroundSpanClick, buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Consuming the event keeps Touch from scrolling while a link is pressed.
                return true;
            } else {
                // A touch outside every link clears the text selection before the default handling
                // runs.
                Selection.removeSelection(buffer);
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * Creates the instance with default colors on first use, then replaces its colors with the
     * ones given.
     */
    public static MovementMethod getInstance(int backgroundActionDown, int backgroundActionUp) {
        if (sInstance == null) {
            sInstance = new SpanLinkMovementMethod();
        }
        sInstance.setActionDownBackground(backgroundActionDown);
        sInstance.setActionUpBackground(backgroundActionUp);
        return sInstance;
    }

    /**
     * Resets the shared instance to the default colors, which also changes them for views that
     * were given other colors through getInstance.
     */
    public static MovementMethod getDefaultInstance() {
        if (sInstance == null) {
            sInstance = new SpanLinkMovementMethod();
        }
        sInstance.setActionUpBackground(DEFAULT_UP_COLOR);
        sInstance.setActionDownBackground(DEFAULT_DOWN_COLOR);
        return sInstance;
    }
}
