/*
 * Stand-in for Huawei HMS 2.x HuaweiPush. Nothing is sent anywhere: getToken makes a token on this
 * machine (kept in the app's preferences until deleteToken) and answers through the PendingResult.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final Api<Object> PUSH_API = new Api<>("HuaweiPush.API");

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {

        private static SharedPreferences prefs(HuaweiApiClient client) {
            return client.getContext().getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE);
        }

        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            String token = prefs(client).getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs(client).edit().putString("token", token).apply();
            }
            return new PendingResult<>(new TokenResult(token));
        }

        public void deleteToken(HuaweiApiClient client, String token) {
            if (token.equals(prefs(client).getString("token", null))) {
                prefs(client).edit().remove("token").apply();
            }
        }
    }
}
