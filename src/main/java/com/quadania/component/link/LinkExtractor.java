/*
 * Keeps one shared instance, made on the first getInstance call, that holds a URL, an email and a
 * phone scanner. extractLinks copies the text into a new Spannable and removes any ClickableSpans
 * already on it. It then runs each scanner whose bit is set in the mask, in the order URL, email,
 * phone, all appending to one list. Finally it asks Scanners to prune overlapping results.
 */
package com.quadania.component.link;

import android.text.Spannable;
import android.text.style.ClickableSpan;

import com.quadania.component.link.internal.EmailScanner;
import com.quadania.component.link.internal.PhoneScanner;
import com.quadania.component.link.internal.Scanner;
import com.quadania.component.link.internal.Scanners;
import com.quadania.component.link.internal.UrlScanner;

import java.util.ArrayList;

public class LinkExtractor {

    private final Scanner urlScanner;
    private final Scanner emailScanner;
    private final Scanner phoneScanner;
    private static LinkExtractor instance;

    private LinkExtractor(UrlScanner urlScanner, EmailScanner emailScanner, PhoneScanner phoneScanner) {
        this.urlScanner = urlScanner;
        this.emailScanner = emailScanner;
        this.phoneScanner = phoneScanner;
    }
    public static LinkExtractor getInstance(){
        if( instance == null){
            UrlScanner urlScanner = new UrlScanner();
            EmailScanner emailScanner = new EmailScanner();
            PhoneScanner phoneScanner = new PhoneScanner();
            instance = new LinkExtractor(urlScanner,emailScanner,phoneScanner);
        }
        return instance;
    }
    /**
     * Returns null when linkMask is 0, and an empty list when nothing matches. No scanner here
     * handles CUSTOM, so a mask of LinkType.CUSTOM alone yields an empty list. Example: mask 0x3
     * runs the URL and email scanners but not the phone scanner.
     */
    public ArrayList<LinkSpan> extractLinks(CharSequence s, int linkMask) {
        ArrayList<LinkSpan> links = null;

        if ( 0 != linkMask) {
            final Spannable spannable = Spannable.Factory.getInstance().newSpannable(s);
            final ClickableSpan[] old = spannable.getSpans(0, s.length(), ClickableSpan.class);

            // Existing clickable spans are stripped from the copy before any scanner sees it,
            // walking the array from its end.
            for (int i = old.length - 1; i >= 0; i--) {
                spannable.removeSpan(old[i]);
            }
            links = new ArrayList<LinkSpan>();
            if ((linkMask & LinkType.URL) != 0 && null != this.urlScanner) {
                this.urlScanner.scan(links, spannable);
            }

            if ((linkMask & LinkType.EMAIL) != 0 && null != this.emailScanner) {
                this.emailScanner.scan(links, spannable);
            }
            if ((linkMask & LinkType.PHONE) != 0 && null != this.phoneScanner) {
                this.phoneScanner.scan(links, spannable);
            }

            // Overlap pruning runs only when at least one scanner added a link.
            if (false == links.isEmpty()) {
                Scanners.pruneOverlaps(links);
            }
        }
        return links;
    }

}
