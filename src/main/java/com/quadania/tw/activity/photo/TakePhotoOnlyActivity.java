/*
 * Runs a full-screen still-camera screen: it opens the back camera once the preview surface
 * exists, lets the user pick a flash mode, switch cameras, tap to focus and pinch to zoom, then
 * captures one JPEG and returns its saved path. Orientation-sensor readings in deviceX/Y/Z are
 * turned by getDirectionType into one of four hold directions. That direction rotates two icons
 * and, stored in photoDirection at the shutter press, sets how far the saved photo is rotated. A
 * capture runs takePicture, then pictureCallback, then finishTakePhoto, whose background thread
 * writes, re-decodes and rotates the image and finishes with RESULT_OK. Failures post code 200 or
 * 300 to handler, which shows a toast and restarts preview.
 */
package com.quadania.tw.activity.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.camera.util.DeviceUtils;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.BreakPointLogUtils;
import com.quadania.tw.utils.CamParaUtil;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 只拍照
 */
public class TakePhotoOnlyActivity extends BaseActivity implements SensorEventListener {
    /**
     * Currently open camera; it is null until SurfaceCallback.surfaceCreated opens one, and null
     * again after surfaceDestroyed releases it.
     */
    private Camera camera;
    /**
     * Facing of the open camera as a CAMERA_FACING_* value. It decides whether flash is applied,
     * the base photo rotation, and which camera changeOnclick opens next.
     */
    private int cameraPosition;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Shared parameters object, re-read from the camera by initCamera and the torch helpers before
     * each change.
     */
    private Camera.Parameters parameters;
    private LinearLayout lin_light_change;
    private LinearLayout btn_change;
    private Button btn_false;
    private Button btn_take;
    private LinearLayout btn_light;
    private TextView text_auto;
    private TextView text_open;
    private TextView text_close;
    private TextView text_light;
    /**
     * Picture width divided by screen height, computed in initCamera after preview starts; e.g. a
     * 3264-wide picture on a 1920-high screen gives 1.7.
     */
    private double pictureConversionRate;
    /**
     * init reads the saved value back from SharedHelper, and changeLightType writes every change
     * there.
     */
    private int light_type; // 0：自动  1:开启  2:关闭

    private final int LIGHT_AUTO = 0;
    private final int LIGHT_OPEN = 1;
    private final int LIGHT_CLOSE = 2;

    private RelativeLayout rel_bottom, rel_top;
    private View view_camera;
    private SensorManager sensorManager;
    private Sensor gyroSensor;
    private float deviceX;
    private float deviceY;
    private float deviceZ;
    /**
     * Compared exactly with PhoneUtils.getModel() in isSpecialType; a match keeps front-camera
     * photos at the back-camera base rotation of 90.
     */
    private final String[] specialTypeList = new String[]{"M040"};//需要特殊处理的crush类型

    /*是否可以拍照*/
    private boolean isCanTakePhoto = true;
    /**
     * Cleared by doTakePhoto and not set back anywhere in this class, so autoFocus starts no focus
     * after the first shot.
     */
    private boolean isCanAutoFocus = true;  // 拍照后不再允许自动聚焦

    /**
     * Stays -1 until the first capture, and getRotate leaves the base angle unchanged while it is
     * -1. takePicture stores the hold direction at the shutter press, so rotation follows the pose
     * at the press rather than when the bytes arrive.
     */
    private int photoDirection = -1;
    /**
     * Direction last applied to the icons; onSensorChanged animates only when the new direction
     * differs.
     */
    private int nowDirection = PHOTO_TOP;
    /**
     * Finger spacing from the previous pinch event; touchListener compares the next spacing with
     * it to pick the zoom direction.
     */
    private float oldDist = 1.0f;
    /*是否是重拍和重置头像的*/
    private boolean isReTakePhoto;

    /*是否需要拍照*/
    private boolean isNeedTakePhoto;

    /**
     * Hold directions returned by getDirectionType; getRotateFloat maps left, top, right and
     * bottom to icon angles 90, 0, -90 and 180.
     */
    private final static int PHOTO_LEFT = 0;
    private final static int PHOTO_TOP = 1;
    private final static int PHOTO_RIGHT = 2;
    private final static int PHOTO_BOTTOM = 3;

    private ProgressDialog mProgressDialog;

    private ImageView mFocusImage;
    private Animation mFocusAnimation;
    private int mFocusWidth;//聚焦框大小
    /**
     * Screen size from DeviceUtils, used to keep the focus frame inside the window.
     */
    private int mWindowWidth, mWindowHeight;
    /**
     * Screen size from PxUtils, where x is the width and y the height; it sizes the surface and
     * drives the size choice, the conversion rate and tap-area mapping.
     */
    private Point pointMetrics;
    /**
     * One listener for all buttons, dispatched on view id; the surface view is registered too but
     * matches no case here.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each flash choice stores the mode, lets initLight apply it to a back camera or
                // force it off on the front camera, and hides the popup menu.
                case R.id.text_close:
                    changeLightType(LIGHT_CLOSE);
                    initLight();
                    lin_light_change.setVisibility(View.GONE);
                    break;
                case R.id.btn_light:
                    // The flash button only toggles the popup that holds the three mode choices.
                    if (lin_light_change.getVisibility() == View.GONE) {
                        lin_light_change.setVisibility(View.VISIBLE);
                    } else {
                        lin_light_change.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_change:
                    // Taps that Utils.isFastDoubleClick reports as rapid repeats do not start
                    // another camera swap.
                    if (!Utils.isFastDoubleClick()) {
                        changeOnclick();
                    }
                    break;
                case R.id.text_auto:
                    changeLightType(LIGHT_AUTO);
                    initLight();
                    lin_light_change.setVisibility(View.GONE);
                    break;
                case R.id.text_open:
                    changeLightType(LIGHT_OPEN);
                    initLight();
                    lin_light_change.setVisibility(View.GONE);
                    break;
                case R.id.btn_false:
                    // For a retake, cancelling is reported as RESULT_OK with isCancel true, the
                    // same way onKeyDown handles back.
                    if (isReTakePhoto) {
                        Intent intent = new Intent();
                        intent.putExtra("isCancel", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_take:
                    // 防止多重快速点击
                    if (Utils.isFastDoubleClick4(1000))
                        return;
                    //相机不为空
                    if (camera != null) {
                        // On the back camera a shot waits while a focus is running (isCanTakePhoto
                        // false): isNeedTakePhoto is set and autoFocusCallback takes the picture
                        // when focus ends. The front camera skips this wait.
                        if (isCanTakePhoto || cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            doTakePhoto();
                        } else {
                            if (!isCanTakePhoto) {
                                isNeedTakePhoto = true;
                            }
                        }
                    } else {
                        // The camera is null before the surface is created, after the surface is
                        // destroyed, or when opening failed.
                        ToastUtils.show(TakePhotoOnlyActivity.this, "相机初始化,请稍候", Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };
    /**
     * Torch state kept by processOnFlash and processOffFlash; every camera swap resets it to
     * false.
     */
    boolean isOpen = false;

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_take_photo_only);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters. initView finds the views, init takes the surface holder and sets
        // light_type, initViewParams registers SurfaceCallback (which opens the camera), and
        // initLightView paints the flash menu from light_type.
        initView();
        initHandler();
        init();
        initViewParams();
        initLightView();
    }

    /**
     * 获取组件
     */
    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);
        rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        lin_light_change = (LinearLayout) findViewById(R.id.lin_light_change);
        btn_light = (LinearLayout) findViewById(R.id.btn_light);
        mFocusImage = (ImageView) findViewById(R.id.record_focusing);
        btn_take = (Button) findViewById(R.id.btn_take);
        btn_false = (Button) findViewById(R.id.btn_false);
        btn_change = (LinearLayout) findViewById(R.id.btn_change);
        text_light = (TextView) findViewById(R.id.text_light);
        text_auto = (TextView) findViewById(R.id.text_auto);
        text_open = (TextView) findViewById(R.id.text_open);
        text_close = (TextView) findViewById(R.id.text_close);
        view_camera = findViewById(R.id.view_camera);
        // Screen size is read here because initViewParams and initCamera both depend on it.
        pointMetrics = PxUtils.getScreenMetrics(this);
        mFocusImage.setImageResource(R.drawable.video_focus);
        // Measures the top and bottom bars with unspecified specs so their natural sizes are known
        // before layout.
        rel_bottom.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rel_top.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * 控件监听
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
        // The surface also gets the touch listener, which handles tap-to-focus and pinch zoom.
        mSurfaceView.setOnTouchListener(touchListener);

    }

    private void init() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth, pitch and roll in degrees in values[0..2], which
        // onSensorChanged copies.
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Defaults to false when the caller did not set the extra.
        isReTakePhoto = getIntent().getBooleanExtra("isReTakePhoto", false);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        // Built here but shown only when handler receives code 101; dismissDialog and the error
        // cases hide it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(getString(R.string.wait_load_ing));
        mProgressDialog.setCancelable(false);
        mWindowWidth = DeviceUtils.getScreenWidth(mContext);
        mWindowHeight = DeviceUtils.getScreenHeight(mContext);
        // Focus frame side is 64 dp converted to pixels.
        mFocusWidth = com.quadania.component.utils.PxUtils.dip2px(mContext, 64.0f);
        // 判断手机是否有闪光灯
        if (isHaveLight()) {
            changeLightType(SharedHelper.getCameraLightType(this));  //设置闪光灯状态
        } else {
            btn_light.setVisibility(View.GONE);
            light_type = LIGHT_CLOSE;
        }

        FileUtils.createNoMedioFile();  //创建不被系统扫描的文件
    }

    /**
     * Applies picture and preview size, JPEG format, portrait display, a focus mode and flash to
     * the open camera, then starts preview and arms the shutter. It is re-run on each flash change
     * and camera swap, and does nothing while camera is null.
     */
    private void initCamera() {
        if (camera != null) {
            parameters = camera.getParameters();
            //计算实际的图片尺寸和预览尺寸
            Camera.Size actualPictureSize = CamParaUtil.getInstance().getPropPictureSize(
                    parameters.getSupportedPictureSizes(), PxUtils.getScreenRate(pointMetrics), 1090);
            Camera.Size actualPreviewSize = CamParaUtil.getInstance().getPropPreviewSize(
                    parameters.getSupportedPreviewSizes(), PxUtils.getScreenRate(pointMetrics), pointMetrics.x);
            parameters.setPictureSize(actualPictureSize.width, actualPictureSize.height);
            parameters.setPreviewSize(actualPreviewSize.width, actualPreviewSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Turns only the on-screen preview 90 degrees for portrait; the JPEG bytes keep sensor
            // orientation, which is why finishTakePhoto rotates the saved image itself.
            camera.setDisplayOrientation(90);

            //最关键的对焦
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Focus preference: a few listed models get continuous-picture when it is supported;
            // otherwise continuous-video, then auto. If none is supported, the current mode is
            // kept.
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) &&
                    focusModes.contains("continuous-picture")) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            //设置闪关灯模式
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (light_type == LIGHT_AUTO) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (light_type == LIGHT_OPEN) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else if (light_type == LIGHT_CLOSE) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            // Parameters are applied before the preview is attached and started.
            camera.setParameters(parameters);
            // If attaching the surface fails, the error is only logged and preview is still
            // started.
            try {
                camera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            // Re-read so the logs and the conversion rate reflect what the driver accepted, not
            // what was requested.
            parameters = camera.getParameters();
            LogUtils.i("最终设置:PreviewSize--With = " + parameters.getPreviewSize().width + "Height = " + parameters.getPreviewSize().height);
            LogUtils.i("最终设置:PictureSize--With = " + parameters.getPictureSize().width + "Height = " + parameters.getPictureSize().height);

            // 换算率 为 图片宽度 / 屏幕高度
            pictureConversionRate = (double) parameters.getPictureSize().width / pointMetrics.y;
            LogUtils.i("换算率 = " + pictureConversionRate);
            // Arms the shutter; takePicture refuses to capture until this point.
            safeToTakePicture = true;
        }
    }

    /**
     * 设置预览控件大小
     */
    private void initViewParams() {
        // 设置mSurfaceView的大小
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Sizes the surface to the full screen, then adds SurfaceCallback; the camera is opened
        // only once the surface is created.
        params.width = pointMetrics.x;
        params.height = pointMetrics.y;
        mSurfaceView.setLayoutParams(params);
        mSurfaceHolder.addCallback(new SurfaceCallback());
    }

    private void doTakePhoto() {
        // Blocks any later autoFocus call before capturing.
        isCanAutoFocus = false;
        takePicture();
    }

    /**
     * 设置闪光灯状态
     *
     * @param light_type
     */
    private void changeLightType(int light_type) {
        // Stores the mode and persists it through SharedHelper. Callers still need initLight or
        // initLightView to apply it to the camera and the icons.
        this.light_type = light_type;
        SharedHelper.setCameraLightType(this, this.light_type);
    }

    /**
     * 设置闪光灯模式，改变前置摄像头不用设置闪光灯模式，后置摄像头需要重新设置
     */
    private void initLight() {
        // On the back camera, initCamera re-applies all parameters including flash. On the front
        // camera, an on or auto choice is turned back to off with a toast.
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
            initCamera();
        } else {
            if (light_type == LIGHT_OPEN || light_type == LIGHT_AUTO) {
                changeLightType(LIGHT_CLOSE);
                ToastUtils.show(mContext, "前置摄像头暂不支持闪光灯", Toast.LENGTH_SHORT);
            }
        }
        initLightView();
    }

    private void initLightView() {
        // Highlights the selected mode and sets the flash icon; a light_type outside 0..2 leaves
        // the views unchanged.
        if (light_type == LIGHT_AUTO) {
            text_light.setBackgroundResource(R.drawable.ic_light_auto);
            text_auto.setTextColor(this.getResources().getColorStateList(R.color.tw_light_blue2));
            text_open.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
            text_close.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
        } else if (light_type == LIGHT_OPEN) {
            text_light.setBackgroundResource(R.drawable.ic_light_on);
            text_auto.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
            text_open.setTextColor(this.getResources().getColorStateList(R.color.tw_light_blue2));
            text_close.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
        } else if (light_type == LIGHT_CLOSE) {
            text_light.setBackgroundResource(R.drawable.ic_light_off);
            text_auto.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
            text_open.setTextColor(this.getResources().getColorStateList(R.color.tw_white));
            text_close.setTextColor(this.getResources().getColorStateList(R.color.tw_light_blue2));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensor updates are tied to the resume/pause cycle, so none arrive while the screen is
        // hidden.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_NORMAL is the platform's slowest standard delivery rate.
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        deviceX = sensorEvent.values[0];
        deviceY = sensorEvent.values[1];
        deviceZ = sensorEvent.values[2];
        // Example: roll deviceZ 60 gives 90-60=30, which is below 45, so PHOTO_LEFT; both views
        // then animate from angle 0 to 90.
        int direction = getDirectionType();
        if (nowDirection != direction) {
            rotateAnim(text_light, getRotateFloat(nowDirection), getRotateFloat(direction));
            rotateAnim(view_camera, getRotateFloat(nowDirection), getRotateFloat(direction));
        }
        nowDirection = direction;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 根据方向值返回应该旋转到的角度值
     *
     * @param direction
     * @return
     */
    private float getRotateFloat(int direction) {
        // PHOTO_TOP, and any other value, gives 0.
        float rotation = 0;
        if (direction == PHOTO_LEFT) {
            rotation = 90;
        } else if (direction == PHOTO_RIGHT) {
            rotation = -90;
        } else if (direction == PHOTO_BOTTOM) {
            rotation = 180;
        }
        return rotation;
    }

    /**
     * Ties the camera's lifetime to the surface: the back camera is opened on create and released
     * on destroy.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open() with no id opens the first back-facing camera and returns null if
                // there is none. Both that and a thrown exception, such as the camera being in
                // use, lead to the failure dialog.
                camera = Camera.open();
                cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
                if (camera != null) {
                    initCamera();
                } else {
                    // 显示摄像头打开失败对话框
                    showCameraNotEnableDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 显示摄像头打开失败对话框
                showCameraNotEnableDialog();
            }
        }

        /**
         * 当预览改变的时候回调此方法，在surfaceCreated之后执行
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * 销毁的时候调用
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing hands the camera back to the system; setting null makes the click and
            // switch paths treat it as not ready.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * 显示无法打开摄像头的对话框
     */
    private void showCameraNotEnableDialog() {
        // The confirm button finishes the screen, since nothing here can work without a camera.
        Dialog dialog = DialogUtils.createNormalDialog(mContext,
                0, mContext.getResources().getString(R.string.kindly_reminder),
                mContext.getResources().getString(R.string.sign_in_camera_tip),
                mContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null,
                null,
                false);
        dialog.show();
    }

    // 开启和关闭闪光灯
    private void OpenLight() {
        // Turns the torch on only when the system lists the camera-flash feature (processOnFlash
        // runs once per matching entry), otherwise turns it off.
        if (!isOpen) {// 闪光灯未打开时开启
            // 获得当前的package manager
            PackageManager pm = getPackageManager();
            // 获得FeatureInfo数组，包含所有可用特征
            FeatureInfo[] fs = pm.getSystemAvailableFeatures();
            for (FeatureInfo f : fs) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                    processOnFlash();
                }
            }
        } else {
            processOffFlash();
        }
    }

    private void processOnFlash() {
        // Re-reads the parameters so only the flash mode changes; the camera must be open, because
        // it is used without a null check.
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        isOpen = true;
    }

    private void processOffFlash() {
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        isOpen = false;
    }

    // 切换摄像头
    private void changeOnclick() {
        // Scans camera ids for the first camera facing opposite to cameraPosition, releases the
        // current camera, and only then opens the new one. With no opposite camera, or camera
        // null, nothing happens.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && null != camera) {
                    camera.stopPreview();//停掉原来摄像头的预览
                    camera.release();//释放资源
                    camera = null;//取消原来摄像头
                    camera = Camera.open(i);//打开当前选中的摄像头

                    cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    initCamera();
                    // Switching to the front camera forces flash off and saves that choice. The
                    // back camera is then restored with flash off until the user picks another
                    // mode.
                    changeLightType(LIGHT_CLOSE);
                    initLightView();
                    isOpen = false;
                    return;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && null != camera) {
                    camera.stopPreview();//停掉原来摄像头的预览
                    camera.release();//释放资源
                    camera = null;//取消原来摄像头
                    camera = Camera.open(i);//打开当前选中的摄像头
                    cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
                    initCamera();
                    isOpen = false;
                    return;
                }
            }
        }
    }

    // 对照片进行处理
    private void finishTakePhoto() {
        // Writing, decoding and rotating a full JPEG run on a new thread. Results return to the UI
        // through handler: code 200 when the write fails, 300 on a decode or other error.
        if (photoByte != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The name is unique per millisecond: take_<time>.jpg under the picture
                        // path.
                        final String fileName = FileUtils.getPictureSavePath() + File.separator + "take_" + System.currentTimeMillis() + ".jpg";
                        Boolean flag = FileUtils.saveFile(fileName, photoByte);
                        if (!flag) {
                            handler.sendEmptyMessage(200);
                            return;
                        } else {
                            //根据摄像头和拍照时的手机方向计算照片旋转角度
                            int degree;
                            if (cameraPosition != Camera.CameraInfo.CAMERA_FACING_BACK && !isSpecialType()) {
                                degree = 270;//前置转270 M040例外
                            } else {
                                degree = 90;//后置转90
                            }
                            // getRotate adjusts the base angle for the hold direction; e.g. back
                            // camera held PHOTO_RIGHT gives 90+90=180.
                            degree = getRotate(degree);
                            Matrix matrix = null;
                            // 0 and 360 need no turn, so matrix stays null. createBitmap may then
                            // return the source bitmap itself, which is why the source is recycled
                            // only when a matrix was used.
                            if (degree != 0 && degree != 360) {
                                matrix = new Matrix();
                                matrix.setRotate(degree);
                            }
                            // The file just written is decoded again through BitmapUtils; the
                            // rotated result then overwrites the same file.
                            BitmapFactory.Options options = BitmapUtils.getBitmapOptions(fileName);
                            Bitmap resizeBitmap = BitmapUtils.createImageThumbnail(fileName, options);
                            Bitmap cameraBitmap = null;
                            if (resizeBitmap != null) {
                                cameraBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(),
                                        resizeBitmap.getHeight(), matrix, true);
                                if (resizeBitmap != null && matrix != null) {
                                    resizeBitmap.recycle();
                                    resizeBitmap = null;
                                    System.gc();
                                }
                            }
                            if (cameraBitmap != null) {
                                FileUtils.saveBitmap(cameraBitmap, fileName);
                                cameraBitmap.recycle();
                                cameraBitmap = null;
                                System.gc();
                                dismissDialog();
                                // On success, the path and the isFromCamera flag go back to the
                                // caller with RESULT_OK.
                                if (FileUtils.isFileExit(fileName)) {
                                    //图片保存成功
                                    //数据初始化成功退出页面,数据在Detail页面进行显示
                                    Intent intent = new Intent();
                                    intent.putExtra("path", fileName); //图片地址状态
                                    intent.putExtra("isFromCamera", true); //是否从摄像头的图片
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    BreakPointLogUtils.writeLog("图片保存失败:" + fileName);
                                }
                            } else {
                                handler.sendEmptyMessage(300);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception inside the thread is reported as code 300.
                        e.printStackTrace();
                        BreakPointLogUtils.writeLog("图片处理发生异常:" + System.currentTimeMillis());
                        handler.sendEmptyMessage(300);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog if it is still up when the screen is destroyed.
        dismissDialog();
    }

    /**
     * Last captured JPEG bytes, handed from pictureCallback to the worker thread in
     * finishTakePhoto.
     */
    private byte[] photoByte;
    /*摄像头PictureCallback回调,返回图片的字节数组*/
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Null or empty data saves nothing and only re-arms the shutter.
            if (data != null && data.length != 0) {
                photoByte = data;
                finishTakePhoto();
            } else {
                safeToTakePicture = true;
            }
        }
    };

    /**
     * Bitmap复制
     */
    public static Bitmap copy (Bitmap srcBmp,String newFilePath){
        // Copies pixels through a memory-mapped file whose region is width*height*4 bytes, one
        // ARGB_8888 pixel each; e.g. 1000x800 gives 3,200,000 bytes. The source is recycled and
        // the file deleted, then a new bitmap is filled from the mapped buffer. If an error comes
        // before the new bitmap exists, the file is closed and deleted and null is returned.
        Bitmap destBmp = null;
        File file = null;
        RandomAccessFile newFile = null;
        try {
            file = new File(newFilePath);
            file.getParentFile().mkdirs();
            newFile = new RandomAccessFile(file, "rw");
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            FileChannel channel = newFile.getChannel();
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
            // 将资源位图加载到共享内存
            srcBmp.copyPixelsToBuffer(map);
            // 释放Bitmap内存
            srcBmp.recycle();
            // 内存复制前删除原文件，避免重复
            FileUtils.deleteFile(newFilePath);
            // copyPixelsToBuffer advanced the buffer past the written pixels, so the position goes
            // back to zero before reading them out.
            map.rewind();
            destBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            map.position(0);
            destBmp.copyPixelsFromBuffer(map);
            channel.close();
            newFile.close();
        } catch (Exception ex) {
             ex.printStackTrace();
            if (newFile != null) {
                try {
                    newFile.close();
                } catch (Exception ignored) {
                }
            }
            if (file != null) {
                file.delete();
            }
        }
        if (srcBmp != null) {
            srcBmp.recycle();
            System.gc();
        }
        return destBmp;
    }

    /**
     * Shutter gate: set after preview starts (initCamera, restartPreview) or after an empty
     * capture. takePicture clears it, so a second capture cannot start before the first callback.
     */
    private boolean safeToTakePicture = false;
    private static final int HANDLE_HIDE_RECORD_FOCUS = 0x0102;
    /**
     * Main-thread handler that hides the focus frame when handCameraFocus's delayed
     * HANDLE_HIDE_RECORD_FOCUS arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_HIDE_RECORD_FOCUS) {
                mFocusImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 拍照
     */
    private void takePicture() {
        if (safeToTakePicture) {
            if (camera != null) {
                // The direction is sampled just before capture, so the rotation matches the pose
                // at the shutter press.
                photoDirection = getDirectionType();
                camera.takePicture(null, null, pictureCallback);
                safeToTakePicture = false;
            } else {
                ToastUtils.show(this, "请检查相机设置", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 消失Dialog
     */
    private void dismissDialog() {
        // Dismissal is skipped once the screen is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void restartPreview() {
        // Preview stops after each capture, so the error paths restart it here and re-arm the
        // shutter.
        if (camera != null) {
            camera.startPreview();
            safeToTakePicture = true;
        }
    }

    /**
     * Codes 200 and 300 come from the worker thread in finishTakePhoto; both show a toast, restart
     * preview and hide the progress dialog. Code 101 shows the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    ToastUtils.show(mContext, "保存图片文件失败", Toast.LENGTH_LONG);
                    restartPreview();
                    if (mProgressDialog != null && !TakePhotoOnlyActivity.this.isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 300:
                    ToastUtils.show(TakePhotoOnlyActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT);  //不能获取相机数据
                    restartPreview();
                    if (mProgressDialog != null && !TakePhotoOnlyActivity.this.isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 101:
                    if (mProgressDialog != null && !TakePhotoOnlyActivity.this.isFinishing())
                        mProgressDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 是否是crush类型
     *
     * @return
     */
    private boolean isSpecialType() {
        boolean result = false;
        String type = PhoneUtils.getModel();
        // An empty model never matches.
        if (!TextUtils.isEmpty(type)) {
            for (String aSpecialTypeList : specialTypeList) {
                if (aSpecialTypeList.equals(type)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 触摸事件监听器
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A first-finger down focuses at that spot and returns false; every later event
            // returns true. With two or more fingers, spacing changes step the zoom by one level
            // per move event.
            boolean ret = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                focusOnTouch(event);
            } else {
                //两个手指放上去
                if (event.getPointerCount() > 1) {
                    // ACTION_MASK strips the pointer index, so a second finger's down is
                    // recognized as ACTION_POINTER_DOWN.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                            oldDist = getFingerSpacing(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float newDist = getFingerSpacing(event);
                            // Example: spacing 200 then 230 zooms in one step, and 230 becomes the
                            // base for the next move.
                            if (newDist > oldDist) {
                                // 放大
                                handleZoom(true, camera);
                            } else if (newDist < oldDist) {
                                // 缩小
                                handleZoom(false, camera);
                            }
                            oldDist = newDist;
                            break;
                    }
                }
                ret = true;
            }
            return ret;
        }
    };

    /**
     * 自动聚焦回调
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Whether focus succeeded or not, shooting is re-enabled and any capture requested
            // during focus is run now.
            isCanTakePhoto = true;
            if (isNeedTakePhoto) {
                isNeedTakePhoto = false;
                doTakePhoto();
            }
        }
    };

    private static float getFingerSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers; e.g. dx 30 and dy 40 give 50.
        // Callers check the pointer count first.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 缩放处理
     *
     * @param isZoomIn
     * @param camera
     */
    private void handleZoom(boolean isZoomIn, Camera camera) {
        // Moves zoom by one index within 0..getMaxZoom; at either end the same value is applied
        // again.
        if (camera != null) {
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
    }

    /**
     * 自动聚焦
     */
    public void autoFocus() {
        // isCanTakePhoto is cleared first and restored by autoFocusCallback when focus completes.
        isCanTakePhoto = false;
        if (isCanAutoFocus) {
            if (camera != null)
                camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 点击聚焦
     */
    public void focusOnTouch(MotionEvent event) {
        try {
            // Raw screen Y is passed as x and raw X as y, to match calculateTapArea. The metering
            // area is 1.5 times the focus area, 450 units instead of 300.
            Rect focusRect = calculateTapArea(event.getRawY(), event.getRawX(), 1.f);
            Rect meteringRect = calculateTapArea(event.getRawY(), event.getRawX(), 1.5f);
            // Shows the focus frame at the tap, in view coordinates.
            checkCameraFocus(event);
            // Switches to auto focus, sets focus and metering areas only where the camera supports
            // them, then starts a focus. Any failure, such as a null camera, is caught and logged.
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            this.camera.setParameters(parameters);
            this.camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取当前的预览尺寸
     *
     * @return Camera.Size 类
     */
    public Camera.Size getResolution() {
        // Throws if no camera is open, since camera is not null-checked.
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize();
    }


    /**
     * 获取聚焦区域
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        // The side is 300 units times the coefficient, e.g. 450 for 1.5.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        // Camera focus and metering areas use a -1000..1000 coordinate space. Callers pass rawY as
        // x and rawX as y because the preview is shown rotated 90 degrees, and that portrait axis
        // is divided by the screen height. Example: rawY 960 on a screen 1920 high
        // gives centerX 0.
        int centerX = (int) (x / pointMetrics.y * 2000 - 1000);
        int centerY = (int) (y / pointMetrics.x * 2000 - 1000);
        // The portrait axis is negated; e.g. rawX 270 on a 1080-wide screen gives
        // 270/1080*2000-1000 = -500, which becomes 500.
        centerY *= -1;
        // Left and top are clamped first, and right and bottom are derived from them, so near an
        // edge the rectangle shrinks rather than shifts; e.g. centerX 900 and size 300 give left
        // 750 and right 1050, clamped to 1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        Log.d("zxy", "takephoto:" + left + "-" + right + "-" + top + "-" + bottom + ",x:" + x + ",y:" + y + ",centerX:" + centerX + ",centerY:" + centerY);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 将数值限制在[min, max]范围内
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }


    /***
     *  聚焦控制
     */
    private void handCameraFocus(Rect touchRect) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
        // Centers the square frame on the touch rectangle's top-left corner, then keeps it inside
        // the window horizontally and at the bottom; the top is not bounded below. E.g. left 10
        // with a 192-pixel frame gives -86, which becomes 0.
        int left = touchRect.left - mFocusWidth / 2;
        int top = touchRect.top - mFocusWidth / 2;
        // 横坐标越界处理
        if (left < 0) {
            left = 0;
        } else if ((left + mFocusWidth) > mWindowWidth) {
            left = mWindowWidth - mFocusWidth;
        }
        // 纵坐标越界处理
        if ((top + mFocusWidth) > mWindowHeight) {
            top = mWindowHeight - mFocusWidth;
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        mFocusImage.setLayoutParams(lp);
        mFocusImage.setVisibility(View.VISIBLE);
        // The animation is loaded once and reused, and mHandler hides the frame 1 s later.
        if (mFocusAnimation == null) {
            mFocusAnimation = AnimationUtils.loadAnimation(mContext, R.anim.record_focus);
        }
        mFocusImage.startAnimation(mFocusAnimation);
        mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 1000);
    }

    /**
     * 聚焦
     */
    private boolean checkCameraFocus(MotionEvent event) {
        // Builds a rectangle from the contact ellipse's major and minor axes around the
        // view-relative touch point. Only its top-left corner is used by handCameraFocus, and the
        // result is always true.
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        Rect touchRect = new Rect(
                (int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        Log.d("zxy", "takephoto:touchRect:" + touchRect.toString());
        handCameraFocus(touchRect);
        return true;
    }

    /**
     * 判断手机是否有闪光灯
     *
     * @return
     */
    private boolean isHaveLight() {
        // A flash is reported only when the system lists the flash feature and the model is not
        // the one excluded here.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !PhoneUtils.getModel().equals("MI PAD")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a retake reports isCancel the same way the cancel button does; other keys,
        // and back outside a retake, get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isReTakePhoto) {
            Intent intent = new Intent();
            intent.putExtra("isCancel", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 获得照片旋转角度
     *
     * @param rotate
     * @return
     */
    private int getRotate(int rotate) {
        // Adjusts the base angle for the hold direction; only bases 90 and 270 are handled. Back
        // gives 0/90/180/270 for left/top/right/bottom, and front gives 360/270/180/450. 360 means
        // no turn, and 450 reaches Matrix.setRotate, where it equals 90.
        if (photoDirection != -1) {
            if (rotate == 90) {
                if (photoDirection == PHOTO_LEFT) {
                    rotate -= 90;
                } else if (photoDirection == PHOTO_TOP) {

                } else if (photoDirection == PHOTO_RIGHT) {
                    rotate += 90;
                } else if (photoDirection == PHOTO_BOTTOM) {
                    rotate += 180;
                }
            } else if (rotate == 270) {
                if (photoDirection == PHOTO_LEFT) {
                    rotate += 90;
                } else if (photoDirection == PHOTO_TOP) {

                } else if (photoDirection == PHOTO_RIGHT) {
                    rotate -= 90;
                } else if (photoDirection == PHOTO_BOTTOM) {
                    rotate += 180;
                }
            }
        }
        return rotate;
    }

    /**
     * 根据方向传感器数值判断手机方向
     */
    private int getDirectionType() {
        // Roll (deviceZ) above 45 gives left and below -45 gives right; otherwise pitch (deviceY)
        // strictly between 40 and 140 gives bottom, and anything else gives top. E.g. roll -60
        // gives 90-60=30, below 45, so PHOTO_RIGHT.
        int directType = PHOTO_TOP;
        if (deviceZ > 0) {
            if (90 - deviceZ < 45) {
                directType = PHOTO_LEFT;
            } else if (deviceY > 40 && deviceY < 140) {
                directType = PHOTO_BOTTOM;
            }
        } else {
            if ((90 + deviceZ) < 45) {
                directType = PHOTO_RIGHT;
            } else if (deviceY > 40 && deviceY < 140) {
                directType = PHOTO_BOTTOM;
            }
        }
        return directType;
    }

    private void rotateAnim(View view, float fromDegrees, float toDegrees) {
        // Rotates about the view's center over 100 ms. fillAfter keeps the end angle shown,
        // because the view's own rotation property is never changed.
        Animation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        view.startAnimation(rotate);
    }
}
