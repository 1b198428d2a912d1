/*
 * Adds session fields to the base parameter set. After the base constructor seeds the device and
 * network fields, each constructor puts the stored app token, a device id and a user id into both
 * stores; the second constructor also adds sourceOfBehavior. The device and user ids are cached in
 * static fields shared by all instances. They are read from SharedHelper once and reused until
 * clear() resets them.
 */
package com.quadania.tw.http;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.StringUtils;

/**
 * 用于封装http参数，所有的请求添加token
 */
public class XHttpParamsWithToken extends XHttpParams {

    private static final String TOKEN_KEY = "__token";
    private static final String SOURCE_OF_BEHAVIOR = "sourceOfBehavior";
    private static final String DEVICE_ID = "deviceId";
    private static final String USER_ID = "userId";

    /**
     * Process-wide caches, filled lazily by the getters below.
     */
    private static String deviceId;
    private static String  userId;

    private static String getDeviceId(Context context) {
        // The value is read again whenever the cache is null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SharedHelper.getDeviceId(context);
        }
        return deviceId;
    }

    public static  String getUserId(Context context) {
        // Only null triggers a reload, so a cached empty id is kept. When no login model is
        // stored, the method returns null and tries again on the next call.
        if (userId == null) {
            LoginModel model = SharedHelper.getLoginInfoModel(context);
            if (model != null) {
                userId = model.getId();
            }
        }
        return userId;
    }

    public XHttpParamsWithToken(Context context) {
        super(context);
        requestParams.put(TOKEN_KEY, SharedHelper.getAppToekn(context));
        requestParams.put(DEVICE_ID, StringUtils.checkNull(getDeviceId(context)));
        requestParams.put(USER_ID,getUserId(context));

        requestMap.put(TOKEN_KEY,SharedHelper.getAppToekn(context));
        requestMap.put(DEVICE_ID,StringUtils.checkNull(getDeviceId(context)));
        requestMap.put(USER_ID,getUserId(context));
    }

    public XHttpParamsWithToken(Context context, String sourceOfBehavior) {
        super(context);
        requestParams.put(TOKEN_KEY, SharedHelper.getAppToekn(context));
        requestParams.put(DEVICE_ID, StringUtils.checkNull(getDeviceId(context)));
        requestParams.put(USER_ID, getUserId(context));
        requestParams.put(SOURCE_OF_BEHAVIOR, sourceOfBehavior);

        requestMap.put(TOKEN_KEY,SharedHelper.getAppToekn(context));
        requestMap.put(DEVICE_ID,StringUtils.checkNull(getDeviceId(context)));
        requestMap.put(USER_ID,getUserId(context));
        requestMap.put(SOURCE_OF_BEHAVIOR, sourceOfBehavior);
    }

    /**
     * Resets both caches, so the next constructor or getUserId call reads the ids from
     * SharedHelper again.
     */
    public static void clear() {
        deviceId = null;
        userId = null;
    }
}
