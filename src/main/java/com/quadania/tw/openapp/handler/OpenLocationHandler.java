/*
 * Shows a location on the map screen. The JSON payload gives latitude, longitude, an optional name
 * and an optional zoom scale, which go into a CardLocation and Intent extras for
 * MapLocationShowActivity. A payload that is not JSON or lacks usable coordinates gets the error
 * object; otherwise the reply is a null result after the activity is started.
 */
package com.quadania.tw.openapp.handler;

import android.content.Intent;

import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;
import com.quadania.tw.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLocationHandler extends BaseHandler {
    public OpenLocationHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            callbackError();
        } else {
//            latitude	是	纬度，浮点数，范围为90 ~ -90
//            longitude	是	经度，浮点数，范围为180 ~ -180。
//            name	否	位置名
//            scale	否	地图缩放级别,整形值,默认为18

            double latitude = jsonObject.optDouble("latitude");
            double longitude = jsonObject.optDouble("longitude");
            // The default zoom of 18 applies only when scale is absent; a non-numeric scale gives
            // 0.
            int scale = 18;
            if (jsonObject.has("scale")) {
                scale = jsonObject.optInt("scale");
            }
            String name = jsonObject.optString("name");
            // optDouble yields NaN for a missing or non-numeric value, and an exact 0 also counts
            // as unusable, e.g. latitude 0 with longitude 120.5 gets the error object.
            if (Double.isNaN(latitude) || Double.isNaN(longitude) || latitude == 0 || longitude == 0) {
                callbackError();
            } else {
                LogUtils.e(latitude + "," + longitude + "," + name + "," + scale);
                CardLocation location = new CardLocation();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setLocationName(name);
                Intent it = new Intent(fragment.getActivity(), MapLocationShowActivity.class);
                it.putExtra("location", location);
                it.putExtra("scale", scale);
                it.putExtra("self_location", false);
                fragment.getActivity().startActivity(it);
                // Sent once startActivity returns, not when the map screen closes.
                callback(null);
            }
        }
    }
}
