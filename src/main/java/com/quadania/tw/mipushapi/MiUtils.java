/*
 * Static helpers that set or unset a user id as this device's push alias through MiPushClient,
 * with null as the third argument.
 */
package com.quadania.tw.mipushapi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiUtils {
    public static void setAlias(Context context, String uid) {
        MiPushClient.setAlias(context, uid, null);
    }

    public static void removeAlias(Context context, String uid) {
        MiPushClient.unsetAlias(context, uid, null);
    }
}
