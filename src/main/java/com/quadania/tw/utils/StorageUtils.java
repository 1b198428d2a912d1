/*
 * Returns a named subdirectory of the app cache by passing straight through to the Universal Image
 * Loader StorageUtils helper.
 */
package com.quadania.tw.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录: 交给 ImageLoader 的 StorageUtils(应用缓存目录下的子目录, 不存在时创建)
 */
public class StorageUtils {

    public static File getIndividualCacheDirectory(Context context, String cacheDir) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context, cacheDir);
    }
}
