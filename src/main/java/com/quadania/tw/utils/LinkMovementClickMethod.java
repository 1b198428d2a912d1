/*
 * A movement method that reacts only to touches landing on a ClickableSpan and hands every other
 * touch back. A down event selects the span's text and an up event fires its onClick. Returning
 * false otherwise lets the TextView's parent, such as a list item, handle the event. One shared
 * instance is kept through getInstance.
 */
package com.quadania.tw.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理点在可点击文字(ClickableSpan)上的触摸, 其余触摸交还给 TextView, 列表项的点击照常生效
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod instance;

    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch from view coordinates to layout coordinates by removing padding
            // and adding scroll, so the offset lookup matches the drawn text.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                // With no layout yet there is nothing to hit-test, so the event is declined.
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // When several spans overlap at the offset, only the first one is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                // Clearing the selection removes the highlight left by an earlier down event on a
                // link.
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
        // Moves, cancels and other actions are never consumed, and they do not reach the
        // superclass.
        return false;
    }
}
