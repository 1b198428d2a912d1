/*
 * Decides whether the app is in front by comparing a package name with the package of the top
 * activity in the most recent running task.
 */
package com.quadania.tw.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 前后台判断
 */
public class ActivityUtils {

    private static ComponentName topActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns only the most recent one.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            // A missing service or empty task list gives null. isTopPackage treats that as not on
            // top, so the app then counts as in the background.
            return null;
        }
        return tasks.get(0).topActivity;
    }

    /** 应用是否退到了后台(最上层任务不是本应用) **/
    public static boolean isApplicationBroughtToBackground(Context context) {
        return !isTopPackage(context, context.getPackageName());
    }

    /** 最上层的任务是否属于该包 **/
    public static boolean isTopPackage(Context context, String packageName) {
        ComponentName top = topActivity(context);
        return top != null && top.getPackageName().equals(packageName);
    }
}
