/*
 * Stand-in for Umeng U-Share 6.x UMShareAPI. The ShareAction stand-in reports its result when it
 * hands the share over, so no share waits for an activity result.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
