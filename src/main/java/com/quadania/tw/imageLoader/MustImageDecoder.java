package com.quadania.tw.imageLoader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * ImageLoader 的解码器: 内存不足时清掉内存缓存再解码一次
 */
public class MustImageDecoder extends BaseImageDecoder {

    public MustImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        try {
            return super.decode(decodingInfo);
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            return super.decode(decodingInfo);
        }
    }
}
