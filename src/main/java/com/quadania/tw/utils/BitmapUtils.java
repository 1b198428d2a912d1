package com.quadania.tw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具: 读取尺寸、按上传尺寸压缩(长边不超过 UPLOAD_MAX_LENGTH, 按拍照角度摆正)为 jpeg 流
 */
public class BitmapUtils {

    /** 上传图片的最大边长 **/
    private static final int UPLOAD_MAX_LENGTH = 1280;
    /** 上传图片的 jpeg 质量 **/
    private static final int UPLOAD_QUALITY = 80;
    /** 拍照缩略图的最大边长 **/
    private static final int THUMBNAIL_MAX_LENGTH = 1280;

    private static String local(String path) {
        return path == null ? null : path.replaceFirst("file://", "");
    }

    /** 只读尺寸 **/
    public static BitmapFactory.Options decodeOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(local(path), options);
        return options;
    }

    /**
     * 按上传规则的尺寸: 长边超过 UPLOAD_MAX_LENGTH 时等比缩小
     */
    public static BitmapSize computeSize(int width, int height) {
        int max = Math.max(width, height);
        // Images already within the limit, and images without a size, keep their dimensions.
        if (max <= UPLOAD_MAX_LENGTH || max <= 0) {
            return new BitmapSize(width, height);
        }
        // Example: 4000x3000 gives scale 0.32, so the result is 1280x960.
        float scale = UPLOAD_MAX_LENGTH / (float) max;
        return new BitmapSize(Math.round(width * scale), Math.round(height * scale));
    }

    /** 本地图片摆正后、压缩后的尺寸, 读不到为 null **/
    public static BitmapSize picFineSize(String path) {
        BitmapFactory.Options options = decodeOptions(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degree = PhotoUtils.readPictureDegree(local(path));
        BitmapSize size = computeSize(options.outWidth, options.outHeight);
        // For a 90 or 270 degree photo the sides swap, so 1280x960 becomes 960x1280.
        return degree % 180 == 0 ? size : new BitmapSize(size.getHeight(), size.getWidth());
    }

    private static int sampleSize(int width, int height, int maxLength) {
        int sample = 1;
        // The sample doubles while the halved long side would still reach the limit. A 4000 long
        // side with a 1280 limit gives 2: 2000 still reaches the limit and 1000 would not. The
        // decoded long side therefore never drops below the limit.
        while (Math.max(width, height) / (sample * 2) >= maxLength) {
            sample *= 2;
        }
        return sample;
    }

    /** 拍照缩略图的解码参数 **/
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options bounds = decodeOptions(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size keeps thumbnails near THUMBNAIL_MAX_LENGTH on the long side.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, THUMBNAIL_MAX_LENGTH);
        return options;
    }

    public static Bitmap createImageThumbnail(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(local(path), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** 按显示区域解码大图 **/
    public static Bitmap decodeShowBigBitmap(String path, int width, int height) {
        BitmapFactory.Options bounds = decodeOptions(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, Math.max(width, height));
        Bitmap bitmap = createImageThumbnail(path, options);
        // Rotation happens after the smaller decode, so only the sampled bitmap is turned.
        return rotate(bitmap, PhotoUtils.readPictureDegree(local(path)));
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Creates a new rotated bitmap with filtering on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private static InputStream compress(Bitmap bitmap, BitmapSize size) {
        if (bitmap == null) {
            return null;
        }
        BitmapSize target = computeSize(bitmap.getWidth(), bitmap.getHeight());
        // computeSize keeps the aspect ratio, so comparing widths is enough. A decoded 2000x1500
        // is scaled to 1280x960 here.
        if (target.getWidth() != bitmap.getWidth()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, target.getWidth(), target.getHeight(), true);
        }
        // The caller's size gets the dimensions of the bitmap actually compressed.
        if (size != null) {
            size.setWidth(bitmap.getWidth());
            size.setHeight(bitmap.getHeight());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
        // The whole JPEG is held in memory and returned as a byte stream.
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** 本地图片压缩为上传用的 jpeg 流, size 带回压缩后的宽高 **/
    public static InputStream inputStreamBitmap(String path, BitmapSize size) {
        // Decoding with the upload limit as target keeps the long side at or above the limit;
        // compress then trims it to exactly the limit.
        return compress(decodeShowBigBitmap(path, UPLOAD_MAX_LENGTH, UPLOAD_MAX_LENGTH), size);
    }

    public static InputStream inputStreamBitmap(String path) {
        return inputStreamBitmap(path, null);
    }

    /** 网络图片同步下载并压缩, size 带回宽高; 失败为 null **/
    public static InputStream getImageInputStreamSync(String url, BitmapSize size) {
        // ImageLoader loads toward a 1280x1280 target. A failed load gives null, and compress then
        // returns null.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize(UPLOAD_MAX_LENGTH, UPLOAD_MAX_LENGTH));
        return compress(bitmap, size);
    }

    public static InputStream getImageInputStreamSync2(String url) {
        return getImageInputStreamSync(url, null);
    }

    /** assets 中的图片地址(ImageLoader 可显示) **/
    public static String getAssertImageUrl(String path) {
        return "assets://" + path;
    }
}
