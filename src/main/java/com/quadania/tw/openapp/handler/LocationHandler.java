/*
 * Answers a page's location request with a single high-accuracy fix that includes an address. Each
 * request destroys any client kept from an earlier request, builds a new one-shot client on the
 * application context and starts it; the listener then answers once, with latitude, longitude and
 * address through callbackWithParams on success, or through callbackError when the fix is missing
 * or carries a nonzero error code.
 */
package com.quadania.tw.openapp.handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import java.util.HashMap;

/**
 * Locates once and answers the page with latitude, longitude and address; a failed fix answers
 * with the error reply.
 */
public class LocationHandler extends BaseHandler {
    private AMapLocationClient locationClient;

    public LocationHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        if (locationClient != null) {
            // Only one client is kept in the field; a new request tears the previous one down
            // before replacing it.
            locationClient.onDestroy();
        }
        // The application context is used so the client does not hold on to the fragment's
        // activity.
        locationClient = new AMapLocationClient(fragment.getActivity().getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // Stopped on the first callback whatever its outcome, so each request yields one
                // answer.
                locationClient.stopLocation();
                // An AMap error code of 0 means the fix succeeded; a null result or any other code
                // goes to the error reply.
                if (loc != null && loc.getErrorCode() == 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("latitude", loc.getLatitude());
                    map.put("longitude", loc.getLongitude());
                    map.put("address", loc.getAddress());
                    callbackWithParams(map);
                } else {
                    callbackError();
                }
            }
        });
        locationClient.startLocation();
    }
}
