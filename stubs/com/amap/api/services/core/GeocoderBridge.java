/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which needs AMap's servers.
 * GeocoderBridge (the stand-in's own class): asks Android's Geocoder off the main thread and
 * answers on it, with result code 0 on success and 27 (AMap's network error) when the Geocoder
 * is missing or fails. The AMap area code is read from an Address's extras under "adcode".
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeocoderBridge {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NETWORK_ERROR = 27;

    public interface Answer {
        void onAnswer(List<Address> addresses, int code);
    }

    private GeocoderBridge() {
    }

    /** Addresses near the point, or (with a non-empty name) matching the name. */
    public static void ask(final Context context, final double latitude, final double longitude,
                           final String name, final int max, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = Collections.emptyList();
                int code = CODE_SUCCESS;
                try {
                    if (!Geocoder.isPresent()) {
                        code = CODE_NETWORK_ERROR;
                    } else {
                        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
                        found = name != null && name.length() > 0 ? geocoder.getFromLocationName(name, max)
                                : geocoder.getFromLocation(latitude, longitude, max);
                        if (found == null) {
                            found = Collections.emptyList();
                        }
                    }
                } catch (Exception e) {
                    code = CODE_NETWORK_ERROR;
                }
                final List<Address> result = found;
                final int resultCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result, resultCode);
                    }
                });
            }
        }).start();
    }

    public static String line(Address a) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            line.append(a.getAddressLine(i));
        }
        return line.toString();
    }

    public static String adCode(Address a) {
        String code = a.getExtras() == null ? null : a.getExtras().getString("adcode");
        return code == null ? "" : code;
    }

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
