/*
 * Reads device identifiers and builds dial and mail intents. Each identifier getter swallows
 * exceptions, including a missing permission, and maps null to "", so callers never see null from
 * them. getDeviceId chains IMEI, ANDROID_ID and a generated value stored through SharedHelper.
 * toCall and toMail share start for launching.
 */
package com.quadania.tw.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadania.tw.helper.SharedHelper;

import java.util.UUID;

/**
 * 设备信息与拨号、发邮件; 没有权限或读不到时为空串
 */
public class PhoneUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Without the phone-state permission this throws SecurityException, which is caught
            // below.
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            if (number == null) {
                return "";
            }
            // Only the "+86" prefix is stripped: "+86" followed by 11 digits returns just the 11
            // digits, and other country codes are kept.
            return number.startsWith("+86") ? number.substring(3) : number;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备标识: IMEI, 读不到时用 ANDROID_ID, 再读不到用本机生成并保存的标识
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // ANDROID_ID is tried only when the IMEI is empty.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = SharedHelper.getDeviceId(context);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without hyphens is 32 hex characters. Saving it makes later calls
                // return the same value instead of generating a new one.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedHelper.setDeviceId(context, id);
            }
        }
        return id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 网络类型(请求参数 network_type) **/
    public static String getNetInfo(Context context) {
        // Returns the same labels as NetworkUtils.getNetTypeDetail: "WIFI", "2G", "3G", "4G", or
        // "" when offline.
        return NetworkUtils.getNetTypeDetail(context);
    }

    public static void toCall(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call. A missing
        // "tel:" scheme is added.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(phone.startsWith("tel:") ? phone : "tel:" + phone)));
    }

    public static void toMail(Context context, String mail) {
        // A missing "mailto:" scheme is added, so a bare address opens a mail composer addressed
        // to it.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(mail.startsWith("mailto:") ? mail : "mailto:" + mail)));
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context, such as the application, start the activity. On a
        // device with no handler, the failure is only logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
