/*
 * Target width and height for a scaled decode; scaling applies only when both are positive.
 */
package com.braredex.chat.socket.Image;

/**
 * <code>图像下载时使用的工具类</code>
 *
 */
public class ImageSize {
    public int width;
    public int height;

    public boolean isScaleBySize() {
        return this.width > 0 && this.height > 0;
    }
}
