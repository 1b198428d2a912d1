/*
 * Asks the server whether a newer build exists and, when it does, opens UpdateMustActivity with
 * the server's forced-update flag. getHttpVersion sends the device ID, system ID and current
 * version code as parameters, parses the JSON reply into a VersionModel with Gson, and reports the
 * result to an optional listener. checkUpdate is the same call with no listener. The listener
 * hears nothing when there is no network or when checkError rejects the reply.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.UpdateMustActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.VersionModel;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.PhoneUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppUpdateHelper {
    private static boolean isUpdating = false;
    private static boolean isFromMain = false;

    public static void checkUpdate(final Context context) {
        getHttpVersion(context, null);
    }

    /**
     * The listener, if any, hears whether a newer version is available; checkUpdate passes null.
     */
    public static void getHttpVersion(final Context context, final OnVersionCheckListener listener) {
        // Without a network connection no request is made and the listener is not called.
        if (!XHttpHelper.checkHttp(context)) {
            return;
        }

        String str = URLList.getFullUrl("/app/update-check.json");
        XHttpParams params = new XHttpParams(context);
        params.put("deviceId", PhoneUtils.getImei(context));
        params.put("system", AppUtils.getAppSystemID(context));
        params.put("code", AppUtils.getVersionCode(context));

        XHttpClient.get(str, params, new XHttpHandler(context, false, null, true, false) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject jsonObject = XHttpHelper.checkError(context, responseBody, false);
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    VersionModel versionModel = gson.fromJson(jsonObject.toString(), VersionModel.class);
                    // Any non-zero update value counts as a newer version. The listener below gets
                    // the same test, so it hears true exactly when the update screen was launched.
                    if (versionModel != null && versionModel.getUpdate() != 0) {
                        Intent intent = new Intent(context, UpdateMustActivity.class);
                        intent.putExtra("forceUpdate", versionModel.getForcedUpdate());
                        context.startActivity(intent);
                    }
                    if (listener != null) {
                        listener.onChecked(versionModel != null && versionModel.getUpdate() != 0);
                    }
                }

            }


        });
    }

    /**
     * Callback for getHttpVersion, run from the request's success handler with the result of the
     * update test.
     */
    public interface OnVersionCheckListener {
        void onChecked(boolean newVersionIsAvailable);
    }

}
