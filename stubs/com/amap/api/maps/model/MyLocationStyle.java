/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps; served only with native renderer code): a
 * plain view that keeps markers and a camera position.
 * MyLocationStyle: how the map marks the user's place.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {

    BitmapDescriptor icon;
    int strokeColor = 0xff3388ff;
    int radiusFillColor = 0x443388ff;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    /** Stand-in's own member: the icon of the user's place, or null for a dot. */
    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}
