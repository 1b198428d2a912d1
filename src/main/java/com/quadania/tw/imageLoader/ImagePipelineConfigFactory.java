package com.quadania.tw.imageLoader;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 的配置, 整个应用共用一份
 */
public class ImagePipelineConfigFactory {

    private static ImagePipelineConfig sConfig;

    public static synchronized ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sConfig == null) {
            sConfig = ImagePipelineConfig.newBuilder(context.getApplicationContext()).build();
        }
        return sConfig;
    }
}
