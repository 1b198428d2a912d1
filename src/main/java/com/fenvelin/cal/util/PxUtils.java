/*
 * Reads the screen size in pixels for a given Context. getScreenMetrics reads fresh values from
 * the resources' display metrics on each call. getDeviceWidth and getDeviceHeight query the
 * default display once and cache the result in public static fields, where 0 means not yet read.
 */
package com.fenvelin.cal.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PxUtils {

    public static int mDeviceWidth;
    public static int mDeviceHeight;

    static {
        mDeviceWidth = 0;
        mDeviceHeight = 0;
    }

    public static Point getScreenMetrics(Context context){
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        int w_screen =dm.widthPixels;
        int h_screen =dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    /**
     * 获取屏幕高宽比
     */
    public static float getScreenRate(Point p){
        float H = p.y;
        float W = p.x;
        // Float division gives height over width, so 1080 by 1920 gives about 1.78, and a zero
        // width yields Infinity or NaN instead of throwing.
        return H/W;
    }

    /**
     * 获取设备宽度
     */
    public static int getDeviceWidth(Context context) {
        // Because 0 marks the empty cache, a later rotation does not change the returned width
        // unless mDeviceWidth is reset to 0.
        if (mDeviceWidth == 0) {
            WindowManager wm = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            mDeviceWidth = wm.getDefaultDisplay().getWidth();
        }
        return mDeviceWidth;
    }

    /**
     * 获取设备高度
     */
    public static int getDeviceHeight(Context context) {
        if (mDeviceHeight == 0) {
            WindowManager wm = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            mDeviceHeight = wm.getDefaultDisplay().getHeight();
        }
        return mDeviceHeight;
    }
}
