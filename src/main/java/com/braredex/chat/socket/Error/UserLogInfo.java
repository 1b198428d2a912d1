/*
 * Holds one client error-log record as public string fields and turns it into JSON text.
 * getUserLogInfoString first checks that the four required fields are non-empty, then writes all
 * ten fields under keys matching the field names. A missing required field yields an empty string
 * instead of partial JSON. Fields start as empty strings, so unset optional fields appear as empty
 * values.
 */
package com.braredex.chat.socket.Error;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 时间戳
    public String timeStamp = "";
    // SDK版本号
    public String sdkVersion = "";
    // 设备型号
    public String phoneModel = "";
    // 用户名
    public String userName = "";
    // 用户TOKEN
    public String userToken = "";
    // 具体错误内容
    public String content = "";
    // APP标志
    public String appId = "";
    // 消息类型
    public String msgType = "";
    // 网络类型
    public String netType = "";
    // 操作系统
    public String OS = "";

    private boolean isTimeStamp() {
        return !TextUtils.isEmpty(timeStamp);
    }

    private boolean isSdkVersion() {
        return !TextUtils.isEmpty(sdkVersion);
    }

    private boolean isPhoneModel() {
        return !TextUtils.isEmpty(phoneModel);
    }

    private boolean isUserName() {
        return !TextUtils.isEmpty(userName);
    }

    private boolean isUserToken() {
        return !TextUtils.isEmpty(userToken);
    }

    private boolean isContent() {
        return !TextUtils.isEmpty(content);
    }

    private boolean isAppId() {
        return !TextUtils.isEmpty(appId);
    }

    private boolean isMsgType() {
        return !TextUtils.isEmpty(msgType);
    }

    private boolean isNetType() {
        return !TextUtils.isEmpty(netType);
    }

    private boolean isOS() {
        return !TextUtils.isEmpty(OS);
    }

    /**
     * Only timeStamp, sdkVersion, phoneModel and msgType are required; userName, userToken,
     * content, appId, netType and OS may be empty or null and still pass, since TextUtils.isEmpty
     * treats both as empty.
     */
    private boolean isValid() {
        return this.isTimeStamp() && this.isSdkVersion()
                && this.isPhoneModel() && this.isMsgType();
    }

    public String getUserLogInfoString() {
        JSONObject obj = new JSONObject();
        // flag turns true only after all ten puts succeed, so a JSONException midway returns an
        // empty string rather than a half-filled object.
        boolean flag = false;
        if (isValid()) {
            try {
                obj.put("timeStamp", timeStamp);
                obj.put("sdkVersion", sdkVersion);
                obj.put("phoneModel", phoneModel);
                obj.put("userName", userName);
                obj.put("userToken", userToken);
                obj.put("content", content);
                obj.put("appId", appId);
                obj.put("msgType", msgType);
                obj.put("netType", netType);
                obj.put("OS", OS);
                flag = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag ? obj.toString() : "";
    }
}
