/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * ImagePipelineConfig: the pipeline's settings; UIL keeps its own, so it holds none.
 */
package com.facebook.imagepipeline.core;

import android.content.Context;

public class ImagePipelineConfig {

    private ImagePipelineConfig() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public ImagePipelineConfig build() {
            return new ImagePipelineConfig();
        }
    }
}
