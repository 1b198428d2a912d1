/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which needs AMap's servers:
 * locates through Android's LocationManager. startLocation hands the listener the provider's last
 * known fix at once, then each new fix (only the first one with setOnceLocation), with the
 * address from Android's Geocoder when the option asks for it. Without location permission or
 * any provider switched on, the listener gets an AMapLocation with error code 12. The listener
 * is called on the main looper, whichever thread started the location.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        String provider = pickProvider();
        if (provider == null) {
            fail("定位服务未开启");
            return;
        }
        try {
            started = true;
            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
                if (option.isOnceLocation()) {
                    return;
                }
            }
            locationManager.requestLocationUpdates(provider, Math.max(0, option.getInterval()), 0f,
                    androidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            started = false;
            fail("缺少定位权限");
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(androidListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String pickProvider() {
        String first = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String second = LocationManager.GPS_PROVIDER.equals(first) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        for (String p : new String[]{first, second}) {
            if (locationManager.getAllProviders().contains(p) && locationManager.isProviderEnabled(p)) {
                return p;
            }
        }
        return null;
    }

    private void fail(final String info) {
        final AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        failed.setErrorInfo(info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(failed);
                }
            }
        });
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        // The fix keeps the WGS-84 coordinates Android reports, while the real SDK gives GCJ-02
        // coordinates inside mainland China, so the same place can land at different points.
        AMapLocation fix = new AMapLocation(location);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        line.append(a.getAddressLine(i));
                    }
                    fix.setAddress(line.toString());
                    fix.setStreet(a.getThoroughfare() != null ? a.getThoroughfare() : "");
                    fix.setCity(a.getLocality() != null ? a.getLocality() : "");
                    // The postal code fills adCode here, while the real SDK's adCode is the
                    // administrative area code, a different numbering.
                    fix.setAdCode(a.getPostalCode() != null ? a.getPostalCode() : "");
                }
            } catch (Exception e) {
                // no address: the fix is still delivered
            }
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
