/*
 * Stand-in for the yixia video recorder module's AudioFileUtil (not in the tree): holds the video
 * cache folder that VideoManager sets and the app reads.
 */
package com.yixia.camera;

import java.io.File;

public class AudioFileUtil {

    private static String videoCachePath;

    /** Keeps the folder and creates it if it is missing. */
    public static void setVideoCachePath(String path) {
        videoCachePath = path;
        if (path != null && path.length() > 0) {
            new File(path).mkdirs();
        }
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }
}
