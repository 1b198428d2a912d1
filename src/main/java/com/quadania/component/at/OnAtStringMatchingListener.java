/*
 * Callbacks AtStringBuilder uses to turn each matched marker into display text and a color.
 */
package com.quadania.component.at;

public interface OnAtStringMatchingListener {

	CharSequence onAtStringMatchedContent(CharSequence atString, CharSequence atId);

	int onAtStringMatchedColor(CharSequence atString, CharSequence atId);

	CharSequence onAtStringMatchedAll(CharSequence atString);
}
