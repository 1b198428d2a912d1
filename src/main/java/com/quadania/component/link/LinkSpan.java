/*
 * Read-only view of one found link: its type bit, content and index range.
 */
package com.quadania.component.link;

public interface LinkSpan {

    int getType();

    CharSequence getContent();

    int getBeginIndex();

    int getEndIndex();
}
