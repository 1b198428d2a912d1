/*
 * Resolves an audio reference, either a local path or a URL, to a local file. A cache name for the
 * reference comes from Md5FileNameGenerator plus a suffix, under a given root folder. Each lookup
 * tries the reference as a file first, then the cache name, then a fallback. The single shared
 * instance is made on the first getInstance call.
 */
package com.quadania.component.media;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

public class MediaManager {

    /**
     * Appended to generated cache names; reName always uses AUDIO_SUFFIX.
     */
    public static final String AUDIO_SUFFIX = ".aac";
    public static final String IM_AUDIO_SUFFIX = ".spx";
    public static final String VIDEO_SUFFIX = ".mp4";

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    private static MediaManager instance;


    public Uri getAacUri(String rootPath, String audioUrl) {
        return getFileUri(rootPath, audioUrl, AUDIO_SUFFIX);
    }

    public Uri getIMSpxFileUri(String rootPath, String audioUrl) {
        return getFileUri(rootPath, audioUrl, IM_AUDIO_SUFFIX);
    }

    /**
     * Returns null for an empty reference, a file URI when the reference or its cache file exists,
     * and otherwise the reference parsed as a URI. So a remote URL with no cached copy stays
     * remote.
     */
    public Uri getFileUri(String rootPath, String audioUrl, String suffix) {
        Uri uri = null;
        if (TextUtils.isEmpty(audioUrl)) {
            return null;
        } else {
            File tmpFile = new File(audioUrl);
            if (tmpFile.exists()) {
                uri = Uri.fromFile(tmpFile);
            } else {
                String md5FileName = (Md5FileNameGenerator.generate(audioUrl)) + suffix;
                File file = new File(rootPath, md5FileName);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(audioUrl);
                }
            }
        }
        return uri;
    }

    public boolean isMediaFileExist(String rootPath, String audioUrl, String suffix) {
        // Every branch below assigns ret, so this starting value is never returned.
        boolean ret = true;
        if (TextUtils.isEmpty(audioUrl)) {
            ret = false;
        } else {
            File tmpFile = new File(audioUrl);
            if (tmpFile.exists() && tmpFile.length() > 0) {
                ret = true;
            } else {
                if(URLUtil.isFileUrl(audioUrl)){
                    File tmpF = new File(audioUrl.replace(ContentResolver.SCHEME_FILE + "://",""));
                    if (tmpF.exists() && tmpF.length() > 0) {
                        ret = true;
                    }else{
                        String md5FileName = (Md5FileNameGenerator.generate(audioUrl)) + suffix;
                        File file = new File(rootPath, md5FileName);
                        if (file.isFile() && file.exists() && file.length() > 0) {
                            ret = true;
                        } else ret = false;
                    }
                }else{
                    String md5FileName = (Md5FileNameGenerator.generate(audioUrl)) + suffix;
                    File file = new File(rootPath, md5FileName);
                    if (file.isFile() && file.exists() && file.length() > 0) {
                        ret = true;
                    } else ret = false;
                }

            }
        }
        return ret;
    }

    /**
     * Like getFileUri but returns a path. When neither the reference nor its cache file exists, it
     * creates an empty cache file so the path exists for a later writer. A createNewFile failure
     * is only logged, and the path is still returned. Returns null for an empty reference.
     */
    public String getFileName(String rootPath, String audioUrl, String suffix) {
        String path = null;
        if (TextUtils.isEmpty(audioUrl)) {
            path = null;
        } else {
            File tmpFile = new File(audioUrl);
            if (tmpFile.exists()) {
                path = tmpFile.getAbsolutePath();
            } else {
                String md5FileName = (Md5FileNameGenerator.generate(audioUrl)) + suffix;
                File file = new File(rootPath, md5FileName);
                if (file.exists()) {
                    path = file.getAbsolutePath();
                } else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    path = file.getAbsolutePath();
                }

            }
        }
        return path;
    }

    public String getIMSpxFileName(String rootPath, String audioUrl) {
        return getFileName(rootPath, audioUrl, IM_AUDIO_SUFFIX);
    }

    /**
     * Renames the file to the cache name for audioUrl with AUDIO_SUFFIX, in the file's own folder,
     * ignoring any root. Returns false if the source is missing or the rename fails. Example:
     * after recording into a root folder, reName lets getAacUri with that same root find the file.
     */
    public boolean reName(String filePath, String audioUrl) {
        String md5FileName = (Md5FileNameGenerator.generate(audioUrl)) + AUDIO_SUFFIX;
        File localFile = new File(filePath);
        boolean result = false;
        if (localFile.exists()) {
            File newFile = new File(localFile.getParentFile(), md5FileName);
            result = localFile.renameTo(newFile);
        }
        return result;
    }

}
