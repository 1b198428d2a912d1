/*
 * Builds camera output locations, reads the EXIF rotation of a saved photo, turns a Bitmap into a
 * PNG byte stream, and finds the newest gallery image through MediaStore. The camera helper
 * records the chosen file path under KEY_IMG_FILE in SharedUtils before it returns the Uri. The
 * code that launches the camera can then read that path back when the result arrives, even if it
 * no longer holds the Uri.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照与相册相关的工具
 */
public class PhotoUtils {

    /** 拍照输出文件的路径保存在 SharedUtils 的 imgFile 中 **/
    public static final String KEY_IMG_FILE = "imgFile";

    /**
     * 拍照的输出地址: 图片缓存目录下的新文件, 路径记入 imgFile 供拍照返回后读取
     */
    public static Uri getCameraStrImgCachePathUri(Context context) {
        // The millisecond timestamp in the name gives each capture its own file in the cache
        // picture directory.
        File file = new File(FileUtils.getCaChePicturePath(), "camera_" + System.currentTimeMillis() + ".jpg");
        SharedUtils.setString(context, KEY_IMG_FILE, file.getAbsolutePath());
        return Uri.fromFile(file);
    }

    /** 资源图片的地址(ImageLoader 可显示的 drawable://) **/
    public static Uri getDefaultHeadUri(Resources resources, int resId) {
        return Uri.parse("drawable://" + resId);
    }

    /** 图片的拍摄旋转角度(0/90/180/270), 可带 file:// **/
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path.replaceFirst("file://", ""));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 网络图片的大图地址 **/
    public static String getBigUrl(String url) {
        return ImageUtils.bigUrl(url);
    }

    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the encoded image is held
        // in memory in the output buffer and again in the array copied from it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * 相册里最新的一张照片, 只取 maxAge 毫秒内拍的; 没有为 null
     */
    public static Uri fetchLatestCameraPhoto(Context context, long maxAge) {
        Cursor cursor = null;
        try {
            // DATE_ADDED is stored in seconds, so the millisecond cutoff is divided by 1000; with
            // maxAge 60000 the query keeps images added within the last 60 seconds, newest first.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.DATE_ADDED + ">=?",
                    new String[]{String.valueOf((System.currentTimeMillis() - maxAge) / 1000)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // Only the newest row is checked: if its file no longer exists on disk, the method
            // returns null without trying older rows.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
