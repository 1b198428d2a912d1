/*
 * Opens the inherited address-selection screen with a start position. A LatLng passed under
 * location is copied to lat_lng before super.onCreate runs, so it is on the intent for the whole
 * inherited setup. An existing lat_lng extra wins, and a location extra of any other type is
 * ignored.
 */
package com.quadania.tw.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;
import com.quadania.tw.signin.SignAddressSelectActivity;

/**
 * 地图显示当前位置并选择地址：与签到地址选择同一界面，
 * 调用方传入的 "location"（LatLng）作为地图初始位置，返回 "location"（CardLocation）与 "time"。
 */
public class MapShowActivity extends SignAddressSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Parcelable start = intent.getParcelableExtra("location");
        if (!intent.hasExtra("lat_lng") && start instanceof LatLng) {
            intent.putExtra("lat_lng", start);
        }
        super.onCreate(savedInstanceState);
    }
}
