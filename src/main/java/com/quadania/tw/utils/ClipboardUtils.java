/*
 * Copies plain text or a content URI to the system clipboard and reads its current clip, sharing
 * one ClipboardManager cached in a static field. Each public method calls setClipboard first, and
 * it fetches the service on first use.
 */
package com.quadania.tw.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

public class ClipboardUtils {

    /**
     * Fetched from the application context, so the cached manager does not hold on to an Activity.
     */
    private static ClipboardManager clipboardManager;

    public static void copy(Context context, String text) {
        setClipboard(context);
        ClipData cd = ClipData.newPlainText("simple text", text);
        clipboardManager.setPrimaryClip(cd);
    }

    public static void copy(Context context, Uri uri) {
        setClipboard(context);
        ClipData cd = ClipData.newUri(context.getContentResolver(), "URI", uri);
        clipboardManager.setPrimaryClip(cd);
    }

    public static ClipData getClipboardData(Context context) {
        setClipboard(context);
        return clipboardManager.getPrimaryClip();
    }

    private static void setClipboard(Context context) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

}
