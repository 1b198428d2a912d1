/*
 * Callback contract for one image load: percentage progress, then an error or a success.
 */
package com.quadania.tw.listener;

/**
 * 图片加载的进度与结果(可能在非主线程回调)
 */
public interface ImageLoadListener {

    /** progress 为 0-100 **/
    void onProgressUpdate(int progress);

    void imageLoadError();

    void imageLoadSuccess();
}
