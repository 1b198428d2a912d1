/*
 * Shows a rotating radar on which nearby users appear as avatar views at random, non-overlapping
 * spots inside a circle. onCreate sizes the radar before init(), so that the user's own header can
 * be centred. It then starts continuous location; the first fix with positive coordinates and an
 * area code stops location and sends a scan request. Members arrive by broadcast, and each new one
 * is placed by retrying random positions until isInRange accepts one. Later broadcasts change a
 * placed member's type and icon through list and mViewMap, tapping a member opens
 * RadarFriendActivity, and onDestroy sends a quit-scan request once a fix was accepted.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.RadarModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class RadarActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private ImageView mRadarImage;
	private ImageView mHeaderImage;
	/**
	 * Holds the member views at pixel positions; initRadarSize sizes it to mPopAreaWidth by
	 * mWindowHeight.
	 */
	private AbsoluteLayout mRadarLayout;
	private DisplayImageOptions mOptions;
	/**
	 * Maps a member id to its inflated view so broadcasts can change its icons; filled only in
	 * addMemberView, together with list.
	 */
	private Map<String, View> mViewMap;

	private Random mRandomXY;

	/**
	 * Measured height of the radar image, which is also the radar's diameter, so the radius used
	 * in isInRange is mWindowHeight / 2.
	 */
	private int mWindowHeight;
	/**
	 * Display width capped at mWindowHeight, so the placement area is never wider than the circle.
	 */
	private int mPopAreaWidth;

	// index 0 holds the user's own header in the centre
	private List<RadarModel> list;

	/**
	 * Upper bound on members besides the own header, enforced by the receiver's check list.size()
	 * < maxNum + 1.
	 */
	private final int maxNum = 8;
	/**
	 * Minimum pixel gap between views in isOverlap, and the grid step that sets the retry budget
	 * in addMemberView.
	 */
	private final int distanceOffset = 20;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		getSupportActionBar().setTitle(R.string.radar_title);
		initView();
		initHandler();
		// Must run before init(), which centres the header with mPopAreaWidth and mWindowHeight;
		// in the reverse order both are still 0 and the header entry sits at minus half its size.
		initRadarSize();
		initRadarAnim();
		init();
		doRequestLocation();
	}

	protected void initView() {
		mRadarImage = (ImageView) findViewById(R.id.image_radar);
		mHeaderImage = (ImageView) findViewById(R.id.image_header);
		mRadarLayout = (AbsoluteLayout) findViewById(R.id.absolute_radar);
	}

	protected void init() {
		mRandomXY = new Random();
		list = new ArrayList<RadarModel>();
		mViewMap = new HashMap<String, View>();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.facetoface_null)
				.showImageForEmptyUri(R.drawable.facetoface_null)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(),
				mHeaderImage, mOptions);
		RadarModel model = new RadarModel();

		// Measuring with UNSPECIFIED gives the view's natural size, because getWidth() is still 0
		// before layout in onCreate.
		mHeaderImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		model.height = mHeaderImage.getMeasuredHeight();
		model.width = mHeaderImage.getMeasuredWidth();
		// For a 400 by 400 area and an 80 by 80 header this gives (160, 160). Keeping this entry
		// in list makes later overlap checks keep members off the user's own avatar.
		model.x = mPopAreaWidth / 2 - model.width / 2;
		model.y = mWindowHeight / 2 - model.height / 2;
		list.add(model);
	}

	private void initHandler() {
		mRadarImage.setOnClickListener(this);
		// One receiver handles all three actions and is unregistered in onDestroy.
		mContext.registerReceiver(mReceiver, new IntentFilter(
				MyBroadcastIntent.BROADCAST_CHAT_RADAR));
		mContext.registerReceiver(mReceiver, new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY));
		mContext.registerReceiver(mReceiver, new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_RADAR_HANDLE));

	}

	protected void initRadarSize() {
		mRadarImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mWindowHeight = mRadarImage.getMeasuredHeight();
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mRadarImage
				.getLayoutParams();
		// Forces the radar image square, its side being its measured height.
		linearParams.height = mWindowHeight;
		linearParams.width = mWindowHeight;
		mRadarImage.setLayoutParams(linearParams);

		WindowManager wm = this.getWindowManager();
		mPopAreaWidth = wm.getDefaultDisplay().getWidth();
		// For example, a 1080 px display with a 900 px radar gives a 900 px wide area.
		if (mPopAreaWidth > mWindowHeight) {
			mPopAreaWidth = mWindowHeight;
		}
		FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) mRadarLayout.getLayoutParams();
		linear.height = mWindowHeight;
		linear.width = mPopAreaWidth;
		mRadarLayout.setLayoutParams(linear);
	}

	protected void initRadarAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.radar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mRadarImage.startAnimation(operatingAnim);
	}

	@Override
	public void onClick(View v) {
		// Only views that carry a RadarModel tag, set in addMemberView, open the friend screen; a
		// view without a tag does nothing.
		RadarModel model = (RadarModel) v.getTag();
		if (model != null) {
			Intent intent = new Intent(this, RadarFriendActivity.class);
			intent.putExtra("friendType", model.type);
			intent.putExtra("friendModel", model);
			startActivity(intent);
		}
	}

	protected void addMemberView(RadarModel model) {
		View viewMember = View.inflate(this, R.layout.view_radar_member, null);
		ImageView mImageHeader = (ImageView) viewMember
				.findViewById(R.id.image_header);
		TextView text_name = (TextView) viewMember.findViewById(R.id.text_name);
		View view_friend = viewMember.findViewById(R.id.view_friend);

		// Every new member starts at type 0 and becomes 3 below if already a friend.
		model.type = 0;
		model.x = mRandomXY.nextInt(mPopAreaWidth);
		model.y = mRandomXY.nextInt(mWindowHeight);
		// The budget is (width / 20) * (height / 20), 400 for a 400 by 400 area. The first spot is
		// tested before any decrement, so up to 401 spots are tried. When it runs out the view is
		// dropped and the model stays out of list and mViewMap, so a later broadcast with the same
		// id may try again.
		int tries = (mPopAreaWidth / distanceOffset) * (mWindowHeight / distanceOffset);
		while (!isInRange(viewMember, model)) {
			if (tries-- <= 0) {
				return;
			}
			model.x = mRandomXY.nextInt(mPopAreaWidth);
			model.y = mRandomXY.nextInt(mWindowHeight);
		}
		ImageLoader.getInstance().displayImage(model.getAvatar(),
				mImageHeader, mOptions);
		text_name.setText(model.getName());
		// Compared as the string "1"; any other value leaves type 0 and view_friend as the layout
		// sets it.
		if (model.getIsFriend().equals("1")) {
			// already a friend
			model.type = 3;
			view_friend.setVisibility(View.VISIBLE);
		}
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, model.x, model.y);

		// The tag lets onClick recover the model that was tapped.
		viewMember.setTag(model);
		viewMember.setOnClickListener(this);
		mRadarLayout.addView(viewMember, lp1);
		mViewMap.put(model.getId(), viewMember);
		// Once in list, the member counts toward maxNum and is an obstacle for later placements.
		list.add(model);
	}

	/**
	 * Checks that the member view lies inside the radar circle and does not
	 * overlap any view already placed.
	 */
	private boolean isInRange(View v, RadarModel model) {
		// Re-measured on each call because the corner and overlap checks below need model.width
		// and model.height.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		model.height = v.getMeasuredHeight();
		model.width = v.getMeasuredWidth();
		// All four corners must lie within the radius of the centre; with a 400 by 400 area, (320,
		// 290) lies 150 px from (200, 200) and passes, while (360, 360) lies about 226 px away and
		// fails.
		if (getLine(model.x, model.y) > mWindowHeight / 2) {
			return false;
		} else if (getLine(model.x + model.width, model.y) > mWindowHeight / 2) {
			return false;
		} else if (getLine(model.x + model.width, model.y + model.height) > mWindowHeight / 2) {
			return false;
		} else if (getLine(model.x, model.y + model.height) > mWindowHeight / 2) {
			return false;
		}
		// Applies only when the left edge is right of the centre, and rejects x + width >
		// mPopAreaWidth; for a width of 400, x = 300 and a width of 120, 100 + 120 = 220 > 200, so
		// it is rejected.
		if (mPopAreaWidth / 2 - model.x < 0) {
			if (Math.abs(mPopAreaWidth / 2 - model.x) + model.width > mPopAreaWidth / 2) {
				return false;
			}
		}
		// Index 0, the own header, is included, so no member covers it.
		for (RadarModel item : list) {
			if (isOverlap(model, item)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two boxes count as clear only when their top-left corners differ, on one axis, by at least
	 * the larger size plus distanceOffset. With widths 60 and 80, dx = 100 clears horizontally but
	 * dx = 90 does not, and the boxes then overlap unless dy clears both heights in the same way.
	 */
	private boolean isOverlap(RadarModel mineModel, RadarModel otherModel) {
		double absWidth = Math.abs(mineModel.x - otherModel.x);
		double absHeight = Math.abs(mineModel.y - otherModel.y);
		return !(absWidth >= mineModel.width + distanceOffset && absWidth >= otherModel.width
				+ distanceOffset)
				&& !(absHeight >= mineModel.height + distanceOffset && absHeight >= otherModel.height
						+ distanceOffset);
	}

	// distance of the point from the radar centre
	private double getLine(int w, int h) {
		// The centre is (mPopAreaWidth / 2, mWindowHeight / 2), the middle of the square radar.
		int absWidth = Math.abs(mPopAreaWidth / 2 - w);
		int absHeight = Math.abs(mWindowHeight / 2 - h);
		return Math.sqrt(absWidth * absWidth + absHeight * absHeight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same condition that triggers startRadarScan, so the quit request follows only an
		// accepted fix.
		if (geoLat > 0 && geoLng > 0 && !TextUtils.isEmpty(areaCode)) {
			stopRadarScan();
		}
		unregisterReceiver(mReceiver);
		// Releases the client, which also ends updates when no usable fix ever arrived.
		destroyLocation();
	}

	private AMapLocationClient locationClient = null;
	private double geoLat;
	private double geoLng;
	private String areaCode;
	
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				// Fixes with a non-zero error code are ignored and the client keeps trying at its
				// interval.
				if (loc.getErrorCode() == 0) {
					areaCode = loc.getAdCode();
					geoLat = loc.getLatitude();
					geoLng = loc.getLongitude();
					// The fields are overwritten by every successful fix, but the scan starts only
					// with positive latitude and longitude and a non-empty area code; otherwise
					// location keeps running.
					if (geoLat > 0 && geoLng > 0
							&& !TextUtils.isEmpty(areaCode)) {
						// Stopping first keeps later fixes from sending repeat scan requests.
						stopLocation();
						startRadarScan();
					}
				}
			}
		}
	};

	private void doRequestLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}

	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setHttpTimeOut(30000);
		// With setOnceLocation(false), the client reports a fix every 2000 ms until stopLocation
		// is called.
		mOption.setInterval(2000);
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(false);
		mOption.setOnceLocationLatest(false);
		// Called on the class, so this protocol setting applies to all location clients in the
		// process.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		mOption.setSensorEnable(false);
		mOption.setWifiScan(true);
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	private void stopLocation() {
		locationClient.stopLocation();
	}

	private void destroyLocation() {
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	private void startRadarScan() {
		// When checkHttp fails, no request is sent and nothing retries it.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/radar-scan.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			// locationX carries the latitude and locationY the longitude.
			params.put("locationX", geoLat);
			params.put("locationY", geoLng);
			params.put("areaCode", areaCode);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.friend_finding), true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					// The response is only passed to checkError; member views come only from the
					// BROADCAST_CHAT_RADAR receiver.
					XHttpHelper.checkError(mContext, responseBody);

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}

	}

	public void stopRadarScan() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/quit-radar-scan.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("areaCode", areaCode);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.friend_finding), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					XHttpHelper.checkError(mContext, responseBody);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}

	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					MyBroadcastIntent.BROADCAST_CHAT_RADAR)) {
				List<RadarModel> modelList = intent
						.getParcelableArrayListExtra("model");
				if (modelList != null) {
					for (RadarModel item : modelList) {
						// Checked per item, so a batch stops adding once maxNum members are
						// placed; ids already shown are skipped, and a failed placement does not
						// grow list.
						if (list.size() < maxNum + 1
								&& !isAddModel(item.getId())) {
							addMemberView(item);
						}
					}
				}
			} else if (intent.getAction().equals(
					MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY)) {
				// A "verify_friend" broadcast with "action_request" sets type 1 and shows
				// ic_hifriend; one with "action_request_result" sets type 3 and swaps that icon
				// for the friend mark.
				if (intent.hasExtra("type")
						&& intent.getStringExtra("type").equals("verify_friend")) {
					if (intent.hasExtra("action")
							&& intent.getStringExtra("action").equals(
									"action_request")) {
						String targetId = intent.getStringExtra("targetId");
						if (isAddModel(targetId)) {
							RadarModel model = getRadarModel(targetId);
							View view = mViewMap.get(targetId);
							// The update needs both the model in list and its view in mViewMap; a
							// member that was never placed is ignored.
							if (model != null && view != null) {
								model.type = 1;
								View view_icon = view.findViewById(R.id.view_icon);
								view_icon.setVisibility(View.VISIBLE);
								view_icon
										.setBackgroundResource(R.drawable.ic_hifriend);
							}
						}
					} else if (intent.hasExtra("action")
							&& intent.getStringExtra("action").equals(
									"action_request_result")) {
						String targetId = intent.getStringExtra("targetId");
						if (isAddModel(targetId)) {
							RadarModel model = getRadarModel(targetId);
							View view = mViewMap.get(targetId);
							if (model != null && view != null) {
								model.type = 3;
								View view_icon = view.findViewById(R.id.view_icon);
								View view_friend = view
										.findViewById(R.id.view_friend);
								view_icon.setVisibility(View.GONE);
								view_friend.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else if (intent.getAction().equals(
					MyBroadcastIntent.BROADCAST_INTENT_RADAR_HANDLE)) {
				RadarModel m = intent.getParcelableExtra("model");
				if (m != null) {
					// Only type 2 is handled; broadcasts with other types, or for members not on
					// the radar, change nothing.
					if (m.type == 2) {
						RadarModel model = getRadarModel(m.getId());
						View view = mViewMap.get(m.getId());
						if (model != null && view != null) {
							model.type = 2;
							View view_icon = view.findViewById(R.id.view_icon);
							view_icon.setVisibility(View.VISIBLE);
							view_icon
									.setBackgroundResource(R.drawable.ic_waitfriend);
						}
					}
				}
			}
		}
	};
	
	private boolean isAddModel(String id) {
		// Starts at 1 to skip the own header that init() puts at index 0 without an id.
		for (int i = 1; i < list.size(); i++) {
			RadarModel model = list.get(i);
			if (model.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as isAddModel, but returns the matching entry, or null when the id is absent.
	 */
	private RadarModel getRadarModel(String id) {
		for (int i = 1; i < list.size(); i++) {
			RadarModel model = list.get(i);
			if (model.getId().equals(id)) {
				return model;
			}
		}
		return null;
	}
}
