/*
 * Rewrites a TextView's text so that every URLSpan becomes an MClickableSpan carrying the same URL
 * over the same range, then sets the new text back. Plain, non-spanned text and text without
 * URLSpans are left untouched.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * 把 TextView 文字中的链接(URLSpan)换成应用自己处理点击的 MClickableSpan
 */
public class MClickableLink {

    private static MClickableLink instance;

    public static synchronized MClickableLink getInstance() {
        if (instance == null) {
            instance = new MClickableLink();
        }
        return instance;
    }

    public void addClick(Context context, TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urls.length == 0) {
            return;
        }
        // The builder copies the text with its spans at the same positions, so offsets read from
        // the original spanned text stay valid for it.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (URLSpan url : urls) {
            int start = spanned.getSpanStart(url);
            int end = spanned.getSpanEnd(url);
            builder.removeSpan(url);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its
            // edges.
            builder.setSpan(new MClickableSpan(url.getURL(), context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }
}
