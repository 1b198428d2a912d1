/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps; served only with native renderer code): a
 * plain view that keeps markers and a camera position.
 * CameraUpdate: a change of the camera, made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
