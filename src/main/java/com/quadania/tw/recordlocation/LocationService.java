/*
 * Creates one repeating high-accuracy location client on the first start and keeps it for the
 * service's life, so later starts reuse it. Each fix reaching the listener is checked against the
 * sign-out flag, its error code and the logged-in user, then saved as a new row through
 * LocationDbHelper, after which SignInService is started. onDestroy releases the client, which is
 * also how stopSelf ends recording.
 */
package com.quadania.tw.recordlocation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quadania.tw.MyApplication;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.signin.LocationModel;

import java.util.UUID;

/**
 * 上班期间的定位记录：每 30 秒定位一次，把位置作为移动记录（Constant.MOVE）存入本地签到库，
 * 再交给 SignInService 上传。签退后（WORK_SIGN_OUT）停止。
 */
public class LocationService extends Service {

	/**
	 * 定位间隔,以毫秒为单位。
	 */
	private static final long INTERVAL_MILLIS = 30 * 1000;

	private AMapLocationClient locationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guards against repeated startService calls building a second client and a second stream
		// of fixes.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setNeedAddress(true);
			option.setOnceLocation(false);
			option.setInterval(INTERVAL_MILLIS);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(locationListener);
			locationClient.startLocation();
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service starts a new client here.
		return START_STICKY;
	}

	private final AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// Checked on every fix before anything is saved; stopSelf leads to onDestroy, which
			// destroys the client and ends the stream.
			if (getSharedPreferences(Constant.WORK_STATE_SP, MODE_PRIVATE).getBoolean(Constant.WORK_SIGN_OUT, false)) {
				stopSelf();
				return;
			}
			// Failed fixes are dropped without a record; the next attempt comes after the
			// interval.
			if (loc == null || loc.getErrorCode() != 0) {
				return;
			}
			LoginModel login = MyApplication.getAppInstance().getMineModel(LocationService.this);
			if (login == null || TextUtils.isEmpty(login.getId())) {
				return;
			}
			long now = System.currentTimeMillis();
			LocationModel model = new LocationModel();
			model.setCompanyId(login.getCompanyId());
			model.setOperateType(Constant.MOVE);
			// The login id must be decimal text within int range, or parseInt throws
			// NumberFormatException inside the listener.
			model.setOperatorId(Integer.parseInt(login.getId()));
			// Each fix gets a fresh 32-character hex id, used for both the batch and the detail
			// id.
			String clientId = UUID.randomUUID().toString().replace("-", "");
			model.setBatchClientId(clientId);
			model.setDetailClientId(clientId);
			model.setOperateBeginTime(now);
			model.setOperateEndTime(now);
			model.setCreateTime(now);
			// Latitude is stored as X and longitude as Y.
			model.setAddressX(loc.getLatitude());
			model.setAddressY(loc.getLongitude());
			model.setAddressDescription(loc.getAddress());
			model.setLocationName(loc.getAddress());
			model.setUpload("F");
			model.setUploadStatus("FINISHED");
			LocationDbHelper dbHelper = LocationDbHelper.getInstance();
			// Opened and closed around the single insert so the shared counter in LocationDbHelper
			// stays balanced.
			dbHelper.openDatabase();
			dbHelper.insert(model, LocationService.this);
			dbHelper.closeDatabase();
			// Started after every saved point.
			SignInService.startSignInService(LocationService.this);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
