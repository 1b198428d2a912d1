/*
 * Contract for writing one found link's text for the source into a StringBuilder.
 */
package com.quadania.component.link;

public interface LinkRenderer {

    void render(LinkSpan linkSpan, CharSequence source, StringBuilder accumulator);

}
