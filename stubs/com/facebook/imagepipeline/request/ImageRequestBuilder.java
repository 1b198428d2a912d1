/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * ImageRequestBuilder.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {

    private final Uri sourceUri;
    private ResizeOptions resizeOptions;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri, resizeOptions);
    }
}
