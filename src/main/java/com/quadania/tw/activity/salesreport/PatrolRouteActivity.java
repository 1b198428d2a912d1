/*
 * Loads one person's patrol or visit route for a day and shows it both as numbered map markers and
 * as a numbered list. onCreate builds the list over the shared mPoints and calls loadRoute.
 * loadRoute picks the endpoint by the type extra and posts the caller's filters with the person,
 * date and behaviour type. On success it replaces mPoints, refreshes the list and calls showOnMap.
 * The order of the server's result array is kept, so a list number and a marker number refer to
 * the same entry.
 */
package com.quadania.tw.activity.salesreport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.PatrolRouteModel;
import com.quadania.tw.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡查（type 4）或拜访（type 3）路径图：一名人员（"targetUserId"）在 "startDate" 当天按时间顺序到过的终端，
 * 在地图上逐个标出（序号为到达顺序），下方列出时间、终端与位置。
 */
public class PatrolRouteActivity extends BaseActionBarActivity {

    private MapView mMapView;
    /**
     * Backs the adapter and feeds showOnMap; both number each entry by its index plus one.
     */
    private final List<PatrolRouteModel> mPoints = new ArrayList<>();
    private ArrayAdapter<PatrolRouteModel> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_route);
        setTitle(getIntent().getStringExtra("title"));
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<PatrolRouteModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mPoints) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PatrolRouteModel model = getItem(position);
                // A start time with exactly 10 digits is taken as seconds and scaled to
                // milliseconds; any other length is used as milliseconds. Example: 1234567890
                // becomes 1234567890000 before it is formatted to hour and minute.
                long time = String.valueOf(model.getStartTime()).length() == 10 ? model.getStartTime() * 1000L : model.getStartTime();
                ((TextView) view.findViewById(android.R.id.text1)).setText((position + 1) + ". "
                        + DateUtils.getFromatHourAndMinute(time) + " " + model.getTerminalName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(model.getLocationName());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        loadRoute();
    }

    private void loadRoute() {
        // When checkHttp fails, nothing is requested and the list stays empty.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        // Any type other than the visit-route constant, including a missing extra, uses the patrol
        // endpoint.
        int type = getIntent().getIntExtra("type", SalesreportConstant.SHOW_BY_INSPECT_ROUTE);
        String url = URLList.getFullUrl(type == SalesreportConstant.SHOW_BY_VISIT_ROUTE
                ? URLList.URL_GET_VISIT_PATH_MAP : URLList.URL_GET_PATROL_PATH_MAP);
        XHttpParams params = new XHttpParamsWithToken(mContext);
        XHttpParams given = (XHttpParams) getIntent().getSerializableExtra("params");
        // The caller's filter params are copied in and their urlSignature entry is dropped. The
        // three values put below are added after that copy.
        if (given != null) {
            params.setRequestParams(given);
            params.remove("urlSignature");
        }
        params.put("targetUserId", getIntent().getStringExtra("targetUserId"));
        params.put("startDate", getIntent().getStringExtra("startDate"));
        params.put("behaviorType", getIntent().getIntExtra("behaviorType", 0));
        XHttpClient.post(url, params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray list = payload == null ? null : payload.optJSONArray("result");
                // checkError returns null for an error response. With no payload or no result
                // array, the previous route stays.
                if (list == null) {
                    return;
                }
                List<PatrolRouteModel> points = new Gson().fromJson(list.toString(),
                        new TypeToken<List<PatrolRouteModel>>() {
                        }.getType());
                mPoints.clear();
                mPoints.addAll(points);
                mAdapter.notifyDataSetChanged();
                // The map is drawn only after the list holds the new points, because showOnMap
                // reads mPoints.
                showOnMap();
            }
        });
    }

    private void showOnMap() {
        AMap aMap = mMapView.getMap();
        // Adds one marker per point without removing earlier ones. loadRoute is called only from
        // onCreate, so markers are added once per screen.
        for (int i = 0; i < mPoints.size(); i++) {
            PatrolRouteModel model = mPoints.get(i);
            LatLng latLng = new LatLng(model.getPatrolPointX(), model.getPatrolPointY());
            aMap.addMarker(new MarkerOptions().position(latLng).title((i + 1) + " " + model.getTerminalName()));
            // Only the first point positions the camera, at zoom 14; the rest may lie outside the
            // view.
            if (i == 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
