package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span of one emoji; its own type lets EmojiManager find and replace the emoji spans only.
 */
public class EmojiImageSpan extends ImageSpan {

    public EmojiImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public EmojiImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
