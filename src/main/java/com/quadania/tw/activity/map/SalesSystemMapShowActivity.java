/*
 * Shows one check-in record from a SalesSystemMapShowModel: a marker for the actual position, a
 * marker for the terminal, their names and the distance between them. Either point may be absent,
 * which a zero latitude signals. The camera centres on the actual position, or on the terminal
 * when only that exists. onCreate does everything once, and the other lifecycle methods forward to
 * the MapView.
 */
package com.quadania.tw.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;

/**
 * 在地图上显示一条签到/巡店记录：实际签到位置与终端（考勤地址）位置及两者的距离。
 * 调用方传入 "location"（SalesSystemMapShowModel）。
 */
public class SalesSystemMapShowActivity extends BaseActionBarActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_system_map_show);
        setTitle("位置");
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        TextView actualTv = (TextView) findViewById(R.id.actual_address_tv);
        TextView terminalTv = (TextView) findViewById(R.id.terminal_address_tv);
        TextView distanceTv = (TextView) findViewById(R.id.distance_tv);

        SalesSystemMapShowModel model = getIntent().getParcelableExtra("location");
        if (model == null) {
            // Without a model, the map and text views stay empty. The lifecycle forwards still
            // work because the MapView was already set up.
            return;
        }
        LatLng actual = null;
        LatLng terminal = null;
        if (model.getActualAddressX() != 0) {
            actual = new LatLng(model.getActualAddressX(), model.getActualAddressY());
            aMap.addMarker(new MarkerOptions().position(actual).title(model.getActualAddressName()));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(actual, 16));
        }
        if (model.getTerminalX() != 0) {
            terminal = new LatLng(model.getTerminalX(), model.getTerminalY());
            aMap.addMarker(new MarkerOptions().position(terminal).title(model.getTerminalLocationName()));
            // The terminal only takes the camera when there is no actual position, so the actual
            // position wins when both exist.
            if (actual == null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(terminal, 16));
            }
        }
        actualTv.setText(model.getActualAddressName());
        if (!TextUtils.isEmpty(model.getTerminalLocationName())) {
            terminalTv.setText(model.getTerminalLocationName());
        } else {
            terminalTv.setVisibility(View.GONE);
        }
        int distance = model.getDistance();
        // A positive distance from the model is used as it is. Only a zero or negative one is
        // recomputed, and only when both points exist. Example: 0 with points 250.9 m apart shows
        // 距终端250米.
        if (distance <= 0 && actual != null && terminal != null) {
            distance = (int) Math.floor(AMapUtils.calculateLineDistance(actual, terminal));
        }
        // The distance line depends only on the terminal, so it is shown whenever a terminal
        // exists, with whatever value the step above left.
        if (terminal != null) {
            distanceTv.setText("距终端" + distance + "米");
        } else {
            distanceTv.setVisibility(View.GONE);
        }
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
