/*
 * A SpannableStringBuilder with helpers that turn regex matches into image spans, append an icon
 * after the text, insert or append styled substrings, and color every run of digits. Spans are set
 * on the builder itself, so each index is an offset into its text as it stands at the time of the
 * call.
 */
package com.quadania.component.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述 Spannable构造器
 */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder(CharSequence text) {
        super(text);
    }

    /**
     * 某个范围的文字替换为图片
     *
     * @param pattern 某段文字，正则表达式
     * @param bg      图片
     */
    public void setSpan(String pattern, Drawable bg, int size) {
        addSpan(pattern, bg, size);
    }

    /**
     * 某个范围的文字替换为图片
     *
     * @param pattern 某段文字，正则表达式
     * @param bg      图片
     */
    private void addSpan(String pattern, Drawable bg, int size) {
        // A null or empty pattern leaves the text unchanged.
        if (!TextUtils.isEmpty(pattern)) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(this);
            while (m.find()) {
                boolean canContrast = true;
                // An image span lying wholly inside the match is removed so it can be replaced.
                // The first span that crosses a match edge stops the loop, and that match gets no
                // new image.
                ImageSpan[] existBgSpan = getSpans(m.start(), m.end(), ImageSpan.class);
                for (ImageSpan span : existBgSpan) {
                    int spanStart = this.getSpanStart(span);
                    int spanEnd = this.getSpanEnd(span);
                    if (!(spanStart >= m.start() && spanEnd <= m.end())) {
                        canContrast = false;
                        break;
                    } else {
                        removeSpan(span);
                    }
                }
                if (canContrast && bg != null) {
                    // One Drawable object is shared by every span made here, so its bounds apply
                    // to all of them. A size of 0 or less keeps the bounds it already has.
                    if (size > 0) {
                        bg.setBounds(0, 0, size, size);
                    }
                    setSpan(new ImageSpan(bg, ImageSpan.ALIGN_BASELINE), m.start(),
                            m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public void appendImageSpan(Drawable drawable, int size) {
        if (drawable != null) {
            if (size > 0) {
                drawable.setBounds(0, 0, size, size);
            }
            // Appends a space and three placeholder characters, then covers only the last three
            // with the image, so the space leaves a gap before the icon. E.g. "ab" (length 2)
            // becomes "ab mak", and the span covers 3 to 6.
            String inputText = " mak";
            int startIndex = length();
            int endIndex = startIndex + inputText.length();
            append(inputText);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            setSpan(span, startIndex + 1, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }


    public void appendSpan(String sub, ClickableSpan clickableSpan) {
        insertSpan(sub, length(), clickableSpan);
    }

    public void appendSpan(String sub, CharacterStyle clickableSpan) {
        insertSpan(sub, length(), clickableSpan);
    }


    /**
     * replace is the offset to insert at, not a range to replace; e.g. inserting "hi" at 3 styles
     * 3 to 5. An empty sub inserts nothing and sets no span.
     */
    public void insertSpan(String sub, int replace, CharacterStyle clickableSpan) {
        if (!TextUtils.isEmpty(sub)) {
            int startIndex = replace;
            int endIndex = startIndex + sub.length();

            insert(replace, sub);
            setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 描述：
     * <p>
     * 将文本中数字改变颜色
     */
    public void initNumColorChange(int textColor) {
        // Each run of digits gets its own span; e.g. in "a12b3" the spans cover 1 to 3 and 4 to 5.
        // The inclusive end lets text typed right after the digits take the same color.
        Pattern patter = Pattern.compile("(\\d+)");
        Matcher matcher = patter.matcher(this);
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            setSpan(new ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
