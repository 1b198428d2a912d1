/*
 * Shows one location passed in the intent as a CardLocation: one marker at its coordinates, the
 * camera centred on it, and its title and name in two text views. onCreate does all the work once.
 * The other lifecycle methods only forward onResume, onPause and onDestroy to the MapView, which
 * needs those calls to draw and release itself.
 */
package com.quadania.tw.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.CardLocation;

/**
 * 在地图上显示一个位置：调用方传入 "location"（CardLocation），显示标记、地点名称与地址。
 */
public class MapLocationShowActivity extends BaseActionBarActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_show);
        setTitle("位置");
        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before getMap is called. The later
        // lifecycle forwards rely on this field being set here, and it is set even when the
        // location extra turns out to be missing.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        TextView titleTv = (TextView) findViewById(R.id.detail_map_location_title);
        TextView nameTv = (TextView) findViewById(R.id.detail_map_location_name);

        CardLocation location = getIntent().getParcelableExtra("location");
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        aMap.addMarker(new MarkerOptions().position(latLng).title(location.getLocationTitle()));
        // A zoom of zero or less falls back to 16, so a location without a zoom still opens close
        // in. For example, zoom 0 gives 16 and zoom 12 stays 12.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, location.getZoom() > 0 ? location.getZoom() : 16));
        if (!TextUtils.isEmpty(location.getLocationTitle())) {
            titleTv.setText(location.getLocationTitle());
        } else {
            titleTv.setVisibility(View.GONE);
        }
        nameTv.setText(location.getLocationName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
