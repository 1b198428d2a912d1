/*
 * A service that cannot be bound and, by returning START_STICKY, asks the system to restart it
 * after it is killed.
 */
package com.quadania.tw.mipushapi.getuipushapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务: 由个推 SDK 初始化时启动, 推送连接在 SDK 中, 这里只保持服务运行
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
