/*
 * Holds the link whitelist as a lazily created singleton. Its lower-cased domain set is loaded
 * from WhiteListSharedHelper at creation and again each time refresh is called. isUrlWhiteListed
 * compares a URL's host against each entry. Both methods are synchronized on the instance, so a
 * check never runs while a refresh is swapping the set.
 */
package com.quadania.tw.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.helper.WhiteListSharedHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 链接白名单(服务器下发, 存在 WhiteListSharedHelper): 条目为域名, 该域名及其子域名的链接都在白名单中;
 * "*." 开头的条目只匹配子域名
 */
public class Whitelist {

    private static Whitelist instance;

    private Set<String> domains = new HashSet<String>();

    private Whitelist() {
        refresh();
    }

    public static synchronized Whitelist getInstance() {
        if (instance == null) {
            instance = new Whitelist();
        }
        return instance;
    }

    /** 重新读取保存的白名单 **/
    public synchronized void refresh() {
        // A new set is built and then swapped in whole; entries are trimmed and lower-cased, and
        // empty ones are skipped.
        Set<String> set = new HashSet<String>();
        Set<String> saved = WhiteListSharedHelper.getWhiteList(MyApplication.getAppInstance());
        if (saved != null) {
            for (String s : saved) {
                if (!TextUtils.isEmpty(s)) {
                    set.add(s.trim().toLowerCase(Locale.US));
                }
            }
        }
        domains = set;
    }

    public synchronized boolean isUrlWhiteListed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : domains) {
            if (domain.startsWith("*.")) {
                // substring(1) keeps the leading dot, so a "*." entry matches only hosts ending in
                // a dot plus that domain, never the bare domain itself.
                if (host.endsWith(domain.substring(1))) {
                    return true;
                }
            } else if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
