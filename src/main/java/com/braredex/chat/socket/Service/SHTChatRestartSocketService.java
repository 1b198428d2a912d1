/*
 * Keep-alive service: each start registers a receiver for the ACTION_USER_PRESENT broadcast and,
 * on its first start only, asks SHTChatSocketService to connect with the saved user info when the
 * network is up and that info is valid. It returns START_STICKY and starts itself again from
 * onDestroy, so both system kills and teardown bring it back.
 */
package com.braredex.chat.socket.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Broadcast.RestartBroadcast;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;

/**
 * 用于保活sdk链接服务
 */
public class SHTChatRestartSocketService extends Service {

    private static final String TAG = "SHTChatRestartSocketService";
    public static final String EXTAR_NOLOGIN = "nologin";
    private Handler handler;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        BnLog.d(TAG, "onStartCommand!!");
        // onStart is called by hand because overriding onStartCommand bypasses the Service default
        // that would call it.
        onStart(intent, startId);
        boolean isStratService = true ;
        if(intent != null ){
            int type = intent.getIntExtra("Type",-1);
            // Type 1 marks a start that must not trigger a reconnect; a null intent, as on a
            // sticky restart, still triggers one.
            if(type == 1 ){
                isStratService = false;
            }
        }
        initHandler(isStratService);
        return Service.START_STICKY;
    }

    private void initHandler(boolean isStartService) {
        // handler doubles as a first-run flag: only the first start of this service instance can
        // reach startService.
        if (handler == null) {
            handler = new Handler();
            if (isStartService) {
                startService();
            }

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        BnLog.d(TAG, "onStart!!");
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // The largest priority the filter accepts.
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        RestartBroadcast searchReceiver = new RestartBroadcast();
        registerReceiver(searchReceiver, localIntentFilter);
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {

        BnLog.d(TAG, "onDestroy!!");
        Intent localIntent = new Intent();
        localIntent.setClass(this, SHTChatRestartSocketService.class);
        startService(localIntent);
    }

    public void startService() {
        if (CommonHelpUtil.isNetworkConnect(this)) {
            BaseInfo info = SharePrefrenceUtil.getBaseInfo(this);
            // Nothing is sent when offline or when the stored user info is invalid; only a null
            // info is logged.
            if (info != null) {
                UserInfo temp = (UserInfo) info;
                if (temp.isValid()) {
                    BnLog.d(TAG, "复活SDKService!!");
                    BnLog.i("SHTChatSocket", "复活Serivce发起连接");
                    sendCommand2Service(1, info);
                }
            } else {
                BnLog.d(TAG, "info 为空 无法复活SDK");
            }
        }

    }

    private void sendCommand2Service(int type, BaseInfo info) {
        Intent intent = new Intent(this, SHTChatSocketService.class);
        intent.putExtra("Type", type);
        intent.putExtra("msg", info);
        startService(intent);
    }
}
