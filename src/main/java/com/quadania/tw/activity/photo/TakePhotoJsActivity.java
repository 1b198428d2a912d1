/*
 * Runs a full-screen camera screen that takes one photo, stamps it with the capture time and a
 * looked-up address, and returns the saved JPEG's path to the caller. onCreate wires the views and
 * listeners, starts the overlay clock and a location request, and registers a surface callback
 * that opens the rear camera and configures it in initCamera. A shutter press starts a fresh
 * location request and takePicture together. pictureCallback stores the bytes and locationListener
 * sets hasGetLocationFinish, and each then calls finishTakePhoto, which only proceeds once both
 * have arrived. It then rotates, crops, watermarks and saves the image, or re-arms the camera on
 * failure. The orientation sensor keeps nowDirection current, which rotates the controls, switches
 * the overlay layout and later drives the photo's rotation.
 */
package com.quadania.tw.activity.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.yixia.camera.util.DeviceUtils;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.BreakPointLogUtils;
import com.quadania.tw.utils.CamParaUtil;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.VerticalTextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationSource only so that deactivate can stop the location client;
 * SensorEventListener feeds the orientation readings.
 */
public class TakePhotoJsActivity extends BaseActivity implements LocationSource,SensorEventListener {

	/**
	 * Device orientation codes produced by getDirectionType and read by getRotateFloat and
	 * getRotate; photoDirection uses -1 for "no shot taken yet".
	 */
	private static final int PHOTO_LEFT = 0;
	private static final int PHOTO_TOP = 1;
	private static final int PHOTO_RIGHT = 2;
	private static final int PHOTO_BOTTOM = 3;
	/**
	 * Message id for the overlay clock tick on mHandler; UpdateTime is the delay between ticks in
	 * milliseconds.
	 */
	private final int Handler_UpdateTime = 1;

	private final int UpdateTime = 1 * 1000;

	/**
	 * Flash choices, saved through SharedHelper and turned into camera flash modes in initCamera,
	 * for the back camera only.
	 */
	private final int LIGHT_AUTO = 0;
	private final int LIGHT_OPEN = 1;
	private final int LIGHT_CLOSE = 2;

	/**
	 * Message id that hides the focus indicator; handCameraFocus posts it 1000 ms after showing
	 * the indicator.
	 */
	private static final int HANDLE_HIDE_RECORD_FOCUS = 0x102;
	private Button btn_take;

	private LinearLayout lin_light_change;

	private Button btn_false;
	private LinearLayout btn_change;
	private LinearLayout btn_light;

	private Camera camera;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private ImageView mFocusImage;
	private Animation mFocusAnimation;

	private int light_type;
	/**
	 * Facing constant of the open camera; initLight, the shutter click and finishTakePhoto branch
	 * on it.
	 */
	private int cameraPosition;
	private Camera.Parameters parameters;
	/**
	 * Watermark mode from the intent, default 1: 1 draws date and address, 2 hides the address and
	 * draws the date only, 3 hides the date and draws the address only.
	 */
	private int mWatermark;
	private RelativeLayout rel_bottom;
	private RelativeLayout rel_top;
	private LinearLayout lin_address;
	private LinearLayout lin_address_hor;
	private TextView text_address;
	private TextView text_date;
	private VerticalTextView text_address_hor;
	private VerticalTextView text_date_hor;
	/**
	 * Screen size in pixels, x as width and y as height; it sizes the surface and converts between
	 * screen and picture coordinates.
	 */
	private Point pointMetrics;
	/**
	 * Last location result, or the not_do_location string when the lookup failed or returned no
	 * address; shown in the overlay and drawn into the photo.
	 */
	private String addressDesc;
	private View view_camera;
	private TextView text_light;
	private TextView text_auto;
	private TextView text_open;
	private TextView text_close;

	/**
	 * Time shown in the overlay, set to the current time by initAddressAndTime and then advanced
	 * by 1000 on each tick rather than re-read.
	 */
	private long waterTimestamp;
	private Sensor gyroSensor;
	private SensorManager sensorManager;
	/**
	 * Orientation sensor angles from values[0..2]; getDirectionType reads only Y (pitch) and Z
	 * (roll).
	 */
	private float deviceX;
	private float deviceY;
	private float deviceZ;

	/**
	 * Models whose front-camera photos are rotated 90 degrees instead of 270 in finishTakePhoto;
	 * matched exactly by isSpecialType.
	 */
	private final String[] specialTypeList = {"M040"};
	/**
	 * Window size and focus-box size, used to keep the focus indicator inside the screen.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	private int mFocusWidth;

	/**
	 * When isCanTakePhoto is false on the back camera, a shutter press only sets isNeedTakePhoto;
	 * autoFocusCallback then sets isCanTakePhoto to true and takes the deferred shot.
	 */
	private boolean isCanTakePhoto = true;
	private boolean isNeedTakePhoto;
	private boolean isCanAutoFocus = true;

	/**
	 * JPEG bytes held until the location result also arrives; rearmCapture clears them.
	 */
	private byte[] photoByte;
	/**
	 * Reset to false by each doRequestLocation and set to true once the listener fires, whether
	 * the lookup succeeded or failed.
	 */
	private boolean hasGetLocationFinish;

	/**
	 * Recreated for every request by doRequestLocation and released by destroyLocation.
	 */
	private AMapLocationClient locationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The layout must exist before initView looks up views, init needs
		// those views and the surface holder, initViewParams adds the surface callback to that
		// holder, and initLightView needs the light_type that init sets.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_take_photo);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mWatermark = getIntent().getIntExtra("watermark", 1);

		initView();

		initHandler();

		init();

		initViewParams();

		initLightView();
	}

	/**
	 * Looks up every view and hides the overlay date or address to match the watermark mode.
	 */
	private void initView() {

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);
		rel_top = (RelativeLayout) findViewById(R.id.rel_top);
		lin_light_change = (LinearLayout) findViewById(R.id.lin_light_change);
		btn_light = (LinearLayout) findViewById(R.id.btn_light);
		mFocusImage = (ImageView) findViewById(R.id.record_focusing);

		view_camera = findViewById(R.id.view_camera);
		btn_take = (Button) findViewById(R.id.btn_take);
		btn_false = (Button) findViewById(R.id.btn_false);
		btn_change = (LinearLayout) findViewById(R.id.btn_change);
		text_light = (TextView) findViewById(R.id.text_light);
		text_auto = (TextView) findViewById(R.id.text_auto);
		text_open = (TextView) findViewById(R.id.text_open);
		text_close = (TextView) findViewById(R.id.text_close);

		lin_address = (LinearLayout) findViewById(R.id.lin_address);
		lin_address_hor = (LinearLayout) findViewById(R.id.lin_address_hor);
		text_date = (TextView) findViewById(R.id.text_date);
		text_address = (TextView) findViewById(R.id.text_address);
		text_address_hor = (VerticalTextView) findViewById(R.id.text_address_hor);
		text_date_hor = (VerticalTextView) findViewById(R.id.text_date_hor);

		pointMetrics = PxUtils.getScreenMetrics(this);
		mFocusImage.setImageResource(R.drawable.video_focus);

		// Measuring the top and bottom bars with UNSPECIFIED specs gives their measured heights
		// before layout; finishTakePhoto uses those heights to crop the photo to the area between
		// the bars.
		rel_bottom.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		rel_top.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		if(mWatermark == 2){
			text_address.setVisibility(View.GONE);
			text_address_hor.setVisibility(View.GONE);
		}else if(mWatermark == 3){
			text_date.setVisibility(View.GONE);
			text_date_hor.setVisibility(View.GONE);
		}

	}

	/**
	 * Gates takePicture: initCamera and rearmCapture set it, and takePicture clears it.
	 */
	private boolean safeToTakePicture = false;


	/**
	 * Last orientation seen by onSensorChanged; it starts as upright.
	 */
	private int nowDirection = PHOTO_TOP;

	/**
	 * Every button uses the same click listener, which switches on the view id; the surface also
	 * gets a touch listener for tap focus and pinch zoom.
	 */
	private void initHandler() {
		btn_take.setOnClickListener(onClickListener);
		btn_change.setOnClickListener(onClickListener);
		btn_false.setOnClickListener(onClickListener);
		text_auto.setOnClickListener(onClickListener);
		text_open.setOnClickListener(onClickListener);
		text_close.setOnClickListener(onClickListener);
		mSurfaceView.setOnClickListener(onClickListener);
		btn_light.setOnClickListener(onClickListener);
		mSurfaceView.setOnTouchListener(touchListener);
	}

	private void init() {

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor reports azimuth, pitch and roll in degrees; it is only registered
		// in onResume.
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setKeepScreenOn(true);

		// Builds the overlay for the starting orientation and starts the one-second clock.
		initAddressAndTime(true,nowDirection);

		mWindowWidth = DeviceUtils.getScreenWidth(mContext);
		mWindowHeight = DeviceUtils.getScreenHeight(mContext);
		// The focus indicator is 64 dp square, converted to pixels.
		mFocusWidth = com.quadania.component.utils.PxUtils.dip2px(mContext, 64f);

		// Without a flash, or on an excluded model, the flash button is hidden and the mode is
		// forced to off; otherwise the saved choice is restored.
		if(isHaveLight()){
			changeLightType(SharedHelper.getCameraLightType(this));
		}else{
			btn_light.setVisibility(View.GONE);
			light_type = LIGHT_CLOSE;
		}

		FileUtils.createNoMedioFile();
		// Starts a location lookup at once so an address may already be shown before the shutter
		// is pressed.
		doRequestLocation();
	}

	/**
	 * Shows the vertical-text block when the device is turned to PHOTO_LEFT, and the normal block
	 * for every other direction. The address is only written when it is non-empty, so earlier text
	 * is kept. The timestamp is reset to now and the tick is restarted.
	 */
	private void initAddressAndTime(boolean isFirst,int direction) {
		if(direction == PHOTO_LEFT){
			lin_address.setVisibility(View.GONE);
			lin_address_hor.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(addressDesc)) {
				text_address_hor.setText(addressDesc);
			}
			waterTimestamp = System.currentTimeMillis();
			text_date_hor.setText(DateUtils.getFormatDataThree(waterTimestamp));
		}else{
			lin_address.setVisibility(View.VISIBLE);
			lin_address_hor.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(addressDesc)) {
				text_address.setText(addressDesc);
			}
			waterTimestamp = System.currentTimeMillis();
			text_date.setText(DateUtils.getFormatDataThree(waterTimestamp));
		}
		startTime();

	}

	/**
	 * Does nothing while camera is null. It picks picture and preview sizes that match the
	 * screen's aspect ratio, sets the focus and flash modes, and starts the preview on the
	 * surface. It then derives the screen-to-picture conversion rate and allows a capture.
	 */
	private void initCamera() {

		if (camera != null) {
			parameters = camera.getParameters();
			Camera.Size size = CamParaUtil.getInstance().getPropPictureSize(
					parameters.getSupportedPictureSizes(), PxUtils.getScreenRate(pointMetrics), 1090);
			Camera.Size sizePreview = CamParaUtil.getInstance().getPropPreviewSize(
					parameters.getSupportedPreviewSizes(), PxUtils.getScreenRate(pointMetrics), pointMetrics.x);
			parameters.setPictureSize(size.width, size.height);
			parameters.setPreviewSize(sizePreview.width, sizePreview.height);
			parameters.setPictureFormat(ImageFormat.JPEG);
			// The sensor image is landscape, so the preview is turned 90 degrees to show upright
			// in portrait.
			camera.setDisplayOrientation(90);
			List<String> focusModes = parameters.getSupportedFocusModes();
			// A few listed models prefer continuous-picture focus. Other devices fall back from
			// continuous video to auto focus, and the default stays when neither is supported.
			if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3"))
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// Flash modes are only set for the back camera.
			if(cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK){
				if(light_type == LIGHT_AUTO){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}else if(light_type == LIGHT_OPEN){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}else if(light_type == LIGHT_CLOSE){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			}

			camera.setParameters(parameters);
			// An IOException from setPreviewDisplay is only printed, and startPreview still runs.
			try {
				camera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			camera.startPreview();
			// The parameters are read back so the logged sizes and the conversion rate come from
			// the camera's current settings.
			parameters = camera.getParameters();
			LogUtils.i("最终设置:PreviewSize--With = " + parameters.getPreviewSize().width
					+ "Height = " + parameters.getPreviewSize().height);
			LogUtils.i("最终设置:PictureSize--With = " + parameters.getPictureSize().width
					+ "Height = " + parameters.getPictureSize().height);

			// 屏幕坐标到图片像素的换算率
			pictureConversionRate = (double)parameters.getPictureSize().width / pointMetrics.y;
			LogUtils.i("换算率 = " + pictureConversionRate);

			safeToTakePicture = true;
		}

	}

	/**
	 * Sizes the surface to the full screen so that screen coordinates line up with the preview;
	 * the camera itself is only opened when the surface is created.
	 */
	private void initViewParams() {
		ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
		params.width = pointMetrics.x;
		params.height = pointMetrics.y;
		mSurfaceView.setLayoutParams(params);
		mSurfaceHolder.addCallback(new SurfaceCallback());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so sensor updates only arrive while the screen is in front.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Ties the camera's lifetime to the surface: the rear camera is opened when the surface exists
	 * and released when it is destroyed.
	 */
	class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
				// Camera.open() without an id opens the first back-facing camera and returns null
				// when there is none; that case and any exception both show the dialog, which
				// closes the screen.
				camera = Camera.open();
				if (camera != null) {
					initCamera();
				} else {
					showCameraNotEnableDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showCameraNotEnableDialog();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Nulling the field lets the null checks elsewhere see that no camera is open.
				camera.release();
				camera = null;
			}
		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The unbraced if makes the whole if/else chain below its body, so presses within
				// 1000 ms of the last one do nothing. The front camera shoots at once; the back
				// camera waits for autofocus if isCanTakePhoto is false.
				case R.id.btn_take:
					if (!Utils.isFastDoubleClick4(1000))
					if(camera==null){
						ToastUtils.show(TakePhotoJsActivity.this, "相机初始化,请稍候", Toast.LENGTH_SHORT);
					}else
					if(isCanTakePhoto || cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT){
						doTakePhoto();
					}else{
						if(!isCanTakePhoto){
							isNeedTakePhoto = true;
						}
					}
					break;
				// Each flash choice saves the mode, re-applies it to the camera through initLight
				// and closes the chooser.
				case R.id.text_close:
					changeLightType(LIGHT_CLOSE);
					initLight();
					lin_light_change.setVisibility(View.GONE);

					break;
				case R.id.text_open:
					changeLightType(LIGHT_OPEN);
					initLight();
					lin_light_change.setVisibility(View.GONE);
					break;

				case R.id.btn_change:
					// Switching cameras is ignored on fast repeated presses.
					if (!Utils.isFastDoubleClick()) {
						changeOnclick();
					}
					break;

				case R.id.text_auto:
					changeLightType(LIGHT_AUTO);
					initLight();
					lin_light_change.setVisibility(View.GONE);

					break;

				case R.id.btn_false:
					finish();
					break;
				case R.id.btn_light:
					// Toggles the flash chooser open or closed.
					if(lin_light_change.getVisibility() == View.GONE){
						lin_light_change.setVisibility(View.VISIBLE);
					}else{
						lin_light_change.setVisibility(View.GONE);
					}
					break;

			}
		}
	};

	/**
	 * Saves the mode both in the field and in SharedHelper so the next launch restores it.
	 */
	private void changeLightType(int light_type) {
		this.light_type = light_type;
		SharedHelper.setCameraLightType(this, this.light_type);
	}

	/**
	 * On the back camera this re-runs initCamera, which applies the new flash mode and restarts
	 * the preview. On the front camera, on or auto are turned back to off with a toast, because
	 * initCamera sets no flash for it.
	 */
	private void initLight() {
		if(cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK){
			initCamera();
		}else{
			if(light_type==LIGHT_OPEN || light_type==LIGHT_AUTO){
				changeLightType(LIGHT_CLOSE);
				ToastUtils.show(mContext, "前置摄像头暂不支持闪光灯", Toast.LENGTH_SHORT);
			}
		}
		initLightView();
	}

	/**
	 * Shows the icon for the current mode and highlights its option in the chooser.
	 */
	private void initLightView() {
		if(light_type == LIGHT_AUTO){
			text_light.setBackgroundResource(R.drawable.ic_light_auto);
			text_auto.setTextColor(getResources().getColorStateList(R.color.tw_light_blue2));
			text_open.setTextColor(getResources().getColorStateList(R.color.tw_white));
			text_close.setTextColor(getResources().getColorStateList(R.color.tw_white));
		}else if(light_type == LIGHT_OPEN){
			text_light.setBackgroundResource(R.drawable.ic_light_on);
			text_auto.setTextColor(getResources().getColorStateList(R.color.tw_white));
			text_open.setTextColor(getResources().getColorStateList(R.color.tw_light_blue2));
			text_close.setTextColor(getResources().getColorStateList(R.color.tw_white));
			
		}else if(light_type == LIGHT_CLOSE){
			text_light.setBackgroundResource(R.drawable.ic_light_off);
			text_auto.setTextColor(getResources().getColorStateList(R.color.tw_white));
			text_open.setTextColor(getResources().getColorStateList(R.color.tw_white));
			text_close.setTextColor(getResources().getColorStateList(R.color.tw_light_blue2));
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		deviceX = event.values[0];
		deviceY = event.values[1];
		deviceZ = event.values[2];
		int direction = getDirectionType();
		if(nowDirection != direction) {
			rotateAnim(text_light, getRotateFloat(nowDirection),getRotateFloat(direction));
			rotateAnim(view_camera, getRotateFloat(nowDirection),getRotateFloat(direction));
			rotateAnim(btn_false, getRotateFloat(nowDirection),getRotateFloat(direction));
			initAddressAndTime(false,direction);
		}
		nowDirection = direction;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Maps a direction to the controls' rotation angle; any other value gives 0.
	 */
	private float getRotateFloat(int direction) {
		float rotateValue = 0;
		if(direction==PHOTO_TOP){
			rotateValue = 0f;
		}else if(direction==PHOTO_LEFT){
			rotateValue = 90f;
		}else if(direction==PHOTO_RIGHT){
			rotateValue = -90f;
		}else if(direction==PHOTO_BOTTOM){
			rotateValue = 180f;
		}
		return rotateValue;
	}

	private void showCameraNotEnableDialog() {
		// The dialog's only button finishes the activity.
		DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.sign_in_camera_tip),
				mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null, null, false).show();
	}

	/**
	 * Torch state that OpenLight toggles.
	 */
	boolean isOpen = false;

	/**
	 * When the torch is off, it is turned on if the system lists the camera-flash feature; when it
	 * is on, it is turned off. Both branches need an open camera.
	 */
	private void OpenLight() {

		if (!isOpen) {
			PackageManager pm = this.getPackageManager();
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			for (FeatureInfo f : features) {
				if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
					processOnFlash();
				}
			}
		} else {
			processOffFlash();
		}
	}

	@SuppressLint("NewApi")
	private void processOnFlash() {

		parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		isOpen = true;

	}

	@SuppressLint("NewApi")
	private void processOffFlash() {
		parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		isOpen = false;

	}

	/**
	 * Walks the camera ids looking for one that faces the other way. The current camera is stopped
	 * and released before the new one is opened, and initCamera is then re-run. Switching to the
	 * front camera forces the flash mode to off. Nothing changes if camera is null or no camera
	 * faces the other way.
	 */
	private void changeOnclick() {
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if(cameraPosition==Camera.CameraInfo.CAMERA_FACING_BACK){
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && camera != null){
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
					initCamera();
					changeLightType(LIGHT_CLOSE);
					initLightView();
					isOpen = false;
					break;
				}

			}else{
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && camera != null){
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
					initCamera();
					isOpen = false;
					break;
				}

			}

		}
	}

	/**
	 * Empty data only re-allows a capture. Otherwise the bytes are kept, and if the location has
	 * not arrived yet finishTakePhoto returns at once and the location listener calls it again
	 * later.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null || data.length == 0) {
                safeToTakePicture = true;
            } else {
            	photoByte = data;
				finishTakePhoto();
            }

		}
	};

	/**
	 * Picture pixels per screen pixel along the screen's height, set in initCamera.
	 */
	private double pictureConversionRate;
	/**
	 * Created on the main thread, so its messages update views there. Each tick advances the stamp
	 * by one second, updates whichever date view is showing and schedules the next tick, so the
	 * clock runs until its messages are removed.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Handler_UpdateTime) {
				waterTimestamp = waterTimestamp + 1000;
				if(nowDirection != PHOTO_LEFT){
					text_date.setText(DateUtils.getFormatDataThree(waterTimestamp));
				}else{
					text_date_hor.setText(DateUtils.getFormatDataThree(waterTimestamp));
					text_date_hor.invalidate();
				}
				startTime();
			}else if(msg.what == HANDLE_HIDE_RECORD_FOCUS){
				hideRecordFocus();
			}
		}
	};
	/**
	 * Orientation captured at the shutter press, so the rotation follows how the device was held
	 * when the shot started.
	 */
	private int photoDirection = -1;
	/**
	 * Error toasts posted from finishTakePhoto: 200 when the raw file could not be saved, 300 when
	 * processing failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 200:
					ToastUtils.show(mContext, "保存图片文件失败", Toast.LENGTH_LONG);
					break;
				case 300:
					ToastUtils.show(TakePhotoJsActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT);
					break;
			}
		}
	};
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// Any callback finishes the request: a successful result with an address uses it, and
			// anything else uses the not_do_location text.
			if (null != loc && loc.getErrorCode() == 0) {
				text_date.setText(DateUtils.getFormatDataThree(waterTimestamp));
				if (!TextUtils.isEmpty(loc.getAddress())) {
					addressDesc = loc.getAddress();
				} else {
					addressDesc = getString(R.string.not_do_location);
				}
			} else {
				addressDesc = getString(R.string.not_do_location);
			}

			if (!TextUtils.isEmpty(addressDesc)) {
				// Text that starts with the fallback string has that prefix coloured in the
				// overlay.
				if(addressDesc.startsWith(getString(R.string.not_do_location))){
					SpannableString span = new SpannableString(addressDesc);
					span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff9c01)), 0, getString(R.string.not_do_location).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text_address.setText(span);
				}else{
					text_address.setText(addressDesc);
				}
				text_address_hor.setText(addressDesc);
			}

			// Marks the lookup done and tries to finish; that call does nothing unless photo bytes
			// are already held.
			hasGetLocationFinish = true;
			finishTakePhoto();
		}
	};

	/**
	 * Whichever of pictureCallback and locationListener arrives second gets past this check.
	 */
	private void finishTakePhoto() {
		if(!hasGetLocationFinish || photoByte==null){
			return;
		}
		try {
			// The current time in milliseconds keeps the file names distinct; the same name is
			// later overwritten with the watermarked image.
			String fileName = FileUtils.getPictureSavePath() + File.separator + "take_" + System.currentTimeMillis() + ".jpg";
			// The raw JPEG is written first because the thumbnail is decoded from the file.
			Boolean flag = FileUtils.saveFile(fileName, photoByte);
			if (!flag) {
				handler.sendEmptyMessage(200);
				rearmCapture();
				return;
			}
			// The base rotation is 90 for the back camera and 270 for the front, except listed
			// models, which keep 90. getRotate then adjusts it: for the back camera held left it
			// becomes 0, and held upside down 270.
			int rotate = 90;
			if(cameraPosition!=Camera.CameraInfo.CAMERA_FACING_BACK && !isSpecialType()){
				rotate = 270;
			}
			rotate = getRotate(rotate);
			// The options carry the inSampleSize used to decode, which the crop below divides by.
			BitmapFactory.Options factory = BitmapUtils.getBitmapOptions(fileName);
			Bitmap bmp = BitmapUtils.createImageThumbnail(fileName, factory);
			if (bmp != null) {
				Matrix m = null;
				// A null matrix for 0 or 360 makes createBitmap copy the image without turning it.
				if (rotate != 0 && rotate != 360) {
					m = new Matrix();
					m.setRotate(rotate);
				}
				Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

				Bitmap b1 = null;
				// A 90- or 270-degree result is portrait, so the crop runs vertically. With a
				// 150-pixel top bar, rate 2 and sample size 2, the offset is 150*2/2 = 150. With a
				// 2000-pixel screen and a 250-pixel bottom bar, the visible 1600 becomes 1600/2*2
				// = 1600 rows.
				if (rotate % 180 != 0) {
					b1 = Bitmap.createBitmap(bitmap, 0, (int)(rel_top.getMeasuredHeight()*pictureConversionRate)/factory.inSampleSize, bitmap.getWidth(),
							(int) ((pointMetrics.y - rel_top.getMeasuredHeight() - rel_bottom.getMeasuredHeight())/factory.inSampleSize*pictureConversionRate));
				} else {
					// With no rotation or a half turn the long side is horizontal, so the same offset and length
					// are applied along x and the full height is kept.
					b1 = Bitmap.createBitmap(bitmap, (int)(rel_top.getMeasuredHeight()*pictureConversionRate)/factory.inSampleSize, 0,
							(int) ((pointMetrics.y - rel_top.getMeasuredHeight() - rel_bottom.getMeasuredHeight())/factory.inSampleSize*pictureConversionRate), bitmap.getHeight());
				}
				// The decoded and rotated images are released once the crop exists.
				if (bmp != null) {
					bmp.recycle();
					System.gc();
				}
				if (bitmap != null) {
					bitmap.recycle();
					System.gc();
				}

				if (b1 != null) {
					// A mutable ARGB_8888 copy is needed so a Canvas can draw the watermark onto
					// it.
					Bitmap newbmp = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(newbmp);
					cv.drawBitmap(b1, 0, 0, null);// 在 0，0坐标开始画入原图片

					Paint p = new Paint();
					// xsize is screen pixels per image pixel, and the text size scales
					// borderHeight by it. For a 1080-pixel screen and a 2160-pixel image, xsize is
					// 0.5, so a 60-pixel border gives 60/(0.5*1.414), about 84.9.
					float xsize = (float) PxUtils.getDeviceWidth() / (float) b1.getWidth();
					float borderHeight = (float)PxUtils.dip2px(20);
					float size = borderHeight / (xsize*(float)Math.sqrt(2d));
					p.setTextSize(size);
					p.setDither(true); // 获取跟清晰的图像采样
					p.setAntiAlias(true);// 抗锯齿
					p.setFilterBitmap(true);// 过滤一下

					Rect rl = new Rect();
					Rect r2 = new Rect();
					Rect r3 = new Rect();
					// Mode 1 draws a strip two sample-glyph heights plus borderHeight tall, with
					// the time line above the address line.
					if (mWatermark == 1) {
						p.getTextBounds("手", 0, 1, r3);
						p.setColor(getResources().getColor(R.color.tw_bg));

						if (!TextUtils.isEmpty(addressDesc)) {
							p.getTextBounds(addressDesc, 0, addressDesc.length(), rl);
						}

						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(mContext.getResources().getColor(R.color.tw_half_black3));
						Rect dstRectBorder = new Rect(1, b1.getHeight() - r3.height() - r3.height() - (int)borderHeight, b1.getWidth(), b1.getHeight());
						cv.drawRect(dstRectBorder, paint);

						String time = DateUtils.getFromatAllDayDateFromLong(System.currentTimeMillis());
						p.getTextBounds(time, 0, time.length(), r2);
						// rl.top is the negative ascent of the address bounds, so subtracting it
						// pushes the baseline down; it stays 0 when the address is empty.
						// (int)borderHeight/5*2 uses integer math, for example 60/5*2 = 24.
						cv.drawText(time, borderHeight / xsize, b1.getHeight() - (dstRectBorder.height() - (int)borderHeight / 5 * 2) - rl.top, p);

						if (!TextUtils.isEmpty(addressDesc)) {
							// The address baseline sits one glyph height lower than the time's and
							// is offset by the time's bounds in r2.
							int y = b1.getHeight() - (dstRectBorder.height() - (int) borderHeight / 5 * 3 - r3.height()) - r2.top;
							String prefixText = getString(R.string.not_do_location);
							// Exactly the fallback text is drawn with its own paint in the
							// highlight colour; any other address uses the main paint.
							if(addressDesc.equals(prefixText)){
								p.getTextBounds(prefixText, 0, prefixText.length(), r3);
								Paint paint2 = new Paint();
								paint2.setAntiAlias(true);
								paint2.setTextSize(size);
								paint2.setColor(mContext.getResources().getColor(R.color.color_ff9c01));
								cv.drawText(prefixText, borderHeight / xsize, y, paint2);
								if (addressDesc.length() > prefixText.length()) {
									cv.drawText(addressDesc.substring(prefixText.length()), borderHeight / xsize + r3.width(), y, p);
								}
							}else{
								cv.drawText(addressDesc, borderHeight / xsize, y, p);
							}

						}
					} else if (mWatermark == 2) {
						p.getTextBounds("手", 0, 1, r3);
						p.setColor(getResources().getColor(R.color.tw_bg));
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(mContext.getResources().getColor(R.color.tw_half_black3));
						Rect dstRectBorder = new Rect(1, b1.getHeight() - (int)borderHeight, b1.getWidth(), b1.getHeight());
						cv.drawRect(dstRectBorder, paint);
						String time = DateUtils.getFromatAllDayDateFromLong(System.currentTimeMillis());
						p.getTextBounds(time, 0, time.length(), r2);
						cv.drawText(time, borderHeight / xsize, b1.getHeight() - (dstRectBorder.height() - (int)borderHeight / 5 * 3) - rl.top, p);
					}else if (mWatermark == 3) {
						p.getTextBounds("手", 0, 1, r3);
						p.setColor(getResources().getColor(R.color.tw_bg));
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(mContext.getResources().getColor(R.color.tw_half_black3));
						Rect dstRectBorder = new Rect(1, b1.getHeight() - (int)borderHeight, b1.getWidth(), b1.getHeight());
						cv.drawRect(dstRectBorder, paint);
						if (!TextUtils.isEmpty(addressDesc)) {
							int y = b1.getHeight() - (dstRectBorder.height() - (int) borderHeight / 5 * 3) - r2.top;
							String prefixText = getString(R.string.not_do_location);
							if(addressDesc.equals(prefixText)){
								p.getTextBounds(prefixText, 0, prefixText.length(), r3);
								Paint paint2 = new Paint();
								paint2.setAntiAlias(true);
								paint2.setTextSize(size);
								paint2.setColor(mContext.getResources().getColor(R.color.color_ff9c01));
								cv.drawText(prefixText, borderHeight / xsize, y, paint2);
								if (addressDesc.length() > prefixText.length()) {
									cv.drawText(addressDesc.substring(prefixText.length()), borderHeight / xsize + r3.width(), y, p);
								}
							}else{
								cv.drawText(addressDesc, borderHeight / xsize, y, p);
							}
						}
					}


					b1.recycle();
					if (newbmp != null) {
						// Overwrites the raw JPEG under the same name with the watermarked image.
						FileUtils.saveBitmapTakePhoto(newbmp, fileName);

						newbmp.recycle();
						System.gc();

						// Success returns the path as "imgPath" with RESULT_OK and finishes; the
						// return skips the error handling below.
						if(FileUtils.isFileExit(fileName)){
							Intent intent = new Intent();
							intent.putExtra("imgPath", fileName);
							setResult(RESULT_OK,intent);
							finish();
							return;
						}else{
							BreakPointLogUtils.writeLog("图片保存失败:"+fileName);
						}
					}else{
						BreakPointLogUtils.writeLog("图片处理失败:"+fileName);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BreakPointLogUtils.writeLog("图片处理发生异常:"+System.currentTimeMillis());
		}
		// Every failed path ends here, including a null decode, a missing file or an exception: an
		// error toast is shown and the camera is re-armed.
		handler.sendEmptyMessage(300);
		rearmCapture();
	}

	/**
	 * Clearing photoByte keeps a later location callback from reprocessing the old shot. The
	 * preview is restarted because takePicture stops it, and capture is allowed again.
	 */
	private void rearmCapture() {
		photoByte = null;
		if (camera != null) {
			camera.startPreview();
		}
		safeToTakePicture = true;
	}

	private void startTime() {
		// Removing first keeps at most one tick pending.
		mHandler.removeMessages(Handler_UpdateTime);
		mHandler.sendEmptyMessageDelayed(Handler_UpdateTime, UpdateTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the clock and releases the location client when the screen is destroyed.
		mHandler.removeMessages(Handler_UpdateTime);
		destroyLocation();
	}

	/**
	 * Round-trips a bitmap's pixels through a memory-mapped file of width*height*4 bytes, which is
	 * the ARGB_8888 size. For example, 1000x2000 needs 8,000,000 bytes. The source is recycled,
	 * the file is deleted, the pixels are read back into a new bitmap, and null is returned on any
	 * exception.
	 */
	public static Bitmap copy(Bitmap srcBmp, String newFilePath) {
		Bitmap bitmap = null;
		File newFile = null;
		RandomAccessFile raf = null;
		try {
			newFile = new File(newFilePath);

			newFile.getParentFile().mkdirs(); // 创建

			raf = new RandomAccessFile(newFile, "rw");
			int width = srcBmp.getWidth();
			int height = srcBmp.getHeight();
			FileChannel fc = raf.getChannel();
			MappedByteBuffer map = fc.map(
					FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			srcBmp.copyPixelsToBuffer(map);
			srcBmp.recycle();
			FileUtils.deleteFile(newFilePath);
			map.rewind();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			map.position(0);
			bitmap.copyPixelsFromBuffer(map);
			fc.close();
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception ignored) {
				}
			}
			if (newFile != null) {
				newFile.delete();
			}
		}

		if(srcBmp!=null){
			srcBmp.recycle();
			System.gc();
		}
		return bitmap;
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
        // safeToTakePicture is set by initCamera and cleared here until onPictureTaken returns,
        // which blocks overlapping takePicture calls. It is reset when the picture data is empty
        // or processing fails; a successful shot leaves it false, because the activity finishes after saving.
        if (safeToTakePicture) {
            if (camera != null) {
				// The orientation is taken at the press and read later by getRotate.
				photoDirection = getDirectionType();
                camera.takePicture(null, null, pictureCallback);
                safeToTakePicture = false;
            } else {
                ToastUtils.show(this, "请检查相机设置", Toast.LENGTH_SHORT);
            }
        }
	}

	/**
	 * 启动定位
	 */
	private void doRequestLocation() {

		// Only one client exists at a time. The flag is reset before starting, so finishTakePhoto
		// waits for this request's own result.
		destroyLocation();
		locationClient = new AMapLocationClient(this.getApplicationContext());

		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
        hasGetLocationFinish = false;
		locationClient.startLocation();
	}

	/**
	 * 默认的定位参数
	 *
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 高精度定位模式
		mOption.setHttpTimeOut(2000);// 网络请求超时时间
		mOption.setNeedAddress(true);// 返回逆地理地址信息
		mOption.setOnceLocation(true);// 单次定位
		mOption.setOnceLocationLatest(false);
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);	// 网络请求协议
		mOption.setSensorEnable(false);// 不使用传感器
		mOption.setWifiScan(true);// 开启wifi扫描
		mOption.setLocationCacheEnable(false);// 不使用缓存定位

		return mOption;
	}

	/**
	 * 停止定位
	 *
	 */
	private void stopLocation() {
		// Needs locationClient to be non-null, and destroyLocation sets it to null.
		locationClient.stopLocation();
	}

	private void destroyLocation() {
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * Left empty because lookups are started by doRequestLocation.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
	}

	@Override
	public void deactivate() {
		stopLocation();
	}

	/**
	 * True only for an exact match of the device model with an entry in the list; an empty model
	 * gives false.
	 */
	private boolean isSpecialType() {
		boolean flag = false;
		String type = PhoneUtils.getModel();
		if (TextUtils.isEmpty(type)) {
			return flag;
		}

		for (String item : specialTypeList) {
			if (item.equals(type)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Distance between the first two pointers, for example 5 for offsets 3 and 4; callers only use
	 * it with at least two pointers.
	 */
	private static float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 控制图像的焦距变大，焦距变小
	private void handleZoom(boolean isZoomIn, Camera camera) {
		if(camera==null){
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params.isZoomSupported()) {
			int maxZoom = params.getMaxZoom();
			int zoom = params.getZoom();
			if (isZoomIn) {
				if (zoom < maxZoom) {
					zoom++;
				}
			} else if (zoom > 0) {
				zoom--;
			}

			params.setZoom(zoom);
			camera.setParameters(params);
		} else {
			Log.i("takePhoto", "zoom not supported");
		}
	}

	/**
	 * Finger spacing from the last pinch event, reset when a second finger goes down.
	 */
	private float oldDist = 1f;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A first touch focuses there. With two or more fingers, each move event zooms one
			// step in or out depending on whether the fingers spread or close.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				focusOnTouch(event);
				return false;
			} else if (event.getPointerCount() > 1) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_MOVE:
						float newDist = getFingerSpacing(event);
						if (newDist > oldDist) {
							handleZoom(true, camera);
						} else if (newDist < oldDist) {
							handleZoom(false, camera);
						}
						oldDist = newDist;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDist = getFingerSpacing(event);
						break;
				}
			}
			return true;
		}
	};

	/**
	 * Converts the tap into a 300-unit focus area and a 450-unit metering area, both in camera
	 * space, and shows the indicator. It then switches to auto focus, sets the areas the camera
	 * supports with weight 1000 and starts an autofocus. Exceptions are only printed.
	 */
	public void focusOnTouch(MotionEvent event) {
		try {
			Rect focusRect = calculateTapArea(event.getRawY(),event.getRawX(), 1f);
			Rect meteringRect = calculateTapArea(event.getRawY(),event.getRawX(), 1.5f);
			checkCameraFocus(event);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusAreas = new ArrayList<>();
				focusAreas.add(new Camera.Area(focusRect, 1000));
				parameters.setFocusAreas(focusAreas);
			}

			if (parameters.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> meteringAreas = new ArrayList<>();
				meteringAreas.add(new Camera.Area(meteringRect, 1000));
				parameters.setMeteringAreas(meteringAreas);
			}

			camera.setParameters(parameters);
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取相机预览尺寸
	 *
	 */
	public Camera.Size getResolution() {
		Camera.Parameters params = camera.getParameters();
		return params.getPreviewSize();
	}

	/**
	 * 计算坐标
	 *
	 * @param x
	 * @param y
	 * @param coefficient
	 *            坐标系数(需要计算的坐标区域大小)
	 */
	private Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 300;
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		// Camera focus and metering areas use a -1000..1000 space, so the tap is scaled by the
		// screen size the preview fills. Example: a tap at 960 on a screen 1920 high maps to 0.
		// Callers pass rawY as x and rawX as y because the preview is rotated 90 degrees, and the
		// sign flip on y follows from that rotation.
		int centerX = (int) (x / pointMetrics.y * 2000 - 1000);
		int centerY = (int) (y / pointMetrics.x * 2000 - 1000) * -1;
		// The left and top edges are clamped first, then the far edges at left or top plus the
		// size, so a box near the edge shrinks. A centre of 900 gives a left of 750 and a right of
		// 1000 instead of 1050.
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);
		Log.d("zxy", "takephoto:" + left + "-" + right + "-" + top + "-" + bottom+",x:"+x+",y:"+y+",centerX:"+centerX+
		",centerY:"+centerY);
		return new Rect(left, top, right, bottom);
	}

	/**
	 *
	 * @param x
	 * @param min
	 * @param max
	 */
	private int clamp(int x, int min, int max) {
		// Limits x to the range min..max inclusive.
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	/**
	 * Runs whether or not focus succeeded; it allows a capture again and takes any shot deferred
	 * by the shutter.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			isCanTakePhoto = true;
			if(isNeedTakePhoto){
				isNeedTakePhoto  = false;
				doTakePhoto();
			}
		}

	};

	/**
	 * 移动并显示对焦框
	 *
	 * @param touchRect
	 *            点击区域换算后
	 */
	private void handCameraFocus(Rect touchRect) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
		int left = touchRect.left - mFocusWidth / 2;
		int top = touchRect.top - mFocusWidth / 2;
		if (left < 0) {
			left = 0;
		} else if (left + mFocusWidth > mWindowWidth) {
			left = mWindowWidth - mFocusWidth;
		}
		if (top + mFocusWidth > mWindowHeight) {
			top = mWindowHeight - mFocusWidth;
		}
		lp.leftMargin = left;
		lp.topMargin = top;
		mFocusImage.setLayoutParams(lp);

		mFocusImage.setVisibility(View.VISIBLE);

		if (mFocusAnimation == null) {
			mFocusAnimation = AnimationUtils.loadAnimation(mContext, R.anim.record_focus);

		}
		mFocusImage.startAnimation(mFocusAnimation);
		mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 1000);
	}

	/**
	 * 根据触摸点显示对焦框
	 */
	private boolean checkCameraFocus(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (touchMajor / 2 + x), (int) (touchMinor / 2 + y));
		Log.d("zxy", "takephoto:touchRect:"+touchRect.toString());
		handCameraFocus(touchRect);
		return true;
	}

	/**
	 * True when the device lists a camera flash and its model is not the excluded one.
	 */
	private boolean isHaveLight() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !PhoneUtils.getModel().equals("MI PAD");
	}

	/**
	 * Positive roll beyond 45 degrees is LEFT and negative roll beyond -45 is RIGHT. Otherwise a
	 * pitch strictly between 40 and 140 is BOTTOM, and the rest is TOP. For example, Z=60 gives
	 * LEFT, Z=10 with Y=90 gives BOTTOM, and Z=-50 gives RIGHT.
	 */
	private int getDirectionType() {
		int direction = PHOTO_TOP;
		if(deviceZ>0){
			if(90f-deviceZ<45f){
				direction = PHOTO_LEFT;
			}else if (deviceY>40 && deviceY<140) {
				direction = PHOTO_BOTTOM;
			}
		}else{
			if(deviceZ+90f<45f){
				direction = PHOTO_RIGHT;
			}else if (deviceY>40 && deviceY<140) {
				direction = PHOTO_BOTTOM;
			}
		}
		return direction;
	}

	/**
	 * A 100 ms turn about the view's centre; fillAfter keeps the end angle, because the animation
	 * does not change the view's own rotation.
	 */
	private void rotateAnim(View rotateView,float startRotateF,float endRotateF){
		Animation anim = new RotateAnimation(startRotateF, endRotateF, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(100);
		rotateView.startAnimation(anim);
	}

	private void doTakePhoto(){
		// Stops the overlay clock so it freezes at the press. A fresh location request runs
		// alongside the capture, and finishTakePhoto waits for both.
		isCanAutoFocus = false;
		mHandler.removeMessages(Handler_UpdateTime);
		doRequestLocation();
		takePicture();
	}

	private void hideRecordFocus(){
		mFocusImage.setVisibility(View.GONE);
	}

	/**
	 * Adjusts the base rotation for the orientation at the press. With 90: left 0, top 90, right
	 * 180, bottom 270. With 270: left 360, top 270, right 180, bottom 450. Without a recorded
	 * orientation the value is unchanged.
	 */
	private int getRotate(int rotate) {
		if(photoDirection != -1) {
			if (rotate == 90) {
				if (photoDirection == PHOTO_LEFT) {
					rotate = rotate - 90;
				} else if (photoDirection == PHOTO_TOP) {
				} else if (photoDirection == PHOTO_RIGHT) {
					rotate = rotate + 90;
				} else if (photoDirection == PHOTO_BOTTOM) {
					rotate = rotate + 180;
				}
			} else if (rotate == 270) {
				if (photoDirection == PHOTO_LEFT) {
					rotate = rotate + 90;
				} else if (photoDirection == PHOTO_TOP) {
				} else if (photoDirection == PHOTO_RIGHT) {
					rotate = rotate - 90;
				} else if (photoDirection == PHOTO_BOTTOM) {
					rotate = rotate + 180;
				}
			}
		}
		return rotate;
	}
}
