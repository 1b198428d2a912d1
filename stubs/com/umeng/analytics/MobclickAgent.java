/*
 * Stand-in for Umeng analytics' MobclickAgent. The served com.umeng.umsdk:common:9.8.9 fails
 * bytecode verification under Robolectric (VerifyError in MobclickAgent) and expects a UMConfigure
 * init that the app never calls. Analytics is not rebuilt: page visits are not recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
