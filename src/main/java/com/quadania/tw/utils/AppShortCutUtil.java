/*
 * Sends the launcher badge broadcast with a count, this package and its launcher activity class.
 * It skips one manufacturer unless the call forces sending.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * 桌面图标未读角标(小米以外的桌面: 通用的 BADGE_COUNT_UPDATE 广播)
 */
public class AppShortCutUtil {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * @param isShowNum 是否显示数字
     * @param num       未读数, 非数字或小于 1 时清除角标
     * @param isMust    为 true 时小米手机也发送
     */
    public static void addNumShortCutNoXiaomi(Context context, boolean isShowNum, String num, boolean isMust) {
        // The manufacturer match ignores case.
        if (!isMust && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        int count = 0;
        try {
            // Spaces are trimmed, so " 7 " gives 7. Empty or non-numeric text gives 0.
            count = TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        // When numbers are not shown, any positive count becomes 1, e.g. "12" sends 1, so a badge
        // still appears.
        if (!isShowNum && count > 0) {
            count = 1;
        }
        Intent intent = new Intent(ACTION_BADGE);
        // A negative parsed count is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass(context));
        context.sendBroadcast(intent);
    }

    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is empty when the package has no launch intent or the intent has no
        // component.
        return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
    }
}
