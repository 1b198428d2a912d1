/*
 * Keeps the client id that the push SDK reports in a static field, readable through getClientId.
 * It is null until the first callback and is replaced on each later one.
 */
package com.quadania.tw.mipushapi.getuipushapi;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.quadania.tw.utils.LogUtils;

/**
 * 接收个推 SDK 的结果: 注册成功后的 clientId
 */
public class GeTuiIntentService extends GTIntentService {

    private static String sClientId;

    public static String getClientId() {
        return sClientId;
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        sClientId = clientId;
        LogUtils.i("GETUI_PUSH", "getui clientId:" + clientId);
    }
}
