/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which needs AMap's tile servers: a
 * plain view that keeps markers and a camera position.
 * CameraUpdate: a change of the camera, made by CameraUpdateFactory.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
