/*
 * Supplies the default display text and color for mentions. A named marker shows as its "@name "
 * part, and an all-members marker as "@" plus the localized msg_at_all string and a space. Every
 * marker gets the one color given at construction or read from at_text_color.
 */
package com.quadania.component.at;

import android.content.Context;

import com.quadania.component.R;

public class DefaultAtStringMatchingHandler implements OnAtStringMatchingListener {

    private Context mContext;
    private int atColor;

    public DefaultAtStringMatchingHandler(Context context, int color) {
        mContext = context;
        atColor = color;
    }

    /**
     * The color resource is read once here; later changes go through setAtColor.
     */
    public DefaultAtStringMatchingHandler(Context context) {
        mContext = context;
        atColor = context.getResources().getColor(R.color.at_text_color);
    }

    public int getAtColor() {
        return atColor;
    }

    public void setAtColor(int atColor) {
        this.atColor = atColor;
    }

    @Override
    public CharSequence onAtStringMatchedContent(CharSequence atString, CharSequence atId) {
        return AtUtils.getAtNameFromMatchString(atString.toString());
    }

    @Override
    public int onAtStringMatchedColor(CharSequence atString, CharSequence atId) {
        return atColor;
    }

    @Override
    public CharSequence onAtStringMatchedAll(CharSequence atString) {
        return AtUtils.AT_HEAD + mContext.getString(R.string.msg_at_all) + " ";
    }
}
