package com.quadania.tw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;

import java.io.File;

/**
 * 图片地址与显示: 网络图片地址加上服务器的缩放参数(@宽w_高h_...), 头像统一为圆角
 */
public class ImageUtils {

    /** 只处理网络地址; 本地、资源地址与空地址原样返回(空为空串) **/
    private static String suffix(String url, String suffix) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The "@" test keeps suffixes from stacking: feeding an output of genUrl back in returns
        // it unchanged.
        if (!URLUtil.isNetworkUrl(url) || url.contains("@")) {
            return url;
        }
        return url + suffix;
    }

    /** 指定宽高的缩放图 **/
    public static String genUrl(String url, int width, int height) {
        return suffix(url, "@" + width + "w_" + height + "h_1e_1l_2o.gif");
    }

    /** 小图(头像缩略图) **/
    public static String thumUrl(String url) {
        return genUrl(url, 100, 100);
    }

    /** 小图: 边长 40dp **/
    public static String thumUrl(Context context, String url) {
        // The 40dp side becomes a pixel count for the current screen density, so the requested
        // size differs between devices.
        int length = PxUtils.dip2px(context, 40);
        return genUrl(url, length, length);
    }

    /** 长边不超过 longSize 的缩放图 **/
    public static String genUrl(String url, int longSize) {
        // Width and height take the same value, with "0e" in place of the "1e" used by the
        // fixed-size genUrl.
        return suffix(url, "@" + longSize + "w_" + longSize + "h_0e_1l_2o.gif");
    }

    /** 小图的灰度图(离线头像) **/
    public static String thumbGrayUrl(String url) {
        return suffix(url, "@100w_100h_1e_1l_1g_2o.gif");
    }

    public static String midUrl(String url) {
        return genUrl(url, 200, 200);
    }

    public static String midUrl(Context context, String url) {
        int length = PxUtils.dip2px(context, 100);
        return genUrl(url, length, length);
    }

    public static String bigUrl(String url) {
        return genUrl(url, 400, 400);
    }

    /** 原图 **/
    public static String oriUrl(String url) {
        return suffix(url, "@2o.gif");
    }

    /** 九宫格的方图: 屏幕宽度的三分之一, 居中裁剪 **/
    public static String squaresUrl(Context context, String url) {
        // Uses integer division: a 1080 px wide screen asks for 360×360.
        int length = PxUtils.getDeviceWidth(context) / 3;
        return suffix(url, "@" + length + "w_" + length + "h_1e_1c_2o.gif");
    }

    /** 封面图: 屏幕宽度; 没有地址为 null(详情页据此不显示封面) **/
    public static String coverUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Empty input gives null here, while the other builders return "".
            return null;
        }
        return suffix(url, "@" + PxUtils.getDeviceWidth() + "w_1l_2o.gif");
    }

    /** 题图: 屏幕宽度的一半 **/
    public static String edgeUrl(String url) {
        // Half the device width, for example 540 on a 1080 px screen.
        return suffix(url, "@" + (PxUtils.getDeviceWidth() / 2) + "w_1l_2o.gif");
    }

    /** 资源图片的 ImageLoader 地址 **/
    public static String drawableUrl(int resId) {
        return "drawable://" + resId;
    }

    /** 圆角半径为边长的 ratio 倍 **/
    private static Drawable rounded(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            // A null bitmap falls back to R.drawable.default_logo, so callers always get a
            // drawable.
            bitmap = BitmapFactory.decodeResource(MyApplication.getAppInstance().getResources(), R.drawable.default_logo);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                MyApplication.getAppInstance().getResources(), bitmap);
        // The radius scales with the shorter side: a 200×100 bitmap at ratio 0.1 gets a 10 px
        // radius.
        drawable.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) * ratio);
        drawable.setAntiAlias(true);
        return drawable;
    }

    public static Drawable getTWSmallDrawable(Bitmap bitmap) {
        // Smaller images use a larger ratio: 0.1, 0.08 and 0.05 for small, middle and big.
        return rounded(bitmap, 0.1f);
    }

    public static Drawable getTWMiddleDrawable(Bitmap bitmap) {
        return rounded(bitmap, 0.08f);
    }

    public static Drawable getTWBigDrawable(Bitmap bitmap) {
        return rounded(bitmap, 0.05f);
    }

    /** gif 的显示尺寸: 不超过屏幕宽度, 等比 **/
    public static ImageSize getGifSize(Context context, int width, int height) {
        int max = PxUtils.getDeviceWidth(context);
        if (width <= 0 || height <= 0) {
            // Unknown or invalid dimensions fall back to a square with the screen width as its
            // side.
            return new ImageSize(max, max);
        }
        if (width > max) {
            // Height is scaled before width is overwritten, so 2160×1080 on a 1080 px screen
            // becomes 1080×540. Images narrower than the screen keep their size.
            height = height * max / width;
            width = max;
        }
        return new ImageSize(width, height);
    }

    /** 大图查看器(Fresco 的图片经 ImageLoader 下载)磁盘缓存中的图片文件, 没有为 null **/
    public static File getFrescoCaCheFile(String url, Context context) {
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        // The isInited check above means the disk cache is queried only once ImageLoader has been
        // configured. The result is null when the URL is not cached.
        return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
    }
}
