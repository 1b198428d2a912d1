/*
 * Read-only helpers for app facts. Version code and meta-data come from PackageManager, the
 * current process name from ActivityManager, and a system property is read by reflection. Failures
 * end in defaults such as 0, an empty string, null or false instead of exceptions.
 */
package com.quadania.tw.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 应用信息: 版本、包名、进程名、manifest 的 meta-data
 */
public class AppUtils {

    /** 版本更新接口的系统标识 **/
    private static final String APP_SYSTEM_ID = "android";

    /** 渠道名所在的 meta-data **/
    private static final String META_PRODUCT_FLAVOR = "PRODUCT_FLAVOR";

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code is 0 when the package cannot be found.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 读取 application 的 meta-data, 没有时为空串
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            // GET_META_DATA is needed, otherwise metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string values into text, e.g. an integer 3 becomes "3".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 渠道名(manifest 的 PRODUCT_FLAVOR)
     */
    public static String getProductFlavorName(Context context) {
        return getMetaDataString(context, META_PRODUCT_FLAVOR);
    }

    /**
     * The context is unused; the method always returns the constant.
     */
    public static String getAppSystemID(Context context) {
        return APP_SYSTEM_ID;
    }

    /**
     * 当前进程名, 找不到时为 null
     */
    public static String getCurProcessName(Context context) {
        // The process is matched by pid. The result is null when the process list is missing or
        // nothing matches.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * 是否华为 EMUI 系统(系统属性 ro.build.version.emui 有值)
     */
    public static boolean isEmuiSystem() {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection. Its
            // get(key, default) returns the empty default when the property is unset, and any
            // reflection failure gives false.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.build.version.emui", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
