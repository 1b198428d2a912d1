/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which needs AMap's tile servers: a
 * plain view that keeps markers and a camera position.
 * MapView: draws the markers and the user's place over a plain background in a Web Mercator
 * projection around the camera; a drag moves the camera (when scroll gestures are on), a tap
 * clicks the marker under it or else the map.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new AMap());
    }

    MapView(Context context, AttributeSet attrs, AMap map) {
        super(context, attrs);
        this.map = map;
        map.view = this;
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing in this stub. The SDK's MapView needs onCreate before its map
     * is used, and it needs the other calls to run and release its renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
        map.view = null;
    }

    /** World size in pixels at the camera's zoom (256 px at zoom 0). */
    private double worldSize() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
    }

    private static double[] mercator(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    PointF toScreen(LatLng p) {
        double[] m = mercator(p), c = mercator(map.getCameraPosition().target);
        double w = worldSize();
        return new PointF((float) ((m[0] - c[0]) * w + getWidth() / 2.0), (float) ((m[1] - c[1]) * w + getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double[] c = mercator(map.getCameraPosition().target);
        double w = worldSize();
        double mx = c[0] + (x - getWidth() / 2.0) / w, my = c[1] + (y - getHeight() / 2.0) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360 - 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.myLocation != null) {
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            Bitmap icon = map.myLocationStyle.getMyLocationIcon() == null ? null
                    : map.myLocationStyle.getMyLocationIcon().getBitmap(getContext());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            float r = 16 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(p.x, p.y, r, paint);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.rgb(0x33, 0x88, 0xff));
                canvas.drawCircle(p.x, p.y, r / 3, paint);
            }
        }
        for (Marker m : map.markers) {
            if (m.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
                continue;
            }
            canvas.save();
            canvas.rotate(-m.getRotateAngle(), p.x, p.y);
            canvas.drawBitmap(icon, p.x - icon.getWidth() * m.getAnchorU(), p.y - icon.getHeight() * m.getAnchorV(), null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.onMapTouchListener != null) {
            map.onMapTouchListener.onTouch(event);
        }
        // Only one-finger drags and taps are handled. The SDK also zooms on a pinch and on a
        // double tap, which this view ignores.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    dragged = true;
                }
                if (dragged && map.getUiSettings().scrollGestures) {
                    CameraPosition c = map.getCameraPosition();
                    PointF centre = new PointF(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(fromScreen(centre.x, centre.y), c.zoom, c.tilt, c.bearing)));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return true;
    }

    private void tap(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            if (m.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(m.getPosition());
            if (Math.abs(p.x - x) < reach && Math.abs(p.y - y) < reach) {
                if (map.onMarkerClickListener != null) {
                    // The listener's return value is ignored and no info window opens. In the SDK,
                    // returning false lets the default marker-click action run.
                    map.onMarkerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
