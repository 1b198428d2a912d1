/*
 * Stand-in for Umeng U-Share 6.x UMImage: an image to share, given as a URL, a resource or a
 * Bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class UMImage {

    private final Context context;
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, int resId) {
        this(context, BitmapFactory.decodeResource(context.getResources(), resId));
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.url = null;
        this.bitmap = bitmap;
    }

    /** The image as a Uri a client app can open: the URL, or the Bitmap stored as a PNG in the cache. */
    public Uri asUri() {
        if (url != null) {
            return Uri.parse(url);
        }
        if (bitmap == null) {
            return null;
        }
        java.io.File file = new java.io.File(context.getCacheDir(), "umeng_share_" + System.identityHashCode(bitmap) + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
