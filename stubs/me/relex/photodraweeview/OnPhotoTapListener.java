/*
 * Stand-in for PhotoDraweeView's OnPhotoTapListener (me.relex:photodraweeview, not served).
 * x and y are the tap's place in the view as fractions (0..1) of its width and height.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
