/*
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory. Nothing is sent anywhere: register
 * makes a device id on this machine (kept in the app's preferences) and answers onSuccess with it.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static CloudPushService service;

    public static void init(Context context) {
        if (service == null) {
            service = new CloudPushService() {
                @Override
                public void register(Context ctx, CommonCallback callback) {
                    SharedPreferences prefs = ctx.getSharedPreferences("alipush_standin", Context.MODE_PRIVATE);
                    String deviceId = prefs.getString("deviceId", null);
                    if (deviceId == null) {
                        deviceId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString("deviceId", deviceId).apply();
                    }
                    callback.onSuccess(deviceId);
                }
            };
        }
    }

    /** Null before init, as with the real SDK. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
