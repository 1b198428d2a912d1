/*
 * Process-wide bitmap cache whose byte budget is a sixth of the app's memory class. Entries are
 * measured by their pixel bytes, so the least recently used bitmaps are evicted once the budget is
 * passed. The first context given to newInstance fixes the budget, and later calls return the same
 * instance.
 */
package com.braredex.chat.socket.Image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.braredex.chat.socket.Log.BnLog;

public class ImageLruCache {

    private static ImageLruCache httpLruCache;

    private Context context;

    private int MaxBuffer;

    private LruCache<Object, Bitmap> lruCache;

    public static ImageLruCache newInstance(Context context) {
        if (httpLruCache == null) {
            httpLruCache = new ImageLruCache(context);
        }
        return httpLruCache;
    }

    private ImageLruCache(Context context) {
        this.context = context;
        getMemeInfo();
        getLrucache();
    }

    private void getMemeInfo() {
        ActivityManager activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int processMeme = activityManager.getMemoryClass();
        // Example: a memory class of 96 gives 96*1024*1024/6 = 16777216 bytes, or 16 MB.
        this.MaxBuffer = processMeme * 1024 * 1024 / 6;
    }

    private void getLrucache() {
        if (lruCache == null) {
            lruCache = new LruCache<Object, Bitmap>(this.MaxBuffer) {
                protected int sizeOf(Object key, Bitmap value) {
                    // 按位图占用的字节数计算大小
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
    }

    public void addDrawable(Object key, Bitmap value) {
        // This is a reference comparison: putting the same Bitmap object again under its key is
        // skipped, while a different bitmap replaces the old entry.
        if (getDrawable(key) == value) {
            BnLog.d(toString(), "lrucache is has");
        } else {
            lruCache.put(key, value);
            BnLog.d(toString(), "addDrawable" + lruCache.size());
            BnLog.d(toString(), "addDrawable createCount :"
                    + lruCache.hitCount());
            BnLog.d(toString(), "addDrawable evictionCount :"
                    + lruCache.evictionCount());
        }
    }

    public Bitmap getDrawable(Object key) {
        BnLog.d(toString(), "getDrawable:" + key);
        return lruCache.get(key);
    }

    public void removeKey(Object key) {
        lruCache.remove(key);
    }

}
