/*
 * Lets the user take a fresh position fix and send it back to the caller. The incoming
 * SalesSystemMapShowModel supplies an optional terminal point and the last known actual position,
 * and both are drawn at start. requestLocation then asks the AMap location client for a single
 * fix; its listener turns the result into mLocation and redraws through showLocation. The confirm
 * button returns only that fresh mLocation, with RESULT_OK; the last known position from the
 * intent is shown but never returned. The location client is created lazily, reused for every
 * retry and destroyed in onDestroy.
 */
package com.quadania.tw.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;

/**
 * 重新定位：显示上次定位的位置（以及终端/考勤地址），重新获取定位，
 * 确定后以 "location"（CardLocation）返回新的位置。
 */
public class MapRequestAgainActivity extends BaseActionBarActivity implements View.OnClickListener {

    private MapView mMapView;
    private AMap mAMap;
    private TextView mAddressTv;
    private TextView mDistanceTv;
    private Button mSureBtn;
    /**
     * Never null after onCreate, which lets showLocation read the terminal coordinates without a
     * check.
     */
    private SalesSystemMapShowModel mModel;
    /**
     * Set only by a successful fix. It stays null until then, which keeps the confirm button from
     * returning anything.
     */
    private CardLocation mLocation;
    private AMapLocationClient mLocationClient;
    /**
     * The single marker for the current position. It is kept so the next fix can replace it while
     * the terminal marker stays.
     */
    private Marker mLocationMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_request_again);
        setTitle(R.string.request_location_again);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAddressTv = (TextView) findViewById(R.id.location_address_tv);
        mDistanceTv = (TextView) findViewById(R.id.location_distance_tv);
        mSureBtn = (Button) findViewById(R.id.location_sure_btn);
        findViewById(R.id.location_again_btn).setOnClickListener(this);
        mSureBtn.setOnClickListener(this);

        mModel = getIntent().getParcelableExtra("location");
        if (mModel == null) {
            // A missing extra becomes a new empty model, so the rest of the class can read it
            // without null checks.
            mModel = new SalesSystemMapShowModel();
        }
        // A terminal latitude of exactly zero is treated as no terminal. No marker is drawn then,
        // and showLocation hides the distance line for the same reason.
        if (mModel.getTerminalX() != 0) {
            mAMap.addMarker(new MarkerOptions().position(new LatLng(mModel.getTerminalX(), mModel.getTerminalY()))
                    .title(mModel.getTerminalLocationName()));
        }
        if (mModel.getActualAddressX() != 0) {
            showLocation(mModel.getActualAddressX(), mModel.getActualAddressY(), mModel.getActualAddressName());
        } else {
            // Without a previous position, the address line shows the searching text until the
            // first fix arrives.
            mAddressTv.setText(R.string.location_searching);
        }
        requestLocation();
    }

    /**
     * Builds the client only on the first call, in high-accuracy mode with address lookup and
     * one-shot delivery. Each later call, such as the retry button, just starts another single fix
     * on the same client and listener.
     */
    private void requestLocation() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(mLocationListener);
        }
        mLocationClient.startLocation();
    }

    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result or any non-zero error code only shows a toast. mLocation and the map
            // keep whatever the previous fix or the intent gave.
            if (loc == null || loc.getErrorCode() != 0) {
                Toast.makeText(mContext, R.string.location_time_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // The display name is the full address when there is one, else the street. The street
            // alone also becomes the returned title.
            String name = !TextUtils.isEmpty(loc.getAddress()) ? loc.getAddress() : loc.getStreet();
            mLocation = new CardLocation();
            mLocation.setLatitude(loc.getLatitude());
            mLocation.setLongitude(loc.getLongitude());
            mLocation.setLocationName(name);
            mLocation.setLocationTitle(loc.getStreet());
            showLocation(loc.getLatitude(), loc.getLongitude(), name);
        }
    };

    private void showLocation(double latitude, double longitude, String name) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Removing the old marker first keeps exactly one current-position marker, however many
        // fixes arrive.
        if (mLocationMarker != null) {
            mLocationMarker.remove();
        }
        mLocationMarker = mAMap.addMarker(new MarkerOptions().position(latLng).title(name));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        mAddressTv.setText(name);
        if (mModel.getTerminalX() != 0) {
            // Straight-line distance in metres, rounded down: for 123.7 m the text reads 距终端123米.
            int distance = (int) Math.floor(AMapUtils.calculateLineDistance(latLng,
                    new LatLng(mModel.getTerminalX(), mModel.getTerminalY())));
            mDistanceTv.setText("距终端" + distance + "米");
            mDistanceTv.setVisibility(View.VISIBLE);
        } else {
            mDistanceTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_again_btn:
                requestLocation();
                break;
            case R.id.location_sure_btn:
                // Confirming before a successful fix only repeats the searching message and keeps
                // the screen open.
                if (mLocation == null) {
                    Toast.makeText(mContext, R.string.location_searching, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("location", mLocation);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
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
        // Releases the lazily created client and clears the field before the MapView itself is
        // destroyed.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mMapView.onDestroy();
    }
}
