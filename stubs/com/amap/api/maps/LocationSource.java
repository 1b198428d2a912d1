/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps; served only with native renderer code): a
 * plain view that keeps markers and a camera position.
 * LocationSource: what feeds the map the user's place once setMyLocationEnabled(true).
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
