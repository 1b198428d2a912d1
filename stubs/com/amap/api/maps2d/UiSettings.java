/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which needs AMap's tile servers: a
 * plain view that keeps markers and a camera position.
 * UiSettings: which controls and gestures the map offers; the stand-in's MapView honours the
 * scroll gesture setting and draws no controls.
 */
package com.amap.api.maps2d;

public final class UiSettings {

    boolean scrollGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
