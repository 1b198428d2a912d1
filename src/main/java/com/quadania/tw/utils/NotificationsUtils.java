/*
 * Checks whether the app's notifications are enabled and, if they are not, shows a dialog that can
 * open the app's system settings page.
 */
package com.quadania.tw.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限: 关闭时提示去设置中打开
 */
public class NotificationsUtils {

    public static void showNotificationDialog(final Context context) {
        // Nothing is shown while notifications are enabled, so calling this repeatedly is
        // harmless.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("通知已关闭, 将收不到新消息提醒, 是否去设置中打开?")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI selects this app's details screen. A device without
                        // that screen throws ActivityNotFoundException, which is caught and
                        // logged.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
