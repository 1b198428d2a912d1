/*
 * Stand-in for Fresco 0.12.0 (com.facebook.drawee / com.facebook.imagepipeline): the served AARs
 * need com.android.internal.util.Predicate and native code, neither of which runs here. Images
 * load through Universal Image Loader instead.
 * DraweeController: what a SimpleDraweeView shows; the view attaches it to start the load.
 */
package com.facebook.drawee.interfaces;

import com.facebook.drawee.view.SimpleDraweeView;

public interface DraweeController {

    /** Starts loading into the view (stand-in's own member, called by SimpleDraweeView). */
    void onAttach(SimpleDraweeView view);

    /** Drops the load; a late result is not shown (stand-in's own member). */
    void onDetach();
}
