/*
 * Finds email addresses with Android's Patterns.EMAIL_ADDRESS and adds them, typed EMAIL, to the
 * given list through Scanners.gatherLinks, with no match filter.
 */
package com.quadania.component.link.internal;

import android.util.Patterns;

import com.quadania.component.link.LinkSpan;
import com.quadania.component.link.LinkType;

import java.util.ArrayList;

public class EmailScanner implements Scanner {
    @Override
    public void scan(ArrayList<LinkSpan> links, CharSequence s) {
        Scanners.gatherLinks(links, LinkType.EMAIL, s, Patterns.EMAIL_ADDRESS, null);
    }
}
