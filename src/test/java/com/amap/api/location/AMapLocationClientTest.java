package com.amap.api.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The AMap location stand-in reports the fixes Android's LocationManager gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AMapLocationClientTest {

    private final List<AMapLocation> got = new ArrayList<>();

    private AMapLocationClient start() {
        AMapLocationClient client = new AMapLocationClient(RuntimeEnvironment.getApplication());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                got.add(location);
            }
        });
        client.startLocation();
        ShadowLooper.idleMainLooper();
        return client;
    }

    @Test
    public void listenerReceivesTheLocationSetOnLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        AMapLocation last = got.get(got.size() - 1);
        assertEquals(0, last.getErrorCode());
        assertEquals(31.2304, last.getLatitude(), 1e-9);
        assertEquals(121.4737, last.getLongitude(), 1e-9);
    }

    @Test
    public void noProviderOnGivesErrorTwelve() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();

        assertEquals(1, got.size());
        assertEquals(12, got.get(0).getErrorCode());
    }
}
