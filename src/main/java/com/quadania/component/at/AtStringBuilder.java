/*
 * Holds message text in which mentions are stored as markers matching AtUtils.AT_REX, and turns
 * those markers into display form. addAtString replaces each marker with the text an
 * OnAtStringMatchingListener returns and colors it. addAtSpannable instead keeps the marker
 * characters and lays an AtTextSpan over them, so the ids stay in the text and getAtIds can still
 * read them. Both handle one marker per call and recurse, re-running the pattern after each edit.
 * The remark methods prepend or color extra text, using a default red when no color is given.
 */
package com.quadania.component.at;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtStringBuilder extends SpannableStringBuilder {

    /**
     * Fallback span color for addAtSpan when the listener returns 0; opaque black in ARGB.
     */
    private static final int AT_COLOR = 0xff000000;
    /**
     * Fallback for the remark methods when the color argument is 0; opaque red in ARGB.
     */
    private static final int AT_REMARK_COLOR = 0xffff0000;
    /**
     * When true, addAtSpan inserts a literal space after each marker instead of passing space to
     * AtTextSpan; false by default.
     */
    private boolean mSelfSpace = false;

    public AtStringBuilder(Editable spannable) {
        super(spannable);
    }

    public AtStringBuilder(CharSequence chars) {
        super(chars);
    }

    public boolean isSetSelfSpace() {
        return mSelfSpace;
    }

    public void setSelfSpace(boolean mSetSelfSpace) {
        this.mSelfSpace = mSetSelfSpace;
    }

    /**
     * Entry point for span mode: it starts the scan at index 0 and skips a null listener, because
     * addAtSpan calls the listener without checking it.
     */
    public void addAtSpannable(OnAtStringMatchingListener listener, int size, int space) {
        if (listener != null) {
            addAtSpan(0, listener, size, space);
        }
    }

    /****
     * 解析id替换成昵称 并设置颜色
     */
    public void addAtString(OnAtStringMatchingListener listener) {
        if (listener != null) {
            // Each call finds only the first remaining marker; after replacing it, the recursive
            // call rescans from the start, so markers are handled left to right until none is
            // found or an id comes back empty.
            Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(this);
            if (matcher.find()) {
                CharSequence atString = subSequence(matcher.start(), matcher.end());
                CharSequence atId = getIdFromAtString(atString);
                if (!TextUtils.isEmpty(atId)) {
                    CharSequence replaceName;
                    if (AtUtils.AT_ALL.equalsIgnoreCase(atId.toString())) {
                        replaceName = listener.onAtStringMatchedAll(atString);
                    } else {
                        replaceName = listener.onAtStringMatchedContent(atString, atId);
                    }
                    // The replacement can differ in length from the marker, so the color span is
                    // measured from matcher.start() by replaceName's length; e.g.
                    // "[#&@12|@x|F0F2]" at 0 becomes "@x " with the default handler and is colored
                    // over 0..3, while a color of 0 leaves it uncolored.
                    replace(matcher.start(), matcher.end(), replaceName);
                    int color = listener.onAtStringMatchedColor(atString, atId);
                    if (color != 0) {
                        setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.start() + replaceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    addAtString(listener);
                }
            }
        }
    }

    public boolean hasIdAted(String id) {
        // The id must end at the "|" of a full marker or the "]" of a short one, so "12" does not
        // match a marker for "123".
        String atString = AtUtils.getTWAtCodingKey(id);
        return toString().contains(atString + "|") || toString().contains(atString + "]");
    }

    /**
     * Prepends remark only when id is marked; the span starts at 0 and is inclusive at its start,
     * so text inserted later at index 0 also takes the color.
     */
    public void checkAddHeadRemark(String id, String remark, int color) {
        if (!TextUtils.isEmpty(remark) && hasIdAted(id)) {
            int len = remark.length();
            insert(0, remark);
            if (color == 0) {
                color = AT_REMARK_COLOR;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            setSpan(colorSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public void addHeadRemark(String remark, int color) {
        int len = remark.length();
        insert(0, remark);
        if (color == 0) {
            color = AT_REMARK_COLOR;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        setSpan(colorSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Positions are looked up in text but applied to this builder, so text must line up with the
     * builder's content for the span to cover remark.
     */
    public void addReadRemark(String text, String remark, int color) {
        int len = remark.length();
        // If remark is not in text, or its range lies outside this builder, no span is set.
        int start = text.indexOf(remark);
        if (start < 0 || start + len > length()) {
            return;
        }
        if (color == 0) {
            color = AT_REMARK_COLOR;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        setSpan(colorSpan, start, start + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }


    public void addAtSpan(int start, OnAtStringMatchingListener listener, int size, int space) {
        Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(this);
        // find(start) resumes after the previous marker; the span covers the raw marker, so the
        // stored text keeps its ids while AtTextSpan is given replaceName.
        if (matcher.find(start)) {
            CharSequence atString = subSequence(matcher.start(), matcher.end());
            CharSequence atId = getIdFromAtString(atString);
            if (!TextUtils.isEmpty(atId)) {
                CharSequence replaceName;
                if (AtUtils.AT_ALL.equalsIgnoreCase(atId.toString())) {
                    replaceName = listener.onAtStringMatchedAll(atString);
                } else {
                    replaceName = listener.onAtStringMatchedContent(atString, atId);
                }
                int color = listener.onAtStringMatchedColor(atString, atId);
                if (color == 0) {
                    color = AT_COLOR;
                }
                AtTextSpan atTextSpan = new AtTextSpan(replaceName.toString(), color, 0);
                atTextSpan.setSize(size);
                if (!mSelfSpace) {
                    atTextSpan.setSpace(space);
                }
                setSpan(atTextSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Adds one space after the marker unless one is already there, e.g. "[#&@12]hi"
                // gets " " at 7; the insert lies after the span, so its bounds stay put, and the
                // next search starts at matcher.end().
                if (mSelfSpace) {
                    if (matcher.end() < length()) {
                        if (' ' != charAt(matcher.end())) {
                            insert(matcher.end(), " ");
                        }
                    } else {
                        insert(matcher.end(), " ");
                    }
                }
                addAtSpan(matcher.end(), listener, size, space);
            }
        }
    }

    public String getAtIds() {
        String result = "";
        Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(this);
        while (matcher.find()) {
            CharSequence atString = subSequence(matcher.start(), matcher.end());
            CharSequence atId = getIdFromAtString(atString);
            if (!TextUtils.isEmpty(atId)) {
                result += TextUtils.isEmpty(result) ? atId.toString() : "," + atId.toString();
            }
        }
        return result;
    }

    public CharSequence getIdFromAtString(CharSequence at) {
        String[] split = at.toString().split(AtUtils.AT_REX_ID_SPLIT);
        if (split != null && split.length > 0) {
            Matcher matcher = Pattern.compile(AtUtils.AT_ID_REX).matcher(split[0]);
            if (matcher.find()) {
                return at.subSequence(matcher.start(), matcher.end());
            }
        }
        return null;
    }
}
