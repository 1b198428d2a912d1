/*
 * Mutable width and height pair, zero by default. BitmapUtils returns it from size calculations
 * and fills a passed-in one with the final size after compression.
 */
package com.quadania.tw.utils;

/**
 * 图片宽高(像素)
 */
public class BitmapSize {

    private int width;
    private int height;

    public BitmapSize() {
    }

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
