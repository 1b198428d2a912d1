/*
 * Shows an AMap 2D map with a blue my-location dot and, when the fragment arguments carry a
 * "location" parcel, a draggable green pin with an info window over that point, with the camera
 * animated onto it. The fragment is the map's own location source. When the map activates it, it
 * starts an AMap location request, logs the first fix, hands it to the map's listener and then
 * tears the location client down, so only one fix is taken per activation. A 12-second timeout and
 * onPause also tear the client down. mAMap comes from the base class and is used right after
 * super.onCreate.
 */
package com.quadania.tw.fragment;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.quadania.tw.R;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.LogUtils;

public class CommonMapFragment extends BaseMapFragment implements
		AMapLocationListener, LocationSource, AMap.InfoWindowAdapter {

	private static final String TAG = "map";
	/**
	 * Map callback handed over in activate; each fix is forwarded to it so the blue dot moves.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in doRequestLocation and reset to null by stopLocation, so null means no
	 * request is running.
	 */
	private LocationManagerProxy aMapLocManager;
	/**
	 * Latest fix of the current request, or null until one arrives; the timeout in
	 * doRequestLocation reads it.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Point to pin, read from the "location" argument; when null no marker is added.
	 */
	private CardLocation mLocation;

	private Marker mMarker;
	private final Handler handler = new Handler();

	public CommonMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			mLocation = b.getParcelable("location");
		}
		doSetMap();
		if (mLocation != null) {
			addMarker();
		}
	}

	private void addMarker() {
		mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f) // 设置marker锚点为图标中心
				.title("位置:") // 在标记物上方构造信息窗口，设置窗口中显示的内容
				.snippet(mLocation.getLocationName())
				.position(
						new LatLng(mLocation.getLatitude(), mLocation
								.getLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.pin_green))
				.draggable(true).period(10)// 使标记物可拖动
		);
		mMarker.showInfoWindow();
		doCameraMove(new LatLng(mLocation.getLatitude(), mLocation
				.getLongitude()));
	}

	private void doSetMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.point_blue));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		mAMap.setMyLocationStyle(myLocationStyle);
		// Registering this fragment as the source and enabling my-location makes the map call
		// activate, which starts the location request.
		mAMap.setLocationSource(this);
		mAMap.getUiSettings().setMyLocationButtonEnabled(true);
		mAMap.setMyLocationEnabled(true);
		mAMap.setInfoWindowAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle bundle) {
		return super.onCreateView(inflater, view, bundle);
	}

	public void doRequestLocation() {
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		}
		aMapLocation = null;
		// Asks for updates every 2000 ms or 10 m of movement, but onLocationChanged stops the
		// client after the first fix.
		aMapLocManager.requestLocationData("lbs",
				2000, 10, this);
		// If no fix has arrived within 12000 ms, the client is torn down. The previous fix is
		// cleared above, so only a fix from this request keeps the timeout from acting.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (aMapLocation == null) {
					stopLocation();// 销毁掉定位
				}
			}
		}, 12000);
	}

	/**
	 * Does nothing when no client exists, so calling it from the timeout, onPause and the fix
	 * callback in any order is harmless.
	 */
	protected void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			aMapLocManager = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume does not restart the request, so a new fix is only requested when the map calls
		// activate again.
		stopLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the AMapLocation overload below does any work; these android.location callbacks are
	 * left empty.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * A null fix is ignored. A non-null one is stored first so the pending timeout sees it, then
	 * logged, then the client is destroyed, and only after that is it passed to the map listener.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			this.aMapLocation = aLocation;
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			// Stay empty when the fix has no extras bundle.
			String cityCode = "";
			String desc = "";
			Bundle locBundle = aLocation.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + aLocation.getAccuracy() + "米"
					+ "\n定位方式:" + aLocation.getProvider() + "\n定位时间:"
					+ AMapUtil.convertToTime(aLocation.getTime()) + "\n城市编码:"
					+ cityCode + "\n位置描述:" + desc + "\n省:"
					+ aLocation.getProvince() + "\n市:" + aLocation.getCity()
					+ "\n区(县):" + aLocation.getDistrict() + "\n区域编码:"
					+ aLocation.getAdCode());
			LogUtils.d(TAG, str);
			stopLocation();// 获取一次定位后销毁定位客户端
		}
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
		}
	}

	private void doCameraMove(final LatLng latlng) {
		// Zoom 18 with tilt and bearing 0 gives a close, flat, north-up view of the pin.
		mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 18, 0, 0)), new AMap.CancelableCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		doRequestLocation();
	}

	/**
	 * Nothing to release here, because the client is already destroyed after the first fix, on
	 * timeout or on pause.
	 */
	@Override
	public void deactivate() {
	}

	/**
	 * Both adapter methods return null, so the map falls back to its default info window, which
	 * shows the title and the location name.
	 */
	@Override
	public View getInfoWindow(Marker paramMarker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker paramMarker) {
		return null;
	}
}
