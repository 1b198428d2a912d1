/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which needs AMap's servers.
 * PoiSearch: places from Android's Geocoder (by the keyword when there is one, else around the
 * bound's centre), kept to the bound's radius and paged by the query, answered through the
 * listener with code 0, or 27 when the Geocoder fails.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.amap.api.services.core.GeocoderBridge;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places through Android's Geocoder. searchPOIAsyn asks for up to 100 matches near the
 * bound's centre, using the keyword, or the query's city when there is neither a keyword nor a
 * bound. It drops matches without coordinates or outside the radius, then cuts one page: with
 * pageNum 1, pageSize 20 and 30 matches, it returns entries 20 to 29, and an empty list once
 * pageNum runs past the end.
 */
public class PoiSearch {

    private static final int MAX_PLACES = 100;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        /**
         * isDistanceSort is ignored here, unlike AMap, which sorts the results by distance when it
         * is true; the results keep the Geocoder's order.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        double lat = bound == null ? 0 : bound.center.getLatitude();
        double lon = bound == null ? 0 : bound.center.getLongitude();
        String name = query.keyword;
        if ((name == null || name.length() == 0) && bound == null) {
            name = query.city;
        }
        GeocoderBridge.ask(context, lat, lon, name, MAX_PLACES, new GeocoderBridge.Answer() {
            @Override
            public void onAnswer(List<Address> addresses, int code) {
                if (listener == null) {
                    return;
                }
                ArrayList<PoiItem> inBound = new ArrayList<>();
                float[] distance = new float[1];
                for (Address a : addresses) {
                    if (!a.hasLatitude() || !a.hasLongitude()) {
                        continue;
                    }
                    if (bound != null) {
                        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                                a.getLatitude(), a.getLongitude(), distance);
                        if (distance[0] > bound.radiusInMeters) {
                            continue;
                        }
                    }
                    String title = a.getFeatureName() != null ? a.getFeatureName() : GeocoderBridge.line(a);
                    inBound.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title,
                            GeocoderBridge.nonNull(a.getThoroughfare()), GeocoderBridge.nonNull(a.getLocality()),
                            GeocoderBridge.nonNull(a.getSubLocality()), GeocoderBridge.adCode(a)));
                }
                int from = Math.min(inBound.size(), query.pageNum * query.pageSize);
                int to = Math.min(inBound.size(), from + query.pageSize);
                listener.onPoiSearched(new PoiResult(query, new ArrayList<>(inBound.subList(from, to))), code);
            }
        });
    }
}
