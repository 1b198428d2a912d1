/*
 * Rewrites the launching intent so the map screen gets a CardLocation: the "lat_lng" point and the
 * "time" text become its coordinates and title under the "location" extra before
 * MapLocationShowActivity's onCreate runs.
 */
package com.quadania.tw.recordlocation;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps2d.model.LatLng;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.model.CardLocation;

/**
 * 签到地址：在地图上显示一条签到记录的位置（"lat_lng"），标题为签到日期（"time"）。
 */
public class AttendanceAddressActivity extends MapLocationShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		LatLng latLng = intent.getParcelableExtra("lat_lng");
		// An existing "location" extra is kept, and without "lat_lng" the intent is left
		// unchanged.
		if (latLng != null && !intent.hasExtra("location")) {
			CardLocation location = new CardLocation();
			location.setLatitude(latLng.latitude);
			location.setLongitude(latLng.longitude);
			location.setLocationTitle(intent.getStringExtra("time"));
			intent.putExtra("location", location);
		}
		// Called last so the parent's onCreate already finds the added extra on the intent.
		super.onCreate(savedInstanceState);
	}
}
