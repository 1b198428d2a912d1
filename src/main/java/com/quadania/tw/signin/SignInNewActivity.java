/*
 * Lets the user record a sign-in or a typed field report with server time, current location, an
 * optional terminal, a remark and pictures, and stores it locally as a pending-upload record.
 * onCreate sets title and button from the intent's type, restores a picture and remark draft, and
 * starts AMap location together with a server-time request. The first successful fix fills the
 * address lines, the distance to the terminal and a static map, then stops location. Child screens
 * for photos, preview, address and terminal choice report back through onActivityResult, which
 * rebuilds mPicData with its trailing plus and minus markers. Submitting runs SubmitEditTask, and
 * finishType, set on every exit, tells onStop whether to delete, save or keep the draft.
 */
package com.quadania.tw.signin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MessageNoNetActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.map.MapRequestAgainActivity;
import com.quadania.tw.activity.map.MapShowActivity;
import com.quadania.tw.activity.photo.TakePhotoActivity;
import com.quadania.tw.adapter.ThreePicAdapter;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.db.SalesPicDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.MapPoiModel;
import com.quadania.tw.model.SalesPicModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新签到
 */
public class SignInNewActivity extends BaseActionBarActivity implements LocationSource, View.OnClickListener {

	/**
	 * Read from the intent's type extra, default 1. It picks the title and button text, whether a
	 * terminal is required (7, 3, 4) and whether a remark or picture is required (3, 4, 7, 8). It
	 * is also the key of the saved picture draft.
	 */
	private int mType;

	// 最后定位的地址
	private MapPoiModel mLastMapModel;
	/**
	 * 定位
	 */
	private AMapLocation aMapLocation; // 定位对象

	private TextView dateTime; // 签到时间
	private ScrollView sign_in_scrollView;
	private TextView terminal_name; // 终端名字
	private TextView terminal_location_name; // 终端地址
	private TextView location_title; // 地址第一行
	private TextView location_name; // 地址第二行
	private TextView location_reset; // 右侧点
	private ImageView signin_map_view; // 地图view
	private ImageView terminal_arrow; // 终端右侧的箭头
	private Button sign_in_btn;
	private EditText remark_tv; // 备注
	private ExpandableHeightGridView mPicGrid;
	/**
	 * Built in initData: the link colour covers the request_location_again string from where 重新定位
	 * starts to its end.
	 */
	private SpannableString requestLocationSpan;

	/**
	 * 地址描述
	 */
	private String mLocationName;

	/**
	 * 具体地址
	 */
	private String mLocationTitle;

	/**
	 * Coordinates used for display and submission. They stay zero until a fix or a picked address
	 * arrives, and for type 1 they may be replaced by the last saved sign-in point when it is
	 * within 200 metres.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Server time in milliseconds, set only by doHttpServerTime; while it is zero or less,
	 * submission is refused with a toast.
	 */
	private long timestamp;
	private String httpAction;
	/**
	 * Terminal for the visit, taken from the intent for types 7, 3 and 4 or from the terminal
	 * picker. When set, the second address line shows the distance to it instead of the address.
	 */
	private TerminalInfoModel selectTerminalModel;

	/**
	 * Parsed with Integer.parseInt from the login id in initData, so a non-numeric id throws
	 * NumberFormatException there.
	 */
	private int userId;
	private String mImgFile;
	private ThreePicAdapter mPicAdapter;
	/**
	 * Picture paths followed by the marker entries PIC_PLUS and PIC_MINUS. Code that needs only
	 * paths strips the markers, and code that adds paths removes the markers first and appends
	 * them again so they stay last.
	 */
	private ArrayList<String> mPicData;

	/**
	 * Marker entries in mPicData: a grid click on plus opens the photo page (108), a click on
	 * minus toggles the adapter's delete mode.
	 */
	public final String PIC_PLUS = "plus";
	public final String PIC_MINUS = "minus";
	/**
	 * Request code for the big-image preview, whose result replaces the whole picture list.
	 */
	private static final int RESULT_PIC_CHANGE = 10;

	private int finishType; // 结束的类型：0：从系统销毁，1：关闭结束Activity,2:打开了新的Activity

	/**
	 * 定位失败时显示的定位权限提示对话框
	 */
	private Dialog locationDialog;

	/**
	 * Broadcast action whose MapPoiModel extra overwrites the two address text lines.
	 */
	public static final String SHOP_SEARCH_ACTION = "shop_search_action";

	private RelativeLayout terminal_rel;

	/**
	 * Request code shared by the address picker (103) and the map page (104); both return a
	 * CardLocation extra.
	 */
	private static final int REQ_SELECT_LOCATION = 1026;
	/************************************************** 地图功能 ********************************************************/
	private AMapLocationClient locationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring before initData matters because initData starts location only when
		// mLocationName is still empty.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		setContentView(R.layout.activity_sign_in_new, true);
		// Views must exist before initType sets their texts and initData builds the picture grid.
		initView();
		initType();
		initData();

		// 注册广播，接收选中的地址
		registerReceiver(mShopSearchReceiver, new IntentFilter(SHOP_SEARCH_ACTION));

		// Connectivity changes and the upload-switch broadcast both go to the banner receiver;
		// this receiver and mShopSearchReceiver are unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_SWITCH_UPDATE);
		registerReceiver(myConnectionChangeReceiver, intentFilter);
	}

	private void initView() {
		dateTime = (TextView) findViewById(R.id.date_time);
		terminal_rel = (RelativeLayout) findViewById(R.id.terminal_rel);
		terminal_name = (TextView) findViewById(R.id.terminal_name);
		terminal_location_name = (TextView) findViewById(R.id.terminal_location_name);
		location_title = (TextView) findViewById(R.id.location_title);
		location_name = (TextView) findViewById(R.id.location_name);
		location_reset = (TextView) findViewById(R.id.location_reset);
		signin_map_view = (ImageView) findViewById(R.id.signin_map_view);
		terminal_arrow = (ImageView) findViewById(R.id.terminal_arrow);
		sign_in_btn = (Button) findViewById(R.id.sign_in_btn);
		sign_in_btn.setOnClickListener(this);
		remark_tv = (EditText) findViewById(R.id.remark_tv);
		mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);

		dateTime.setOnClickListener(this);

		location_title.setOnClickListener(this);
		location_reset.setOnClickListener(this);

		sign_in_scrollView = (ScrollView) findViewById(R.id.sign_in_scrollView);
		remark_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the keyboard for the focused view and scrolls the form to the remark
				// field; nothing happens when no view has focus.
				InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				SignInNewActivity a = (SignInNewActivity) mContext;
				View focusView = a.getCurrentFocus();
				if (focusView != null) {
					im.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
					// 关键滚到底部代码
					int[] location = new int[2];
					// The scroll target is the field's on-screen y position, applied after the 500
					// ms wait in scrollToBottom.
					remark_tv.getLocationOnScreen(location);
					int offset = location[1];
					scrollToBottom(sign_in_scrollView, offset);
				}
			}
		});
	}

	private void initType() {
		mType = getIntent().getIntExtra("type", 1);
		// 判断type
		if (mType == 8) {
			setTitle(R.string.headquarters_inspector);
			sign_in_btn.setText(R.string.headquarters_inspector);
			httpAction = getString(R.string.report_ing);
		} else if (mType == 7) {
			setTitle(R.string.terminal_inspector);
			sign_in_btn.setText(R.string.terminal_inspector);
			httpAction = getString(R.string.report_ing);
		} else if (mType == 9) {
			setTitle(R.string.outdoor_report);
			sign_in_btn.setText(R.string.outdoor_report);
			httpAction = getString(R.string.report_ing);
		} else if (mType == 3) {
			setTitle(R.string.visit);
			sign_in_btn.setText(R.string.visit);
			httpAction = getString(R.string.report_ing);
		} else if (mType == 4) {
			setTitle(R.string.terminal_shop_tour);
			sign_in_btn.setText(R.string.terminal_shop_tour);
			httpAction = getString(R.string.report_ing);
		} else {
			// Type 1 and any value not listed above use the plain sign-in texts.
			setTitle(R.string.sign);
			sign_in_btn.setText(R.string.sign);
			httpAction = "签到中...";
		}

		// 配置
		if (mType == 7 || mType == 3 || mType == 4) {
			// Terminal types 7, 3 and 4 show the terminal row and read the preselected terminal.
			// Only 3 and 4 get a click listener on the row, so only they can change it.
			selectTerminalModel = getIntent().getParcelableExtra("model");
			if (selectTerminalModel != null) {
				if (!TextUtils.isEmpty(selectTerminalModel.getName())) {
					terminal_name.setText(selectTerminalModel.getName());
				}
				if (!TextUtils.isEmpty(selectTerminalModel.getAddress())) {
					terminal_location_name.setText(selectTerminalModel.getAddress());
				}
			}
			terminal_rel.setVisibility(View.VISIBLE);
			// This exact text is compared in onClick, so location_reset opens the re-locate page
			// (102) for these types and the address picker (103) for the rest.
			location_reset.setText("重新定位");
			if (mType == 3 || mType == 4) {
				terminal_rel.setOnClickListener(this);
				terminal_arrow.setVisibility(View.VISIBLE);
			}
		} else {
			terminal_rel.setVisibility(View.GONE);
		}
	}

	private void setUpMap() {
		// 通过SharedPreferences获取最后一次定位的地址信息,
		mLastMapModel = SharedHelper.getLastSigninLocation(mContext);
		doRequestLocation();
	}

	/**
	 * 进行定位
	 */
	private void doRequestLocation() {
		// A fresh server time is requested on every location start and again on each successful
		// fix, so timestamp is refreshed each time locating runs.
		doHttpServerTime();
		// 初始化定位
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			// 设置定位参数
			locationClient.setLocationOption(getDefaultOption());
			// 设置定位监听
			locationClient.setLocationListener(locationListener);
		}
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Asks for continuous high-accuracy updates every 5000 ms with address lookup, a 30000 ms
		// network timeout, Wi-Fi scan on and cache off. The listener still stops the client after
		// the first successful fix.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置网络请求超时时间
		mOption.setHttpTimeOut(30000);
		// 设置定位间隔,单位毫秒
		mOption.setInterval(5000);
		// 设置是否需要显示地址信息
		mOption.setNeedAddress(true);

		/**
		 * 设置是否单次定位
		 */
		mOption.setOnceLocation(false);
		/**
		 * GPS连续且单次
		 */
		mOption.setOnceLocationLatest(false);

		/**
		 * 设置是否使用传感器
		 */
		mOption.setSensorEnable(false);
		/**
		 * 设置是否开启wifi扫描
		 */
		mOption.setWifiScan(true);
		/**
		 * 设置是否使用缓存定位
		 */
		mOption.setLocationCacheEnable(false);

		// 设置定位请求协议为HTTP
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		return mOption;
	}

	// 定位回调
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// A null result skips straight to the title update at the end.
			if (null != loc) {

				// Error code 0 is success: the fix's street becomes mLocationTitle and its address
				// mLocationName.
				if (loc.getErrorCode() == 0) {
					doHttpServerTime();// 网络时间为准！
					aMapLocation = loc;
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();
					mLocationTitle = loc.getStreet();
					mLocationName = loc.getAddress();
					if (!TextUtils.isEmpty(mLocationName)) {
						location_name.setVisibility(View.VISIBLE);
						if (selectTerminalModel != null) {
							// Distance to the terminal in whole metres, rounded down, so 153.7 m
							// shows as 距终端153米. getPointX is passed as latitude and getPointY as
							// longitude.
							int waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(
									new LatLng(latitude, longitude), new LatLng(selectTerminalModel.getPointX(),
											selectTerminalModel.getPointY())));
							String addressDesc = "距终端" + waterDistance + "米";
							location_name.setText(addressDesc);
						} else {
							location_name.setText(mLocationName);
						}

						// 特殊情况处理：本次定位位置与最后定位位置在200米范围内时，使用最后定位的地址信息
						if (mType == 1 && mLastMapModel != null
								&& !TextUtils.isEmpty(mLastMapModel.getLocationName())) {
							// 做一个检验，如果前一次定位的坐标为0 ,排除
							if (mLastMapModel.getPoint().getLatitude() != 0
									&& mLastMapModel.getPoint().getLatitude() != loc.getLatitude()
									&& mLastMapModel.getPoint().getLongitude() != loc.getLongitude()) {
								// Reached only for type 1 with a saved last address. A saved
								// latitude of 0, or a fix whose latitude or longitude exactly
								// equals the saved one, skips snapping.
								LatLng lastLatLng = new LatLng(mLastMapModel.getPoint().getLatitude(),
										mLastMapModel.getPoint().getLongitude());
								float distance = AMapUtils.calculateLineDistance(
										new LatLng(latitude, longitude), lastLatLng);
								// 距离两百米内，判定为同一位置
								if (distance < 200) {
									// Within 200 m the saved point and its texts replace the fix:
									// a fix 150 m away reuses the previous location, one 250 m
									// away keeps the new fix.
									latitude = mLastMapModel.getPoint().getLatitude();
									longitude = mLastMapModel.getPoint().getLongitude();
									mLocationTitle = mLastMapModel.getLocationTitle();
									mLocationName = mLastMapModel.getLocationName();
									location_name.setText(mLocationName);
								}
							}

						}
						// The reset link and the static map appear only when the fix carried an
						// address.
						location_reset.setVisibility(View.VISIBLE);
						showMapImageView(latitude, longitude);
					}
					// 定位成功，如果提示对话框显示中则关闭
					if (locationDialog != null && locationDialog.isShowing()) {
						locationDialog.dismiss();
					}

					// Location stops after the first successful fix even though the option asks
					// for repeated updates; a later doRequestLocation starts it again.
					stopLocation();

				} else if (loc.getErrorCode() == 12 || loc.getErrorCode() == 13) {// 定位失败，显示定位权限提示
					// Error codes 12 and 13 create the permission dialog only once; a later
					// successful fix dismisses it.
					if (locationDialog == null) {
						locationDialog = AMapUtil.showLocationPermission(mContext);
					}
				}
			}
			// Runs for every callback, including failures and null results, so an address found
			// earlier stays in the title.
			if (!TextUtils.isEmpty(mLocationName)) {
				location_title.setText(mLocationName);
				location_reset.setVisibility(View.VISIBLE);
			}
			location_title.setVisibility(View.VISIBLE);
		}

	};

	// 定位动作结束
	private void stopLocation() {
		if (null != locationClient) {
			// Stops updates but keeps the client for reuse by doRequestLocation.
			locationClient.stopLocation();
		}
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			// Cleared so doRequestLocation builds a new client if it is called afterwards.
			locationClient = null;
		}
	}

	BroadcastReceiver mShopSearchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the two text views change; mLocationName, mLocationTitle and the coordinates
			// keep their values.
			MapPoiModel mapPoiModel = intent.getParcelableExtra("extra");
			if (mapPoiModel != null) {

				if (!TextUtils.isEmpty(mapPoiModel.getLocationName())) {
					location_name.setText(mapPoiModel.getLocationName());
				}
				if (!TextUtils.isEmpty(mapPoiModel.getLocationTitle())) {
					location_title.setText(mapPoiModel.getLocationTitle());
				}
			}
		}
	};

	private void insertDataToDb(LocationModel model) {
		// Writes the record as a pending upload, then broadcasts so listeners can refresh the
		// pending count. A null model writes and broadcasts nothing.
		if (model != null) {
			LocationDbHelper dbHelper = LocationDbHelper.getInstance();
			dbHelper.openDatabase();
			dbHelper.insert(model, mContext);
			dbHelper.closeDatabase();
			// 存入数据之后发送广播，用于更新待上传数量
			sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_NUM));
		}
	}

	private String getPicStr() {
		// Joins picture paths with commas and skips the markers. The comma is left out only after
		// the list's last entry, so [a, b, plus, minus] gives "a,b,". A list holding only markers
		// gives an empty string, which the submit check treats as no picture.
		StringBuilder sb = new StringBuilder();
		if (mPicData != null && mPicData.size() > 0) {
			for (int i = 0; i < mPicData.size(); i++) {
				if (!mPicData.get(i).equals(PIC_PLUS) && !mPicData.get(i).equals(PIC_MINUS)) {
					if (i == mPicData.size() - 1) {
						sb.append(mPicData.get(i));
					} else {
						sb.append(mPicData.get(i)).append(",");
					}
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 地址

		case R.id.location_title:
			// A tap opens the map page (104) only while the title still shows the
			// request_location_again text.
			String btnSpan = location_title.getText().toString();
			if (btnSpan.equals(getString(R.string.request_location_again))) {
				gotoNewActivity(104);
			}
			break;
		// 查看巡店列表
		case R.id.terminal_rel:
			// Type 4 opens the terminal's tour list (106) and type 7 does nothing here; any other
			// type opens the terminal picker (105).
			if (mType == 7 || mType == 4) {
				if (mType == 4) {
					gotoNewActivity(106);
				}
			} else {
				gotoNewActivity(105);
			}
			break;
		// 签到
		case R.id.sign_in_btn:
			// Checks run in order: a terminal is present when required, server time has arrived,
			// then for types 4, 7, 8 and 3 a remark or at least one picture exists.
			if (checkTerminalIsEmpty()) {
				ToastUtils.show(mContext, R.string.please_select_terminal, Toast.LENGTH_SHORT);
				return;
			}

			// 判断是否有签到时间

			if (timestamp <= 0) {
				ToastUtils.show(mContext, R.string.sign_time_exception1, Toast.LENGTH_LONG);
				return;
			}
			// 巡店到店拜访，判断是否添加备注或照片
			if (mType == 4 || mType == 7 || mType == 8 || mType == 3) {
				if (TextUtils.isEmpty(remark_tv.getText().toString()) && TextUtils.isEmpty(getPicStr())) {
					ToastUtils.show(mContext, "请添加备注或照片", Toast.LENGTH_LONG);
					return;
				}
			}

			// The clickable flag is cleared before the task starts, so repeated taps submit once;
			// it is not restored in this method.
			if (sign_in_btn.isClickable()) {
				sign_in_btn.setBackgroundResource(R.drawable.signed_button);
				sign_in_btn.setClickable(false);
				new SubmitEditTask().executeNew();
			}
			break;

		case R.id.date_time:
			// Retries only when the time line shows the failure text set by doHttpServerTime.
			if (dateTime.getText().toString().equals(getString(R.string.location_time_fail))) {
				doRequestLocation();
			}
			break;

		case R.id.location_reset:
			// The failure text retries locating. Otherwise, while the link is visible, 重新定位 opens
			// the re-locate map and any other text opens the address picker, which reads
			// aMapLocation.
			String resetBtnSpan = location_reset.getText().toString();
			if (resetBtnSpan.equals(getString(R.string.location_time_fail))) {
				doRequestLocation();
			} else {
				if (location_reset.getVisibility() == View.VISIBLE) {
					String reset = location_reset.getText().toString();
					if (reset.equals("重新定位")) {
						gotoNewActivity(102);
					} else {
						gotoNewActivity(103);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**************************************
	 * 定位源
	 ***************************************/
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		// The map location-source hooks reuse the same start and stop routines as the rest of the
		// screen.
		doRequestLocation();
	}

	@Override
	public void deactivate() {
		stopLocation();
	}

	/********************************* 生命周期方法 ****************************************************************/

	@Override
	public void onPause() {
		super.onPause();
		// Location is only stopped on pause; onResume does not restart it.
		deactivate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers registered in onCreate are released here, then the location client is
		// destroyed.
		if (mShopSearchReceiver != null) {
			unregisterReceiver(mShopSearchReceiver);
		}

		if (myConnectionChangeReceiver != null) {
			mContext.unregisterReceiver(myConnectionChangeReceiver);
		}

		destroyLocation();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset to 0 each time the screen is shown again, so after returning from a child page
		// onStop saves the draft again.
		finishType = 0;
	}

	/**
	 * 封装TopView，当网络改变的时候，显示上传图片还是无网络的操作
	 */
	protected BroadcastReceiver myConnectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Set to true if any network reports CONNECTED.
			boolean connected = false;
			if (connectMgr != null) {
				NetworkInfo[] info = connectMgr.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							// 在正常的网络下
							connected = true;
						}
					}
				}

			}
			if (connected) {
				// 网络刚获得连接，判断是什么网络（只考虑WIFI和GPRS两种情况）
				if (NetworkUtils.isWifiAvailable(context)) {
					hideErrorOnTop();
				} else {
					if (SharedHelper.getFileUploadGprsFlag(mContext) == 0) {
						String networkType = NetworkUtils.getNetTypeDetail(mContext);
						showErrorOnTop(String.format(getString(R.string.pic_upload_wife_opened), networkType),
								R.drawable.net_unavailable, R.color.top_tips_yellow, R.drawable.arrow_right, true,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 去待上传界面
								gotoNewActivity(101);
							}
						});
					} else {
						hideErrorOnTop();
					}
				}

			} else {
				// With no connected network, the red banner opens the no-network page (100) when
				// tapped.
				showErrorOnTop(getString(R.string.net_header_error), R.drawable.net_unavailable, R.color.top_tips_red,
						R.drawable.arrow_right, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 去无网络界面
						gotoNewActivity(100);
					}
				});
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Draft handling depends on finishType, so every exit path sets it before finish or
		// startActivity.
		saveToDB();

	}

	private void saveToDB() {
		// finishType 1 deletes the draft for mType; 0 saves one only when there is at least one
		// real picture, so a remark alone is not saved; 2 leaves the database unchanged.
		if (finishType == 1) {// 在此界面直接返回或提交完成后，删除数据
			SalesPicDBHelper helper = SalesPicDBHelper.getInstance();
			helper.openDatabase();
			helper.delete(mType);
			helper.closeDatabase();
		} else if (finishType == 0) {
			// 做一个判定activity是否被系统销毁，如果被系统销毁了，存入数据库
			if (mPicData != null && mPicData.size() > 0) {
				List<String> tempList = new ArrayList<>();// 此list用于存放地址，从PicData中去除掉+和-
				tempList.addAll(mPicData);
				// List.remove(Object) drops only the first match of each marker.
				tempList.remove(PIC_PLUS);
				tempList.remove(PIC_MINUS);
				if (tempList.size() > 0) {// 然后判断是否有照片地址
					// 照片存在，然后开始存
					StringBuilder sb = new StringBuilder();
					for (String str : tempList) {
						// Each path is followed by a comma, so a and b are stored as "a,b,".
						// String.split in initData drops the trailing empty piece.
						sb.append(str).append(",");
					}
					SalesPicDBHelper helper = SalesPicDBHelper.getInstance();
					helper.openDatabase();
					helper.insert(new SalesPicModel(mType, remark_tv.getText().toString(), sb.toString()));
					helper.closeDatabase();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.selected_menu, menu);
		menu.findItem(R.id.map_check).setIcon(R.drawable.schdeule_menu_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// Home asks for confirmation only when isInput finds pictures or a remark. Otherwise
			// it finishes with finishType 1, so onStop deletes the draft.
			if (isInput()) {// 判定是否更改过界面，如果更改过，点提示对话框
				showExitDialog();
			} else {
				finishType = 1;
				finish();
			}
			return false;
		case R.id.map_check:
			// Starts SignInService for this type and opens the sign-in list.
			gotoAttendanceList();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void initData() {

		// 点击重新定位
		String showStr = getString(R.string.request_location_again);
		requestLocationSpan = new SpannableString(showStr);
		requestLocationSpan.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)), showStr.indexOf("重新定位"),
				showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 其他信息初始化
		userId = Integer.parseInt(mLoginModel.getId());
		mPicData = new ArrayList<>();
		// 判断此类型有无图片信息和备注信息
		SalesPicModel spm = SalesPicDBHelper.getDateFromDb(mType);
		if (spm != null && !TextUtils.isEmpty(spm.picUrl)) {

			String[] arr = spm.picUrl.split(",");
			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (!TextUtils.isEmpty(arr[i])) {
						if (FileUtils.isFileExit(arr[i])) {
							mPicData.add(arr[i]);
						}
					}
				}
			}
			if (!TextUtils.isEmpty(spm.remark)) {
				remark_tv.setText(spm.remark);
			}
		}
		// Plus always goes last. Minus is added only when at least one picture was restored: two
		// files give [a, b, plus, minus], none gives [plus].
		mPicData.add(PIC_PLUS);
		if (mPicData.size() > 1) {
			mPicData.add(PIC_MINUS);
		}

		mPicAdapter = new ThreePicAdapter(this, mPicData, handler);
		mPicGrid.setAdapter(mPicAdapter);

		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = mPicData.get(position);
				if (url.equals(PIC_PLUS)) {
					gotoNewActivity(108);
				} else if (url.equals(PIC_MINUS)) {
					mPicAdapter.changeShowDelete();
				} else {
					// The preview gets the paths without markers. position is the grid index,
					// which matches the path index because the markers sit after all paths.
					ArrayList<String> mPaths = new ArrayList<>();
					mPaths.addAll(mPicData);
					mPaths.remove(PIC_MINUS);
					mPaths.remove(PIC_PLUS);
					Intent intent = ConstantParams.getBigImageChooseListIntent(SignInNewActivity.this, mPaths, mPaths,
							PxUtils.dip2px(SignInNewActivity.this, 70), PxUtils.dip2px(SignInNewActivity.this, 70),
							position);
					startActivityForResult(intent, RESULT_PIC_CHANGE);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			}
		});
		// 以上是图片初始化内容，以下是跳转界面初始化内容
		if (!TextUtils.isEmpty(mLocationName)) {
			// 有地址描述信息才显示
			// 如果时间有拿到了，才设置时间---经纬度
			if (timestamp > 0) {
				// Reached only when mLocationName was already set before initData; a fresh start
				// goes to setUpMap instead.
				String fulltime = DateUtils.getFromatAllDayDateFromLong(timestamp);
				dateTime.setText(fulltime);
			}
			location_title.setText(mLocationName);
			location_name.setVisibility(View.VISIBLE);
			if (latitude > 0 && longitude > 0) {
				showMapImageView(latitude, longitude);
			}
		} else {
			setUpMap();
		}
	}

	/**
	 * 处理拍照、选图、选址和选终端的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; cancelled child pages leave every field unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstantParams.PiC_FROM_CAMERA) {// 相机
				// The new camera path is appended after the markers are removed. With fewer than 9
				// entries both markers return, and at exactly 9 only minus does: 3 pictures become
				// 4 plus both markers, while an eighth picture hides plus.
				mImgFile = data.getStringExtra("path");
				if (!TextUtils.isEmpty(mImgFile)) {
					mPicData.remove(PIC_PLUS);
					mPicData.remove(PIC_MINUS);
					mPicData.add(mImgFile);
					if (mPicData.size() < 9) {
						mPicData.add(PIC_PLUS);
						mPicData.add(PIC_MINUS);
					} else if (mPicData.size() == 9) {
						mPicData.add(PIC_MINUS);
					}

					mPicAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {// 相册
				// 添加终端图片
				if (data != null) {
					// The album result carries either one camera path under imgPath or a list
					// under selectList. Both branches append the paths and then both markers,
					// without the 9-entry check used for the camera.
					boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
					if (isFromCamera) {
						mImgFile = data.getStringExtra("imgPath");
						if (!TextUtils.isEmpty(mImgFile)) {
							mPicData.remove(PIC_PLUS);
							mPicData.remove(PIC_MINUS);
							mPicData.add(mImgFile);

							mPicData.add(PIC_PLUS);
							mPicData.add(PIC_MINUS);

							mPicAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT).show();
						}
					} else {
						ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
						if (selectPics != null && selectPics.size() > 0) {
							mPicData.remove(PIC_PLUS);
							mPicData.remove(PIC_MINUS);

							mPicData.addAll(selectPics);

							mPicData.add(PIC_PLUS);
							mPicData.add(PIC_MINUS);

							mPicAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (requestCode == RESULT_PIC_CHANGE) {
				// The preview result replaces the list. Plus returns only below 9 entries, and
				// minus only when the list then has more than one entry: [] gives [plus], [a]
				// gives [a, plus, minus], nine paths give the nine plus minus.
				ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
				mPicData.clear();
				mPicData.addAll(mUrls);
				if (mPicData.size() < 9) {
					mPicData.add(PIC_PLUS);
				}
				if (mPicData.size() > 1) {
					mPicData.add(PIC_MINUS);
				}
				mPicAdapter.notifyDataSetChanged();
			} else if (requestCode == REQ_SELECT_LOCATION) {
				// A picked address replaces name, title and coordinates and refreshes server time;
				// the terminal distance is shown only when latitude is positive.
				doHttpServerTime();// 网络时间为准！
				CardLocation mLocation = data.getParcelableExtra("location");
				if (mLocation != null) {
					mLocationName = mLocation.getLocationName();
					mLocationTitle = mLocation.getLocationTitle();
					latitude = mLocation.getLatitude();
					longitude = mLocation.getLongitude();
					// 选择了终端时，定位结果显示为距终端的距离
					if (selectTerminalModel != null && latitude > 0) {
						int waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(
								new LatLng(latitude, longitude), new LatLng(selectTerminalModel.getPointX(),
										selectTerminalModel.getPointY())));
						String addressDesc = "距终端" + waterDistance + "米";
						location_name.setText(addressDesc);
					} else {
						location_name.setText(mLocationName);
					}

					location_title.setText(mLocationName);
					showMapImageView(latitude, longitude);
				}
			} else if (requestCode == REQ_SELECT_TERMINAL) {
				// A picked terminal updates the row. The distance line changes only when a
				// positive latitude is already known; otherwise it keeps its current text.
				if (data.hasExtra("model") && data.getParcelableExtra("model") != null) {
					selectTerminalModel = data.getParcelableExtra("model");
					if (selectTerminalModel != null) {
						if (!TextUtils.isEmpty(selectTerminalModel.getName())) {
							terminal_name.setText(selectTerminalModel.getName());
						}
						if (!TextUtils.isEmpty(selectTerminalModel.getAddress())) {
							terminal_location_name.setText(selectTerminalModel.getAddress());
						}
						if (selectTerminalModel != null && latitude > 0) {
							int waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(
									new LatLng(latitude, longitude), new LatLng(selectTerminalModel.getPointX(),
											selectTerminalModel.getPointY())));
							String addressDesc = "距终端" + waterDistance + "米";
							location_name.setText(addressDesc);
						}
					}
				}
			}
		}
	}

	/**
	 * 做网络请求服务器时间！
	 */
	private void doHttpServerTime() {
		// Without a usable connection the time line shows the failure text at once and timestamp
		// keeps its previous value.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.request_server_time),
					true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject json = XHttpHelper.checkError(mContext, responseBody);

					if (json != null) {
						// systemTime is in seconds and becomes milliseconds, so 1000 becomes
						// 1000000. optLong yields 0 when the key is absent, which leaves
						// submission blocked.
						long serverTime = json.optLong("systemTime");
						timestamp = serverTime * 1000;
						dateTime.setText(DateUtils.getFromatAllDayDateFromLong(timestamp));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// The failure text, coloured from 重新获取 to its end, is what the date_time click
					// compares against to decide on a retry.
					String showStr = getString(R.string.location_time_fail);
					SpannableString span = new SpannableString(showStr);
					span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)),
							showStr.indexOf("重新获取"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					dateTime.setText(span);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			String showStr = getString(R.string.location_time_fail);
			SpannableString span = new SpannableString(showStr);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)),
					showStr.indexOf("重新获取"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dateTime.setText(span);// 上面断网后点击的时候直接失败
		}
	}

	private void gotoAttendanceList() {
		// Starts SignInService with this type before opening the sign-in list (107).
		Intent intentService = new Intent(this, SignInService.class);
		intentService.putExtra("type", mType);
		startService(intentService);
		gotoNewActivity(107);
	}

	/**
	 * 延迟500毫秒后，将滚动视图滚动到指定位置
	 */
	public void scrollToBottom(final View scroll, final int offset) {
		// A plain thread waits 500 ms and then posts the scroll to the activity's handler, so the
		// view is changed on the main thread; an interrupt only shortens the wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, offset);
					}
				});
			}
		}).start();
	}

	/**
	 * 显示静态地图
	 * 
	 * @param x
	 * @param y
	 */
	private void showMapImageView(double x, double y) {
		// The static map URL uses the device width, the map view's layout height and the fixed
		// value 17; ImageLoader fetches it into the view.
		String staticMapUrl = AMapUtil.getStaticMapUrl(x, y, PxUtils.getDeviceWidth(),
				signin_map_view.getLayoutParams().height, 17);
		ImageLoader.getInstance().displayImage(staticMapUrl, signin_map_view);
	}

	/**
	 * 处理无法获取截图内存的问题
	 * 
	 * @param srcBmp
	 */
	public static Bitmap copy(Bitmap srcBmp, String fileName) {

		Bitmap destBmp;
		File file = null;
		RandomAccessFile rAccessFile = null;
		try {
			// Copies a bitmap through a memory-mapped temporary file of width × height × 4 bytes,
			// so a 100 × 50 image maps 20000 bytes. The pixels are written out, the source is
			// recycled, and a new ARGB_8888 bitmap is filled from the same buffer.
			String newFilePath = FileUtils.getOtherPath() + "/" + FileUtils.getFileName(fileName);
			file = new File(newFilePath);
			file.getParentFile().mkdirs();
			rAccessFile = new RandomAccessFile(file, "rw");
			int width = srcBmp.getWidth();
			int height = srcBmp.getHeight();

			FileChannel fc = rAccessFile.getChannel();
			MappedByteBuffer map = fc.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			srcBmp.copyPixelsToBuffer(map);

			// After recycle the caller's source bitmap can no longer be drawn or read.
			srcBmp.recycle();

			// The path is deleted while the mapping stays open; the pixels are read back from the
			// mapped buffer, not from the file.
			FileUtils.deleteFile(newFilePath);
			destBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			((Buffer) map).position(0);
			destBmp.copyPixelsFromBuffer(map);

			fc.close();
			rAccessFile.close();
		} catch (Exception e) {

			// Any failure returns null and removes the temporary file; by then the source may
			// already be recycled.
			destBmp = null;
			if (rAccessFile != null) {
				try {
					rAccessFile.close();
				} catch (Exception ignored) {
				}
			}
			if (file != null) {
				file.delete();
			}
		}
		return destBmp;
	}

	/**
	 * Builds the record from the screen on the UI thread, serialises and stores it in the
	 * background, then opens the list and finishes.
	 */
	private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {

		private LocationModel locationModel;
		private XHttpParams params;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locationModel = new LocationModel();
			// A company id in FindConstant takes precedence over the login's company id.
			if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
				locationModel.setCompanyId(FindConstant.FIND_MENU_COMPANY_ID);
			} else {
				locationModel.setCompanyId(mLoginModel.getCompanyId());
			}
			locationModel.setOperateType(mType);
			locationModel.setOperatorId(userId);
			// A random UUID with the dashes removed, 32 hex characters, identifies this record.
			locationModel.setDetailClientId(UUID.randomUUID().toString().replace("-", ""));
			// Begin, end and create times all use the same server timestamp.
			locationModel.setOperateBeginTime(timestamp);
			locationModel.setOperateEndTime(timestamp);
			locationModel.setAddressX(latitude);
			locationModel.setAddressY(longitude);
			// Distance and terminal name are set only with a positive latitude and a terminal; the
			// terminal id is set whenever a terminal exists.
			if (latitude > 0 && selectTerminalModel != null) {
				int distance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
						new LatLng(selectTerminalModel.getPointX(), selectTerminalModel.getPointY())));
				locationModel.setDistance(distance);

				locationModel.setBehaviorObjectName(selectTerminalModel.getName());
			}
			if (!TextUtils.isEmpty(mLocationName)) {
				locationModel.setLocationName(mLocationName);
				locationModel.setAddressDescription(mLocationName);
			}
			if (selectTerminalModel != null) {
				locationModel.setCustomersId(selectTerminalModel.getUuid());
			}
			locationModel.setCustomersAddress(mLocationTitle);
			locationModel.setNetworkType(NetworkUtils.getNetType(mContext));
			locationModel.setRemark(remark_tv.getText().toString()); // 备注
			locationModel.setCreateTime(timestamp);
			locationModel.setBattery(0);
			// Media names come from getPicStr, so their order follows the picture grid.
			locationModel.setMediaNames(getPicStr());
			locationModel.setUpload("F");

			ArrayList<String> picList = new ArrayList<>();
			List<String> mediaNames = locationModel.getMediaNameList();
			if (mediaNames != null && mediaNames.size() > 0) {
				for (String p : mediaNames) {
					// Duplicate names are skipped. The status is FINISHED with no pictures and
					// PROCEEDING otherwise, while the upload flag stays F.
					if (!picList.contains(p)) {
						picList.add(p);
					}
				}
			}

			if (picList.isEmpty()) {
				locationModel.setUploadStatus("FINISHED");
			} else {
				locationModel.setUploadStatus("PROCEEDING");
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			LogUtils.d("签到 ------------ doInBackground");

			// The record is wrapped as one WORK_LOG item; a JSON error is printed and the item is
			// still added.
			JSONArray array = new JSONArray();
			JSONObject item = new JSONObject();
			try {
				item.put("type", "WORK_LOG");
				item.put("content", locationModel.getJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);

			params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("json", array.toString());

			// The record is stored locally as a pending upload, and this method returns true.
			insertDataToDb(locationModel);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success) {
				// Opens the list first, then finishType 1 makes onStop delete the draft.
				gotoAttendanceList();
				finishType = 1;
				finish();
			}
		}
	}

	private boolean checkTerminalIsEmpty() {
		boolean flag = false;
		// True only when the type needs a terminal (7, 3 or 4) and none is selected.
		if ((mType == 7 || mType == 3 || mType == 4) && selectTerminalModel == null) {
			flag = true;
		}
		return flag;
	}

	private void showExitDialog() {
		DialogUtils.createNormalDialog(this, 0, getString(R.string.remind), getString(R.string.exit_the_report),
				getString(R.string.quit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Quit sets finishType 1 so the draft is deleted; cancel passes no
						// listener.
						finishType = 1;
						finish();
					}

				}, getString(R.string.cancel), null).show();
	}

	/**
	 * 判断此界面是否被用户操作修改过，更改过点击返回提示对话框
	 */
	private boolean isInput() {
		boolean isInput = false;
		// Markers are removed to count the real pictures, then each one that was present is
		// appended again, plus before minus, so both end up last. A non-empty remark also counts
		// as input.
		if (mPicData != null && mPicData.size() > 0) {
			boolean isHavePlus = mPicData.contains(PIC_PLUS);
			boolean isHaveMinus = mPicData.contains(PIC_MINUS);
			mPicData.remove(PIC_PLUS);
			mPicData.remove(PIC_MINUS);
			if (mPicData.size() > 0) {// 去除+和-后仍有图片
				isInput = true;
			}
			if (isHavePlus) {
				mPicData.add(PIC_PLUS);
			}
			if (isHaveMinus) {
				mPicData.add(PIC_MINUS);
			}
		}
		if (!TextUtils.isEmpty(remark_tv.getText().toString())) {
			isInput = true;
		}
		return isInput;
	}

	/**
	 * 点击返回键时，应该处理的事情
	 * <li>是否要输入框提示</li>
	 * <li>点击下一级界面的时候，本界面数据缓存问题</li>
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like home: confirm if anything was entered, else finish with finishType 1.
		// Returning false without calling super skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInput()) {// 判定是否更改过界面，如果更改过，点提示对话框
				showExitDialog();
			} else {
				finishType = 1;
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoNewActivity(int type) {
		// Marks the exit as opening another screen, so onStop neither saves nor deletes the draft
		// until onResume resets the value to 0.
		finishType = 2;
		switch (type) {
		// 去无网络的界面
		case 100:
			startActivity(new Intent(mContext, MessageNoNetActivity.class));
			break;
		// 去待上传的界面
		case 101:
			Intent fileUploadIntent = new Intent(mContext, FileUploadingActivity.class);
			startActivity(fileUploadIntent);
			break;
		// 去重新定位的界面
		case 102:
			Intent intent = new Intent(this, MapRequestAgainActivity.class);
			SalesSystemMapShowModel model = new SalesSystemMapShowModel();
			// The actual position is passed only from a fix with non-zero latitude, and the
			// terminal coordinates and address only when a terminal is selected. The page starts
			// with request code 2001.
			if (aMapLocation != null && aMapLocation.getLatitude() != 0) {
				model.setActualAddressX(aMapLocation.getLatitude());
				model.setActualAddressY(aMapLocation.getLongitude());
			}
			if (!TextUtils.isEmpty(mLocationName)) {
				model.setActualAddressName(mLocationName);
			}
			if (selectTerminalModel != null) {
				model.setTerminalX(selectTerminalModel.getPointX());
				model.setTerminalY(selectTerminalModel.getPointY());
				model.setTerminalLocationName(selectTerminalModel.getAddress());
			}
			model.setType(1);// 签到
			intent.putExtra("location", model);
			startActivityForResult(intent, 2001);
			break;
		// 去选择签到地址的界面
		case 103:
			intent = new Intent(this, SignAddressSelectActivity.class);
			// Passes the last fix as lat_lng; onClick reaches this only while location_reset is
			// visible.
			intent.putExtra("lat_lng", new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			startActivityForResult(intent, REQ_SELECT_LOCATION);
			break;
		case 104:
			intent = new Intent(this, MapShowActivity.class);
			startActivityForResult(intent, REQ_SELECT_LOCATION);
			break;
		// 去选择终端的界面
		case 105:
			intent = new Intent(this, TerminalSelectActivity.class);
			if (selectTerminalModel != null) {
				intent.putExtra("model", selectTerminalModel);
			}
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {// 把定位后的经纬度传送给选择终端界面，用于在计算显示距离多远
				double x = aMapLocation.getLatitude();
				double y = aMapLocation.getLongitude();
				intent.putExtra("latitude", x);
				intent.putExtra("longitude", y);
			}
			startActivityForResult(intent, REQ_SELECT_TERMINAL);
			break;
		// 去巡店列表界面
		case 106:
			intent = new Intent(this, MyTerminalDetailActivity.class);
			// Uses the selected terminal's uuid as the id extra.
			intent.putExtra("id", selectTerminalModel.getUuid());
			intent.putExtra("type", mType);// 标识是签到巡店到店
			startActivity(intent);
			break;
		// 去签到列表
		case 107:
			intent = new Intent(mContext, SignDetailActivity.class);
			intent.putExtra("type", mType);
			startActivity(intent);
			break;
		// 去拍照界面
		case 108:
			// The photo page gets a description: with a terminal, its distance and name, such as
			// 距终端42米 followed by the name; without one, the current address line, or
			// not_do_location when that line is empty. Time and user name go along when known.
			if (checkTerminalIsEmpty()) {
				ToastUtils.show(mContext, R.string.please_select_terminal, Toast.LENGTH_SHORT);
			} else {
				intent = new Intent(this, TakePhotoActivity.class);
				String addressDesc = location_name.getText().toString();
				if (selectTerminalModel != null) {
					int waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(
							new LatLng(latitude, longitude), new LatLng(selectTerminalModel.getPointX(),
									selectTerminalModel.getPointY())));
					addressDesc = "距终端" + waterDistance + "米" + selectTerminalModel.getName();
					// 有终端时，传递终端信息
					intent.putExtra("terminal", selectTerminalModel);
				} else {
					if (TextUtils.isEmpty(addressDesc)) {
						addressDesc = getString(R.string.not_do_location);
					}
				}
				intent.putExtra("address", addressDesc);
				if (timestamp > 0) {
					intent.putExtra("time", timestamp);
				}
				if (mLoginModel != null) {
					intent.putExtra("user_name", mLoginModel.getName());
				}
				startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
			}
			break;
		}
	}

	/**
	 * Request code for the terminal picker.
	 */
	private static final int REQ_SELECT_TERMINAL = 999;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				// With exactly 9 entries, any markers present are removed and then plus and minus
				// are appended. Seven paths with both markers stay at 9; eight paths with one
				// marker grow to 10.
				if (mPicData.size() == 9) {
					if (mPicData.contains(PIC_MINUS)) {
						mPicData.remove(PIC_MINUS);
					}
					if (mPicData.contains(PIC_PLUS)) {
						mPicData.remove(PIC_PLUS);
					}
					mPicData.add(PIC_PLUS);
					mPicData.add(PIC_MINUS);
					mPicAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

}
