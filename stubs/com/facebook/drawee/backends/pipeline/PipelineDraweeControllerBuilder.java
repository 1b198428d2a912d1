/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * PipelineDraweeControllerBuilder and its controller, which loads the Uri (file, content, http,
 * res://) with ImageLoader.displayImage, down to the ResizeOptions, and reports to the
 * ControllerListener. Each load has a target of its own: UIL keys a running load by its target's
 * id (loadImage's target is known by the address alone), and a load of the same address for
 * another view would cancel it. Animations are not played: the first frame is shown.
 */
package com.facebook.drawee.backends.pipeline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.atomic.AtomicInteger;

public class PipelineDraweeControllerBuilder {

    private static final AtomicInteger ids = new AtomicInteger();

    private ImageRequest imageRequest;
    private ControllerListener<? super ImageInfo> listener;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        imageRequest = uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        imageRequest = request;
        return this;
    }

    /** Fresco reuses the old controller; here each load gets a new one. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public DraweeController build() {
        return new Controller("controller_" + ids.incrementAndGet(), imageRequest, listener);
    }

    static final class Info implements ImageInfo {
        private final int width;
        private final int height;

        Info(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    static final class Controller implements DraweeController {
        private final String id;
        private final ImageRequest request;
        private final ControllerListener<? super ImageInfo> listener;
        private volatile boolean detached;

        Controller(String id, ImageRequest request, ControllerListener<? super ImageInfo> listener) {
            this.id = id;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onAttach(final SimpleDraweeView view) {
            detached = false;
            if (listener != null) {
                listener.onSubmit(id, null);
            }
            if (request == null || request.getSourceUri() == null) {
                return;
            }
            String uri = request.getSourceUri().toString();
            if (uri.startsWith("res:")) {
                uri = "drawable://" + request.getSourceUri().getLastPathSegment();
            } else if (uri.startsWith("/")) {
                uri = "file://" + uri;
            }
            // 0 x 0: UIL's largest size, as loadImage takes for none
            ImageSize size = request.getResizeOptions() == null ? new ImageSize(0, 0)
                    : new ImageSize(request.getResizeOptions().width, request.getResizeOptions().height);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            // a NonViewAware without an address is known by itself
            ImageLoader.getInstance().displayImage(uri, new NonViewAware(size, ViewScaleType.CROP), options,
                    new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                    if (detached || view.getController() != Controller.this) {
                        return;
                    }
                    view.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onFinalImageSet(id, new Info(bitmap), null);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    if (detached || view.getController() != Controller.this) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFailure(id, failReason.getCause() != null ? failReason.getCause()
                                : new RuntimeException(String.valueOf(failReason.getType())));
                    }
                }
            });
        }

        @Override
        public void onDetach() {
            detached = true;
            if (listener != null) {
                listener.onRelease(id);
            }
        }
    }
}
