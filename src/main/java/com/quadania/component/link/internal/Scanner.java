/*
 * Contract for a scanner that appends the links it finds in s to pendingLinks.
 */
package com.quadania.component.link.internal;

import com.quadania.component.link.LinkSpan;

import java.util.ArrayList;

public interface Scanner {

    void scan(ArrayList<LinkSpan> pendingLinks, CharSequence s);

}
