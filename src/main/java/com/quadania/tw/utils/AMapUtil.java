/*
 * Helpers around the AMap SDK. They convert points between its search and 2D map types and format
 * times. They also build a static map image URL using the key from the manifest. Finally, they
 * show a dialog that sends the user to this app's system settings when location permission is
 * missing.
 */
package com.quadania.tw.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 高德地图相关工具
 */
public class AMapUtil {

    /** 静态地图服务地址 **/
    private static final String STATIC_MAP_URL = "https://restapi.amap.com/v3/staticmap";
    /** manifest 中高德 key 的 meta-data **/
    private static final String META_AMAP_KEY = "com.amap.api.v2.apikey";

    public static LatLng convertToLatLng(LatLonPoint point) {
        // Copies latitude and longitude from the search point type into the 2D map type.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static String convertToTime(long time) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, and formats in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 静态地图图片地址: x 为纬度, y 为经度, 中心点带标记
     */
    public static String getStaticMapUrl(double x, double y, int width, int height, int zoom) {
        // Longitude comes first: x = 39.9 and y = 116.4 give location 116.4,39.9, which is used
        // for both the centre and the marker.
        String location = y + "," + x;
        // Size is written as width*height, e.g. 400*300. The key part is an empty string when the
        // meta-data is missing.
        return STATIC_MAP_URL + "?location=" + location + "&zoom=" + zoom + "&size=" + width + "*" + height
                + "&markers=mid,,A:" + location + "&key="
                + AppUtils.getMetaDataString(com.quadania.tw.MyApplication.getAppInstance(), META_AMAP_KEY);
    }

    /**
     * 定位权限未开启的提示框(已显示), 确定时打开应用设置
     */
    public static Dialog showLocationPermission(final Context context) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("定位失败, 请在设置中允许本应用使用定位权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        try {
                            // The exception is caught so that a device without this settings
                            // screen only logs the failure.
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // The dialog is already shown on return, so callers only keep or dismiss it.
        dialog.show();
        return dialog;
    }
}
