/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * ImageInfo: the size of the decoded image.
 */
package com.facebook.imagepipeline.image;

public interface ImageInfo {

    int getWidth();

    int getHeight();
}
