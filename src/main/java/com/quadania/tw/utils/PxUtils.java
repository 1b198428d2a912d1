/*
 * Converts between dp and px and reports screen size, passing most of the work to the two library
 * PxUtils classes. The overloads without a Context use the application instance from
 * MyApplication, so they can be called where no Context is at hand.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.graphics.Point;

import com.quadania.tw.MyApplication;

/**
 * 尺寸换算与屏幕尺寸: dp 转 px 交给控件库的 com.quadania.component.utils.PxUtils, 屏幕尺寸交给日历控件的
 * com.fenvelin.cal.util.PxUtils; 无 Context 的重载用应用实例。
 */
public class PxUtils {

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        return com.quadania.component.utils.PxUtils.dip2px(context, dpValue);
    }

    public static int dip2px(float dpValue) {
        return dip2px(MyApplication.getAppInstance(), dpValue);
    }

    /**
     * px 转 dp, 四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        // Dividing by density and adding 0.5 before truncating rounds to the nearest dp: 301 px at
        // density 2 gives 150.5 + 0.5, truncated to 151.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static Point getScreenMetrics(Context context) {
        return com.fenvelin.cal.util.PxUtils.getScreenMetrics(context);
    }

    /**
     * 获取屏幕高宽比
     */
    public static float getScreenRate(Point p) {
        return com.fenvelin.cal.util.PxUtils.getScreenRate(p);
    }

    public static int getDeviceWidth(Context context) {
        return com.fenvelin.cal.util.PxUtils.getDeviceWidth(context);
    }

    public static int getDeviceWidth() {
        return getDeviceWidth(MyApplication.getAppInstance());
    }

    public static int getDeviceHeight(Context context) {
        return com.fenvelin.cal.util.PxUtils.getDeviceHeight(context);
    }

    public static int getDeviceHeight() {
        return getDeviceHeight(MyApplication.getAppInstance());
    }

    /**
     * 聊天图片缩略图的最大边长: 屏幕宽度的三分之一
     */
    public static int getMessageImageMaxLength() {
        // Integer division, so a device 1080 px wide gives 360 px.
        return getDeviceWidth() / 3;
    }
}
