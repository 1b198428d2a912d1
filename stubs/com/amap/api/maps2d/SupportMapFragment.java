/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which needs AMap's tile servers: a
 * plain view that keeps markers and a camera position.
 * SupportMapFragment: a support Fragment showing a MapView; its AMap exists from the start.
 */
package com.amap.api.maps2d;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final AMap map = new AMap();

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), null, map);
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }
}
