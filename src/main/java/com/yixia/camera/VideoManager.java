/*
 * Stores the video cache directory in AudioFileUtil and reads it back. On ZTE devices a missing
 * directory has "/sdcard" rewritten to "/sdcard-ext"; otherwise the path is stored as given. init
 * and setVideoPath apply the same rule.
 */
package com.yixia.camera;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.camera.util.DeviceUtils;

import java.io.File;

/**
 * Description:
 * 视频管理器
 */
public class VideoManager {

    public static void init(Context context, String aCacheSDCardPath) {
        File dcim = new File(aCacheSDCardPath);
        if (DeviceUtils.isZte()) {
            // ZTE devices may mount the external card under /sdcard-ext
            if (!dcim.exists()) {
                // String.replace rewrites every occurrence, so "/sdcard/DCIM/" becomes
                // "/sdcard-ext/DCIM/"; the rewritten path is stored without checking that it
                // exists.
                AudioFileUtil.setVideoCachePath(aCacheSDCardPath.replace("/sdcard", "/sdcard-ext"));
            }
            else {
                AudioFileUtil.setVideoCachePath(aCacheSDCardPath);
            }
        }
        else {
            AudioFileUtil.setVideoCachePath(aCacheSDCardPath);
        }
    }

    public static void setVideoPath(String aCacheSDCardPath) {
        File dcim = new File(aCacheSDCardPath);
        if (DeviceUtils.isZte()) {
            if (!dcim.exists()) {
                AudioFileUtil.setVideoCachePath(aCacheSDCardPath.replace("/sdcard", "/sdcard-ext"));
            }
            else {
                AudioFileUtil.setVideoCachePath(aCacheSDCardPath);
            }
        }
        else {
            AudioFileUtil.setVideoCachePath(aCacheSDCardPath);
        }
    }


    /**
     * Must follow init or setVideoPath: a null or empty stored path throws
     * IllegalArgumentException rather than returning.
     */
    public static String getVideoPath() {
        String path = AudioFileUtil.getVideoCachePath();
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("the VideoManager has not init");
        else
            return path;
    }

}
