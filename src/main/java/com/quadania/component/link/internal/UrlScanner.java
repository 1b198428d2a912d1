package com.quadania.component.link.internal;

import android.text.util.Linkify;
import android.util.Patterns;

import com.quadania.component.link.LinkSpan;
import com.quadania.component.link.LinkType;

import java.util.ArrayList;

public class UrlScanner implements Scanner {
    @Override
    public void scan(ArrayList<LinkSpan> links, CharSequence s) {
        // The filter rejects a match right after "@", so the domain of an e-mail is no URL.
        Scanners.gatherLinks(links, LinkType.URL, s, Patterns.WEB_URL, Linkify.sUrlMatchFilter);
    }
}
