/*
 * Contract for applying one found link span onto a Spannable text.
 */
package com.quadania.component.link;

import android.text.Spannable;

public interface LinkSpanRenderer {

    void render(LinkSpan linkSpan, Spannable spannable);
}
