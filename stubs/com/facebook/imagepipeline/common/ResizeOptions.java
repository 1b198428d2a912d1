/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * ResizeOptions: the size an image is decoded down to.
 */
package com.facebook.imagepipeline.common;

public class ResizeOptions {

    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
