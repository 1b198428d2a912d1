/*
 * Connects the Huawei push client on EMUI devices, asks for a push token once connected, and
 * removes the stored token at logout, plus a helper that sets the launcher badge count. One shared
 * instance holds the single HuaweiApiClient field. That field stays null until initHuaweiPush runs
 * on an EMUI system, and doResult and delToken do nothing while it is null. The connection flow is
 * callback-driven: connect, then onConnected requests the token. On a resolvable failure,
 * resolveError is shown, and after the resolution succeeds, doResult reconnects.
 */
package com.quadania.tw.mipushapi.huaweipushapi;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.LogUtils;

public class HuaweiPushHelp {
    /**
     * Request code handed to resolveError when the user is asked to fix a connection error.
     */
    public final static int REQUEST_RESOLVE_ERROR = 1001;
    //单例实例
    private volatile static HuaweiPushHelp instance = null;
    //连接华为实例
    private HuaweiApiClient huaweiApiClient;

    /**
     * Lazy singleton with double-checked locking, which is correct here only because instance is
     * volatile.
     */
    public static HuaweiPushHelp getInstance() {
        // 单例模式==double check
        if (instance == null) {
            synchronized (HuaweiPushHelp.class) {
                if (instance == null) {
                    instance = new HuaweiPushHelp();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化华为推送的 api
     * @param context
     */
    public void initHuaweiPush(final Context context){

        // On non-EMUI systems nothing is built, so huaweiApiClient stays null and every later
        // client call is skipped.
        if (AppUtils.isEmuiSystem()){
            LogUtils.i("HUA_WEI_PUSH","huawei init");
            //初始化华为推送的 api
            huaweiApiClient = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            LogUtils.i("HUA_WEI_PUSH","huawei push connected");
                            // The token is requested only from here, after the connection is
                            // established; getHuaweiToken itself returns early when not connected.
                            getHuaweiToken();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            LogUtils.i("HUA_WEI_PUSH","huawei push connected " + i);
                        }
                    }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            int  errorCode = connectionResult.getErrorCode();
                            LogUtils.i("HUA_WEI_PUSH","onConnectionFiled errorCode:"+ errorCode);
                            // Only errors the user can fix lead to a resolution screen; other
                            // error codes are just logged.
                            if (HuaweiApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                                // api不可用可以调用resolveError解决
                                HuaweiApiAvailability.getInstance().resolveError((Activity)context, errorCode, REQUEST_RESOLVE_ERROR,
                                        new HuaweiApiAvailability.OnUpdateListener() {
                                            @Override
                                            public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
                                            }
                                        });
                            }

                        }
                    })
                    .build();
            //连接华为推送服务
            huaweiApiClient.connect();
        }


    }

    private void getHuaweiToken(){
        // Guards against being called before init or after the connection has dropped.
        if (huaweiApiClient!=null&&huaweiApiClient.isConnected()){
            PendingResult<TokenResult> tokenResult =  HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
            if (tokenResult!=null){
                tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                    @Override
                    public void onResult(TokenResult tokenResult) {
                    }
                });
            }
        }
    }

    public void doResult(int resultCode){

        // Reconnects only when the resolution reports SUCCESS. The isConnecting and isConnected
        // checks keep a second connect from starting on a client that is already connecting or
        // connected.
        if (resultCode==ConnectionResult.SUCCESS){
            if(huaweiApiClient!=null&&!huaweiApiClient.isConnecting()&&!huaweiApiClient.isConnected()){
                huaweiApiClient.connect();
            }

        }

    }

    /**
     * 删除华为token
     */
    private void delToken(final String delToken) {
        // deleteToken runs on a new thread rather than the caller's. Any exception it throws is
        // logged and not rethrown.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(delToken) && huaweiApiClient != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(huaweiApiClient, delToken);
                    } else {
                        com.quadania.tw.utils.LogUtils.d("delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    com.quadania.tw.utils.LogUtils.e("PushLog", "delete token exception, " + e.toString());

                }
            }
        }.start();
    }
    /**
     * 退出账号时清除token
     */
    public void clear(Context context) {
        // Nothing happens when no token is stored, so calling clear twice deletes and reports only
        // once.
        String delToken =  SharedHelper.getHuaweiPushToken(context);
        if (!TextUtils.isEmpty(delToken)){
            delToken(delToken);
            // The local token is blanked after the delete thread is started, and before the socket
            // layer is told to send the device token.
            SharedHelper.setHuaweiPushToken(context,"");
            SocketHelper.sendAndroidPushDeviceToken();
        }
    }

    /**
     * 华为角标通知

     */

    public void setReadNum(Context context, String num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", AppUtils.getPackageName(context)); // 包名

            bunlde.putString("class", "com.quadania.tw.activity.LoadingActivity"); // 展示消息或者入口Activity的类名（需要全路径）
            // num must parse as an int. For null or "abc", parseInt throws, the catch below
            // swallows it, and the badge is left unchanged.
            bunlde.putInt("badgenumber", Integer.parseInt(num)); // 数字，显示的消息数

            // Asks the launcher's badge content provider to run its change_badge method with the
            // package, entry class and count bundle.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {

        }

    }
}
