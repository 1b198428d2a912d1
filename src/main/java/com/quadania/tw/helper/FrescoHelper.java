/*
 * Loads one picture into a viewer that holds both a zoomable PhotoDraweeView and a
 * SubsamplingScaleImageView, and leaves exactly one of them visible. Local paths go straight to
 * show. Network urls are first downloaded by Universal Image Loader into its disk cache while
 * progress percentages go to the listener. ImageUtils.getFrescoCaCheFile is then asked for a file
 * for the url, and the result goes to show. show uses the file's bounds to pick the view and
 * reports success or failure to the listener.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quadania.tw.listener.ImageLoadListener;
import com.quadania.tw.utils.ImageUtils;

import java.io.File;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 大图查看的加载: 网络图片先下载到磁盘缓存并报进度; 长图(高超过宽的 3 倍)用分块显示的
 * SubsamplingScaleImageView, 其他用可缩放的 PhotoDraweeView
 */
public class FrescoHelper {

    /** 高宽比超过它按长图显示 **/
    private static final float LONG_IMAGE_RATE = 3f;

    /** 网络图片是否已在磁盘缓存中 **/
    public static boolean isCached(Context context, Uri uri) {
        // A null uri counts as not cached.
        return uri != null && ImageUtils.getFrescoCaCheFile(uri.toString(), context) != null;
    }

    public static void loadImage(final Context context, final PhotoDraweeView imageView,
                                 final SubsamplingScaleImageView scaleImageView, final String url,
                                 final ImageLoadListener listener) {
        if (!URLUtil.isNetworkUrl(url)) {
            String path = url.replaceFirst("file://", "");
            show(imageView, scaleImageView, Uri.fromFile(new File(path)), new File(path), listener);
            return;
        }
        // Only the disk-cached download matters here; the decoded bitmap passed to
        // onLoadingComplete is not used.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(url, null, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File file = ImageUtils.getFrescoCaCheFile(url, context);
                // If no cache file is found, the original url goes to the Drawee view, because the
                // long-image check needs a file.
                show(imageView, scaleImageView, file == null ? Uri.parse(url) : Uri.fromFile(file), file, listener);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.imageLoadError();
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // A total of 0 or less is skipped to avoid dividing by zero; 512 of 2048 reports
                // 25.
                if (listener != null && total > 0) {
                    listener.onProgressUpdate(current * 100 / total);
                }
            }
        });
    }

    private static void show(final PhotoDraweeView imageView, SubsamplingScaleImageView scaleImageView,
                             Uri uri, File file, final ImageLoadListener listener) {
        // A missing file skips the long-image check.
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the width and height, without allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // outWidth is -1 when the file can't be decoded, which keeps such files on the Drawee
            // path. A 1000x3001 picture counts as long, a 1000x3000 one does not.
            if (options.outWidth > 0 && options.outHeight > options.outWidth * LONG_IMAGE_RATE) {
                imageView.setVisibility(View.GONE);
                scaleImageView.setVisibility(View.VISIBLE);
                scaleImageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                if (listener != null) {
                    // Success is reported as soon as the source is set, not after the tiles are
                    // drawn.
                    listener.imageLoadSuccess();
                }
                return;
            }
        }
        scaleImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // Reusing the old controller lets Fresco recycle it for the new picture, and animated
        // images start playing on their own.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(imageView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            // Hands the real size to the view so its zoom fits the picture.
                            imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                        if (listener != null) {
                            listener.imageLoadSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (listener != null) {
                            listener.imageLoadError();
                        }
                    }
                })
                .build());
    }
}
