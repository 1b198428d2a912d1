/*
 * Turns orientation-sensor readings into a rotation of a map marker. The constructor looks the
 * sensor up once. Register and unregister attach this object to the sensor manager, and
 * setCurrentMarker picks the marker that onSensorChanged rotates. Each reading is offset by the
 * display rotation and folded into -180..180 degrees. It is applied only when at least 100 ms have
 * passed and the heading has moved by 3 degrees or more since the last applied value.
 */
package com.quadania.tw.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器: 让定位标记随手机朝向旋转
 */
public class SensorEventHelper implements SensorEventListener {

    /** 两次转动的最小间隔(毫秒)与最小角度 **/
    private static final long TIME_SENSOR = 100;
    private static final float MIN_ANGLE = 3f;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private long lastTime = 0;
    private float mAngle;
    private Marker mMarker;

    @SuppressWarnings("deprecation")
    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Stays null when the manager is missing or the device has no orientation sensor, and then
        // both listener methods do nothing.
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastTime only advances when a rotation is applied, so the 100 ms window counts from the
        // last marker update, not from the last event.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        float x = event.values[0] + screenRotation();
        // Java's % keeps the sign of the dividend, giving a value in (-360, 360), and the fold
        // below brings it to -180..180. For example, 300 becomes -60, and 350 with a 90 display
        // rotation becomes 440 % 360 = 80.
        x %= 360.0f;
        if (x > 180.0f) {
            x -= 360.0f;
        } else if (x < -180.0f) {
            x += 360.0f;
        }
        // A NaN heading fails this comparison, so it falls through and is then stored as 0.
        if (Math.abs(mAngle - x) < MIN_ANGLE) {
            return;
        }
        mAngle = Float.isNaN(x) ? 0 : x;
        if (mMarker != null) {
            // A heading of -60 gives a marker angle of 360 - (-60) = 420.
            mMarker.setRotateAngle(360 - mAngle);
        }
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** 屏幕旋转的角度 **/
    private int screenRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
