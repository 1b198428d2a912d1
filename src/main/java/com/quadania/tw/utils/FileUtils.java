/*
 * Lays out the app's directory tree under the SD path, classifies files by extension, and reads,
 * writes, copies, deletes, zips and downloads files. Every directory getter goes through dir, so
 * asking for a path also creates it; getPcmFilePath and getAAcFilePath create only the parent.
 * Byte I/O runs through copyStream, readBytes and saveFile, and bitmap saving runs through
 * writeBitmap, which picks PNG or JPEG by extension. Saving a web image loads it asynchronously
 * with ImageLoader, writes it into the picture directory, then registers it with the gallery
 * through insertImage.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.GlobalConfig;
import com.quadania.tw.security.md5.Md5Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具: 应用目录(SD卡/must 下)、文件类型判断、读写与复制
 */
public class FileUtils {

    /**
     * Extension lists are lowercase and have no dots, matching what getFileExtension returns, so
     * isType can compare with exact string equality.
     */
    private static final String[] PIC_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] AUDIO_TYPES = {"mp3", "m4a", "amr", "wav", "aac", "ogg", "wma", "spx"};
    private static final String[] VIDEO_TYPES = {"mp4", "3gp", "avi", "mov", "rmvb", "rm", "mkv", "flv", "wmv"};
    private static final String[] DOC_TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps"};
    private static final String[] OTHER_UPLOAD_TYPES = {"zip", "rar", "7z", "apk"};

    /** 可发送文件的上限 25M **/
    private static final long MAX_UPLOAD_SIZE = 25L * 1024 * 1024;

    // ---------------- 目录 ----------------

    private static String dir(String path) {
        // Creates any missing directories along the whole path. The mkdirs result is not checked,
        // so the returned absolute path may not exist if creation failed.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /** 应用根目录 SD卡/must **/
    private static String getRootPath() {
        // Every other directory in this class sits below this root, so each getter first makes
        // sure the root exists as a side effect.
        return dir(CommonMethod.getSDPath() + File.separator + GlobalConfig.FILE_ROOT_NAME);
    }

    /** 我的文件(下载保存的文件) **/
    public static String getMustAppPath() {
        return dir(getRootPath() + File.separator + "file");
    }

    /** 预览下载文件的保存目录 **/
    public static String getFilePath() {
        return getCaCheFilePath("preview");
    }

    public static String getMustAppCaChePath() {
        return dir(getRootPath() + File.separator + "cache");
    }

    public static String getCaCheFilePath() {
        return getCaCheFilePath("file");
    }

    public static String getCaCheFilePath(String name) {
        return dir(getMustAppCaChePath() + File.separator + name);
    }

    /** 上传失败的数据(errorData)目录 **/
    public static String getCaCheErrorPath() {
        return getCaCheFilePath("errorData");
    }

    public static String getCaChePicturePath() {
        return getCaCheFilePath("picture");
    }

    public static String getCaChePictureEditorPath() {
        return getCaCheFilePath("pictureEditor");
    }

    /** 保存到相册的图片 **/
    public static String getPicturePath() {
        return dir(getRootPath() + File.separator + "picture");
    }

    /** 拍照保存的图片 **/
    public static String getPictureSavePath() {
        return dir(getRootPath() + File.separator + "photo");
    }

    /** 断点上传的图片: breakUpload/业务id/子id **/
    public static String getPictureSavePathBreakUpload(String businessId, String childId) {
        // childId is optional: an empty or null value stops the path at breakUpload/businessId.
        String path = getRootPath() + File.separator + "breakUpload" + File.separator + businessId;
        if (!TextUtils.isEmpty(childId)) {
            path += File.separator + childId;
        }
        return dir(path);
    }

    public static String getTempPath() {
        return dir(getRootPath() + File.separator + "temp");
    }

    public static String getOtherPath() {
        return dir(getRootPath() + File.separator + "other");
    }

    public static String getAudioPath() {
        return dir(getRootPath() + File.separator + "audio");
    }

    /** 录音过程文件(pcm、aac)目录 **/
    public static String getAudioRecordFilePath() {
        return dir(getRootPath() + File.separator + "audioRecord");
    }

    public static String getPcmFilePath(String name) {
        return getAudioRecordFilePath() + File.separator + name + ".pcm";
    }

    public static String getAAcFilePath(String name) {
        return getAudioRecordFilePath() + File.separator + name + ".aac";
    }

    /**
     * 在拍照目录和断点上传目录放 .nomedia, 相册不扫描这些图片
     */
    public static void createNoMedioFile() {
        // The breakUpload root is created here even if nothing has been uploaded yet, so the
        // marker can be written into it.
        String[] paths = {getPictureSavePath(), dir(getRootPath() + File.separator + "breakUpload")};
        for (String path : paths) {
            // Existing markers are left alone. A failed create is only logged, and the loop moves
            // on to the next directory.
            File file = new File(path, ".nomedia");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------- 名称与类型 ----------------

    /**
     * 扩展名(不带点, 小写); 没有时为空串。路径里的 ? 参数不算。
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The query string is cut off first, so "a/b.JPG?x=1.png" yields "jpg", not the extension
        // inside the query.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // Only '/' is treated as a separator. A name with no dot, or one ending in a dot, gives
        // "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.getDefault());
    }

    public static String getFileExtension(File file) {
        // Uses only the file name, so dots in parent directory names never count.
        return file == null ? "" : getFileExtension(file.getName());
    }

    /** 显示用的文件名: 路径的最后一段, 存名 "<id>;0.<名>" 取其名 **/
    public static String getFileShowName(String name) {
        if (name == null) {
            return "";
        }
        // Keeps the text after the first occurrence of FindConstant.SPACIAL_SYMBOL in the last
        // path segment. Without the symbol, the whole segment is returned.
        name = name.substring(name.lastIndexOf('/') + 1);
        int symbol = name.indexOf(FindConstant.SPACIAL_SYMBOL);
        return symbol < 0 ? name : name.substring(symbol + FindConstant.SPACIAL_SYMBOL.length());
    }

    /** 带扩展名的文件名 **/
    public static String getFileNameHaveType(String path) {
        return getFileShowName(path);
    }

    /** 不带扩展名的文件名 **/
    public static String getFileName(String path) {
        String name = getFileShowName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps leading-dot names such as ".nomedia" whole instead of returning "".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean isType(String name, String[] types) {
        String ext = getFileExtension(name);
        for (String type : types) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPic(String name) {
        return isType(name, PIC_TYPES);
    }

    public static boolean isCollectPic(String name) {
        return isPic(name);
    }

    public static boolean isAudio(String name) {
        return isType(name, AUDIO_TYPES);
    }

    public static boolean isVideo(String name) {
        return isType(name, VIDEO_TYPES);
    }

    public static boolean isDoc(String name) {
        return isType(name, DOC_TYPES);
    }

    /** 能上传的文件: 图片、音视频、文档和压缩包 **/
    public static boolean isUploadFile(String name) {
        // Archives and apk count only here, not in the four media checks.
        return isPic(name) || isAudio(name) || isVideo(name) || isDoc(name) || isType(name, OTHER_UPLOAD_TYPES);
    }

    public static boolean isLarge25M(long size) {
        return size > MAX_UPLOAD_SIZE;
    }

    /** 文件是否存在; 可带 file:// 前缀 **/
    public static boolean isFileExit(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path.replace("file://", "")).exists();
    }

    public static boolean isFileOrDirectory(File file) {
        return file != null && (file.isFile() || file.isDirectory());
    }

    /** 字节数的显示: 如 "1.50M" **/
    public static String getFileSize(String size) {
        try {
            // A null, blank or non-numeric string makes trim or the parse throw, which is caught
            // and shown as "0B". Negative numbers also come out as "0B" through getFormatFileSize.
            return FileSizeUtils.getFormatFileSize(Long.parseLong(size.trim()));
        } catch (Exception e) {
            return "0B";
        }
    }

    public static File[] getFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Also returns null when the path is not a directory or cannot be listed, so callers must
        // check before iterating.
        return new File(path).listFiles();
    }

    // ---------------- 删除 ----------------

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path.replace("file://", ""));
        // Directories are never removed here; they return false, like a missing file.
        return file.isFile() && file.delete();
    }

    public static void deleteFiles(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            deleteFile(path);
        }
    }

    /**
     * 删除目录下的全部内容; deleteSelf 为 true 时连目录本身一起删除
     */
    public static void deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Works depth-first: subdirectories are emptied and removed before the current
                // directory, because File.delete fails on a non-empty directory. Individual delete
                // failures are ignored.
                if (f.isDirectory()) {
                    deleteDir(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            // This succeeds only if every child was removed above.
            dir.delete();
        }
    }

    // ---------------- 读写 ----------------

    public static InputStream getLocalInputStream(String path) {
        try {
            return new FileInputStream(path.replace("file://", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream getInputStreamFormUrl(String url) throws IOException {
        // Timeouts are 10 s to connect and 20 s per read. The caller must close the returned
        // stream, and HTTP error statuses surface as an IOException from getInputStream.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn.getInputStream();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Stops at end of stream, when read returns -1. The 8 KB buffer bounds memory per pass
        // whatever the file size.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    public static byte[] getBytes(String path) {
        // Never returns null: a missing or unreadable file becomes an empty array, which looks the
        // same as an empty file.
        byte[] data = readBytes(path);
        return data == null ? new byte[0] : data;
    }

    /** 读取本地文件的全部字节, 打不开或读取出错为 null **/
    private static byte[] readBytes(String path) {
        // Reads the whole file into memory, so the usable file size is bounded by the heap.
        InputStream in = getLocalInputStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and failure paths. A close failure is only
            // logged and does not change the returned data.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean saveFile(String path, byte[] data) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        File file = new File(path);
        // A bare file name has no parent, so no directory is made; otherwise missing parents are
        // created first. An existing file at the path is overwritten.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Close runs in finally, so the descriptor is released even when write throws.
                // That IOException then reaches the outer catch, and false is returned.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeFileToSDcard(String path, String content) {
        // Encodes with the platform default charset. Null content writes an empty file.
        saveFile(path, content == null ? new byte[0] : content.getBytes());
    }

    public static boolean copy(String from, String to) {
        if (!isFileExit(from)) {
            return false;
        }
        // If reading fails, readBytes gives null and saveFile rejects it, so the copy returns
        // false without creating the target.
        return saveFile(to, readBytes(from));
    }

    /** 下载网络图片到临时目录, 失败为 null **/
    public static File downloadBitmapFromWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The name is the MD5 of the URL plus an extension, so downloading the same URL again
        // overwrites the same temp file.
        File file = new File(getTempPath(), webFileName(url));
        try {
            InputStream in = getInputStreamFormUrl(url);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partly written file, so a failed download leaves nothing behind under
            // that name.
            file.delete();
            return null;
        }
    }

    public static void zipFiles(List<File> files, File zip) throws IOException {
        // Any existing file at zip is replaced.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (File f : files) {
                // Null entries, directories and missing files are skipped silently.
                if (f == null || !f.isFile()) {
                    continue;
                }
                // Entries are flat and named only by file name. Two files with the same name make
                // putNextEntry throw ZipException, which propagates after the archive stream is
                // closed.
                out.putNextEntry(new ZipEntry(f.getName()));
                FileInputStream in = new FileInputStream(f);
                try {
                    copyStream(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    // ---------------- 图片 ----------------

    private static boolean writeBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            // The format follows the path's extension: ".png" gives PNG and anything else gives
            // JPEG, so a ".webp" path still receives JPEG bytes. Bitmap.compress ignores the
            // quality value for PNG.
            boolean ok = bitmap.compress(isType(path, new String[]{"png"}) ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Uses full quality 100, compared with 80 for camera photos in saveBitmapTakePhoto.
        return writeBitmap(bitmap, path, 100);
    }

    /** 保存并返回路径, 失败为 null **/
    public static String saveBitmapRePath(Bitmap bitmap, String path) {
        // Returns the same path string that was passed in, not an absolute or normalised one.
        return writeBitmap(bitmap, path, 100) ? path : null;
    }

    /** 拍照图片压缩保存 **/
    public static boolean saveBitmapTakePhoto(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path, 80);
    }

    /**
     * 把图片(uri)保存到图片目录并加入相册, 完成后提示
     */
    public static void saveBitmap(final Context context, String uri) {
        // Loading is asynchronous. This method returns at once, and the result is reported only
        // through a toast in a callback.
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.show(context, "保存失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The name is stamped by DateUtils.getFormatDateFileName, and its ".jpg" ending
                // matches the JPEG format that writeBitmap picks for non-png paths.
                String name = "MUST_" + DateUtils.getFormatDateFileName() + ".jpg";
                File file = new File(getPicturePath(), name);
                if (saveBitmap(loadedImage, file.getAbsolutePath())) {
                    // The image is registered with the gallery only after a successful write.
                    insertImage(context, file, name);
                    ToastUtils.show(context, "图片已保存到" + file.getParent(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(context, "保存失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * 加入系统相册并通知媒体库扫描
     */
    public static void insertImage(Context context, File file, String name) {
        try {
            // A failure to add the gallery entry is logged and is not fatal; the scan broadcast
            // below still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the file so it shows up in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** 网络地址做文件名 **/
    private static String webFileName(String url) {
        // Keeps the URL's own extension only when it is an image type, otherwise falls back to
        // "jpg". For example, ".../a.PNG?x=1" ends in ".png".
        return Md5Util.strMD5(url) + "." + (isPic(url) ? getFileExtension(url) : "jpg");
    }
}
