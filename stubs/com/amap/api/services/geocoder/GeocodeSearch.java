/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which needs AMap's servers.
 * GeocodeSearch: a reverse geocode answered from Android's Geocoder through the listener (code 0
 * with the address, or a null result when none is known; 27 when the Geocoder fails).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.GeocoderBridge;

import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        GeocoderBridge.ask(context, query.getPoint().getLatitude(), query.getPoint().getLongitude(), null, 1,
                new GeocoderBridge.Answer() {
                    @Override
                    public void onAnswer(List<Address> addresses, int code) {
                        if (listener == null) {
                            return;
                        }
                        RegeocodeResult result = null;
                        if (!addresses.isEmpty()) {
                            Address a = addresses.get(0);
                            result = new RegeocodeResult(query, new RegeocodeAddress(GeocoderBridge.line(a),
                                    GeocoderBridge.nonNull(a.getAdminArea()), GeocoderBridge.nonNull(a.getLocality()),
                                    GeocoderBridge.adCode(a)));
                        }
                        listener.onRegeocodeSearched(result, code);
                    }
                });
    }
}
