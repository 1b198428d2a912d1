/*
 * Handles intents sent by the push receiver, each carrying a type code and a JSON message string.
 * onStartCommand dispatches on the type. An arrived message updates the launcher badge with the
 * message's badge count. A clicked message brings the app to the front unless it is already on top
 * and clears notifications, while a pass-through message is accepted without any action. onBind
 * returns null, so the service is only started.
 */
package com.quadania.tw.mipushapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.model.MiMessageModel;
import com.quadania.tw.utils.ActivityUtils;
import com.quadania.tw.utils.AppShortCutUtil;
import com.quadania.tw.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MIReceiverService extends Service {
    public MIReceiverService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // A missing type defaults to -1, which falls to the default branch and is ignored.
            int type = intent.getIntExtra(MiConstant.TYPE, -1);
            String message = intent.getStringExtra(MiConstant.MESSAGE);

            switch (type) {
                case MiConstant.RECEIVER_PASSTHROUGHMESSAGE:
                    doPassThroughMessage(message);
                    break;
                case MiConstant.RECEIVER_MESSAGECLICKED:
                    doMessageClicked(message);
                    break;
                case MiConstant.RECEIVER_MESSAGEARRIVED:
                    doMessageArrived(message);
                    break;
                default:
                    break;
            }
        }

        // Returns the platform's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void doPassThroughMessage(String message) {

    }

    private void doMessageArrived(String message) {
        MiMessageModel model = getMiMessageModel(message);
        if (model != null) {
            AppShortCutUtil.addNumShortCutNoXiaomi(this, true, model.getMessageNum() + "", false);
        }
    }

    private void doMessageClicked(String message) {
        MiMessageModel model = getMiMessageModel(message);
        if (model != null) {
            LogUtils.d(model.toString());
        }
        // Launches the app only when its package is not already the top one, then clears
        // notifications either way.
        if (!ActivityUtils.isTopPackage(this, getPackageName())) {
            startAPP(getPackageName());
        }
        NotificationHelper.clear(this);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //根据包名启动app
    private void startAPP(String appPackageName) {
        // Any failure in looking up or starting the launch intent is caught and shown as a toast.
        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(appPackageName);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "没有安装", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns null for an empty or null string and for JSON lacking cvalue, badge or ctype or
     * holding an unusable value for them. Example: {"cvalue":"7","badge":3,"ctype":1} gives id 7,
     * count 3, type 1.
     */
    private MiMessageModel getMiMessageModel(String message) {
        MiMessageModel model = null;
        if (TextUtils.isEmpty(message)) {
            return model;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);

            model = new MiMessageModel();
            model.setId(jsonObject.getString("cvalue"));
            model.setMessageNum(jsonObject.getInt("badge"));
            model.setMessageType(jsonObject.getInt("ctype"));
        } catch (JSONException e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

}
