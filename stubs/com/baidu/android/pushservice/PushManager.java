/*
 * Stand-in for the Baidu push SDK's PushManager. Baidu answers startWork through a receiver the
 * app does not have, and nothing is sent anywhere, so starting work only records that it started.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        context.getSharedPreferences("baidupush_standin", Context.MODE_PRIVATE).edit()
                .putInt("loginType", loginType).putBoolean("started", true).apply();
    }
}
