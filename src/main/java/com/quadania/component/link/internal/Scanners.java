package com.quadania.component.link.internal;

import android.text.util.Linkify;

import com.quadania.component.link.LinkSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the scanners: collecting pattern matches and dropping overlapping links.
 */
public class Scanners {

    /**
     * Adds one link of the given type for every match that the filter (if any) accepts.
     */
    public static void gatherLinks(ArrayList<LinkSpan> links, int type, CharSequence s,
                                   Pattern pattern, Linkify.MatchFilter matchFilter) {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
                links.add(new LinkSpanImpl(type, start, end, m.group(0)));
            }
        }
    }

    /**
     * Sorts the links by start and drops each link that overlaps an earlier one; of two links
     * starting at the same index the longer one stays.
     */
    public static void pruneOverlaps(ArrayList<LinkSpan> links) {
        Collections.sort(links, new Comparator<LinkSpan>() {
            @Override
            public int compare(LinkSpan a, LinkSpan b) {
                if (a.getBeginIndex() != b.getBeginIndex()) {
                    return a.getBeginIndex() < b.getBeginIndex() ? -1 : 1;
                }
                return b.getEndIndex() - a.getEndIndex();
            }
        });
        int i = 0;
        while (i < links.size() - 1) {
            LinkSpan a = links.get(i);
            LinkSpan b = links.get(i + 1);
            if (b.getBeginIndex() < a.getEndIndex()) {
                links.remove(b.getEndIndex() <= a.getEndIndex()
                        || a.getEndIndex() - a.getBeginIndex() >= b.getEndIndex() - b.getBeginIndex()
                        ? i + 1 : i);
            } else {
                i++;
            }
        }
    }
}
