/*
 * Lets the user pick a sign-in location on an AMap map and returns it to the caller as a
 * CardLocation together with a server timestamp. Continuous device fixes reach the location
 * listener, which moves the camera and, on every fifth fix, rebuilds the list: a "[位置]" row for
 * the current position followed by nearby POIs within 200 metres. Scrolling to the end of the list
 * fetches further pages. A place picked in MapSearchActivity replaces the list and stops fixes
 * from rebuilding it. Tapping a row finishes with that row's point, name and title, the map zoom,
 * and mTime, which each fix refreshes from the server.
 */
package com.quadania.tw.signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.map.MapSearchActivity;
import com.quadania.tw.adapter.MapPoiAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.MapPoiModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The map calls activate and deactivate through LocationSource, and the POI and geocode searches
 * deliver their asynchronous results to this activity through the two listener interfaces.
 */
public class SignAddressSelectActivity extends BaseActionBarActivity implements LocationSource, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "map";
    private MapView mMapView;
    private AMap mAMap;
    private View mFoot;
    /**
     * Message codes for handlerFootView, which shows or removes the load-more footer.
     */
    private final static int FOOT_SHOW = 101;
    private final static int FOOT_HIDE = 102;
    // 地图控件回调接口
    private OnLocationChangedListener mListener;
    // poi查询条件
    private PoiSearch.Query mQuery;
    // poi搜索
    private PoiSearch mPoiSearch;
    // 当前页面，从0开始计数
    private int pageNum;
    /**
     * City passed to every POI query. It is taken from the latest fix, the chosen search result or
     * a reverse-geocode result, whichever set it last.
     */
    private String mSearchCity;
    // 每页条数据
    private final int mPageSize = 20;
    /**
     * True when the last page came back full, with 20 items or more, so another page may exist.
     */
    private boolean hasMore;
    /**
     * Set only when a search is actually sent. It blocks a second paging request until
     * onPoiSearched answers the current query.
     */
    private boolean isLoading;
    /**
     * 是否已从搜索页选中地点
     */
    private boolean mPlaceChosen;
    private ListView mListView;
    /**
     * 用户是否触摸过地图
     */
    private boolean mHandleCamera;
    private MapPoiAdapter mPoiAdapter;
    /**
     * Backing list of mPoiAdapter. Code changes it in place and then calls notifyDataSetChanged,
     * so the list object must not be replaced.
     */
    private ArrayList<MapPoiModel> mPoiDatas;
    /**
     * Centre of the 200-metre POI search, and the point handed to the search screen.
     */
    private LatLonPoint mLatLonPoint;
    /**
     * Adapter position of the tapped row. It maps directly onto mPoiDatas because the adapter
     * shows that list.
     */
    private int mSelectItemIndex;
    private MapPoiModel mCurrentPoiItem;
    /**
     * 逆地理请求
     */
    private GeocodeSearch mGeocoderSearch;
    private final static int REQ_MAP_SEARCH = 10001;
    /**
     * Point from the caller's "lat_lng" extra, or null when none was sent.
     */
    private LatLng mExtrasLatLng;
    /**
     * 是否获取地理成功
     */
    private boolean mLocationSuccess;
    /**
     * 定位
     */
    private AMapLocation aMapLocation;
    /**
     * Starts at 5 so that the first good fix (5 becomes 6) already passes the ">= 5" test and
     * builds the list. After the reset to 0, the next rebuild happens on the fifth later fix,
     * about 25 seconds at the 5-second interval.
     */
    private int requestLocationCount = 5;
    /**
     * Server time in milliseconds, returned with the selection. It stays 0 until a time request
     * succeeds.
     */
    private long mTime;
    private String mType;
    /**
     * 逆地理得到的城市，用于地点搜索
     */
    private String mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select);
        mMapView = (MapView) findViewById(R.id.mapView);
        // The SDK MapView needs each lifecycle call forwarded to it: onCreate here, and onResume,
        // onPause, onDestroy and onSaveInstanceState below.
        mMapView.onCreate(savedInstanceState);
        // The static pin in the layout is hidden. doCameraMove draws a green marker instead when
        // the camera centres on a point other than the device fix.
        findViewById(R.id.pin_green_img).setVisibility(View.GONE);
        // The footer is inflated without a parent, so its layout params are set explicitly: full
        // width and 50dp high, converted to pixels.
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        mType = getIntent().getStringExtra("type");
        getSupportActionBar().setTitle("位置");
        // initData must run before location is enabled in doSetMap, because the location listener
        // writes into mPoiDatas and mPoiAdapter.
        initData();
        mAMap = mMapView.getMap();
        doSetMap();
        mLocationSuccess = false;
        // Positions the camera before the first fix arrives. mZoom is already 16 here because
        // field initialisers run when the object is constructed.
        initLocation();
        /** 监听搜索广播，收到后关闭页面 */
        registerReceiver(mShopSearchReceiver, new IntentFilter("shop_search_action"));
    }

    /**
     * Centres on the caller's point when one was given, otherwise on the last stored fix. If
     * neither exists, the camera is left where it is.
     */
    private void initLocation() {
        mExtrasLatLng = getIntent().getParcelableExtra("lat_lng");
        if (mExtrasLatLng != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(mExtrasLatLng, mZoom, 0, 0));
            mAMap.moveCamera(update);
        } else {
            LatLng latLng = SharedHelper.getLastLocaion(mContext);
            if (latLng != null) {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mZoom, 0, 0));
                mAMap.moveCamera(update);
            }
        }
    }

    private void initData() {
        mPoiDatas = new ArrayList<>();
        mPoiAdapter = new MapPoiAdapter(mContext, 0, mPoiDatas);
        mListView = (ListView) findViewById(R.id.listView);
        // The footer is added before setAdapter, as older ListView versions require. It starts
        // hidden, and handlerFootView later removes it or adds it back.
        mListView.addFooterView(mFoot);
        mListView.setFooterDividersEnabled(false);
        mFoot.setVisibility(View.GONE);
        mListView.setAdapter(mPoiAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This runs before the bounds check, so a tap on the footer also reaches the
                // adapter with the footer's position.
                mPoiAdapter.setItemChecked(position);
                // The footer sits at position getCount(), so this check lets only real rows be
                // selected.
                if (position < mPoiAdapter.getCount()) {
                    MapPoiModel item = mPoiAdapter.getItem(position);
                    mSelectItemIndex = position;
                    LogUtils.d(TAG,item.getLocationTitle());
                    doSelect();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 最后一项是否可见
             */
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible && hasMore && !isLoading) {
                    // Example: after page 0 returns 20 items, scrolling to the end and stopping
                    // requests page 1 around the same mLatLonPoint, and the results are appended.
                    pageNum++;
                    doSearchPoiAround();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. With 21 rows plus the footer (22 items),
                // showing items 15 to 20 gives 15 + 6 = 21 >= 21, so the flag is true while the
                // last row is visible, even if the footer is off screen.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    private void doSetMap() {
        //设置定位蓝点属性
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.point_blue));// 设置小蓝点的图标
        // A colour of 0 is fully transparent, so only the blue icon is drawn, without an accuracy
        // circle.
        myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0);// 设置圆形的填充颜色
        mAMap.setMyLocationStyle(myLocationStyle);
        //设置定位监听
        mAMap.setLocationSource(this);
        //设置是否显示定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.getUiSettings().setScaleControlsEnabled(false);
        // Drag scrolling is turned off, so the map centre moves only through camera updates issued
        // by this code.
        mAMap.getUiSettings().setScrollGesturesEnabled(false);
        //开启定位图层
        mAMap.setMyLocationEnabled(true);
        // 设置点击的移动标志
        mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Marks that the user lifted a finger on the map. doCameraMove clears the
                        // flag again.
                        mHandleCamera = true;
                        break;

                }
            }
        });
    }

    /**
     * Zoom used for the initial camera placement. doCameraMove keeps whatever zoom the map
     * currently has.
     */
    private float mZoom = 16f;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;

    /**
     * Builds a client on the application context with continuous 5-second updates. Every result
     * goes to locationListener.
     */
    private void doRequestLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(5000);//设置定位间隔为5秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置为持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This is a static setter, so the protocol applies to the location client class as a
        // whole, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    /**
     * Fixes with a non-zero error code are ignored completely: the list, camera, stored location,
     * blue dot and mTime are all left unchanged.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    //解析定位结果
                    aMapLocation = loc;
                    Double geoLat = loc.getLatitude();
                    Double geoLng = loc.getLongitude();
                    if (!mLocationSuccess) {
                        mLocationSuccess = true;
                    }
                    // Once a place has been picked from the search screen, fixes only update the
                    // blue dot and no longer move the camera or replace the list.
                    if (!mPlaceChosen) {
                        // The search centre is updated on every fix, even when no search runs now.
                        // A later scroll-triggered page therefore uses the newest position.
                        mLatLonPoint = new LatLonPoint(loc.getLatitude(), loc.getLongitude());
                        mSearchCity = loc.getCity();
                        requestLocationCount++;
                        // Only on these fixes is the list rebuilt and paging reset. Row 0 is always
                        // the "[位置]" entry for the device position, followed by nearby places.
                        // Between rebuilds the camera and the blue dot still follow each fix.
                        if (requestLocationCount >= 5) {//累积5次开始搜索
                            mPoiDatas.clear();
                            mCurrentPoiItem = new MapPoiModel();
                            mCurrentPoiItem.setLocationName(loc.getAddress());
                            mCurrentPoiItem.setCurrentTitle(loc.getStreet());
                            mCurrentPoiItem.setLocationTitle("[位置]");
                            mCurrentPoiItem.setPoint(new LatLonPoint(loc.getLatitude(), loc.getLongitude()));
                            mPoiDatas.add(mCurrentPoiItem);
                            mPoiAdapter.notifyDataSetChanged();
                            pageNum = 0;
                            doSearchPoiAround();
                            requestLocationCount = 0;
                        }
                        // Runs on every fix while no place is chosen. Because the target equals
                        // the fix, doCameraMove adds no green marker for it.
                        doCameraMove(AMapUtil.convertToLatLng(new LatLonPoint(geoLat, geoLng)));
                    }
                    // Saved so that initLocation can centre the map on it the next time the screen
                    // opens.
                    SharedHelper.addLastLocation(mContext, geoLat, geoLng);
                    if (mListener != null) {
                        mListener.onLocationChanged(loc);// 显示系统小蓝点
                    }
                    // Requested on every good fix, so at most about one time request every 5
                    // seconds. mTime therefore tracks the most recent fix.
                    doHttpServerTime();
                }
            }
        }
    };

    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * The null check lets this run in onDestroy even when activate never created a client.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            // 释放定位客户端
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchPoiAround() {
        // The keyword and type are empty, so results depend on the city and on the 200-metre
        // circle set below.
        mQuery = new PoiSearch.Query("", "", mSearchCity);
        mQuery.setPageSize(mPageSize);// 设置每页最多返回多少条poiitem
        mQuery.setPageNum(pageNum);// 设置查询页码
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        // Without a centre nothing is sent, and isLoading and the footer keep their previous
        // state.
        if (mLatLonPoint != null) {
            // 设置搜索区域
            mPoiSearch.setBound(new PoiSearch.SearchBound(mLatLonPoint, 200, true));
            isLoading = true;
            mPoiSearch.searchPOIAsyn();
        }
    }

    /**
     * 逆地理编码
     *
     * @param point 要查询的坐标
     */
    private void doRegeocodeSearch(LatLonPoint point) {
        // The geocoder is created on first use and reused, with this activity as its listener.
        if (mGeocoderSearch == null) {
            mGeocoderSearch = new GeocodeSearch(mContext);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        }
        // Looks for an address within 500 metres of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(point, 500, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * The map supplies the listener that draws the blue dot, and location updates start here.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        doRequestLocation();
    }

    @Override
    public void deactivate() {
        stopLocation();
    }

    /**
     * Animates over 500 ms to the point at the current zoom, keeping any zoom the user chose.
     */
    private void doCameraMove(final LatLng latLng) {
        mHandleCamera = false;
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mAMap.getCameraPosition().zoom, 0, 0));
        mAMap.animateCamera(update, 500, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The comparison is exact. Example: when moving to the latest fix (same latitude
                // and longitude), no marker is added. When moving to a search result, the old
                // green marker is removed and a new one is drawn there, so at most one exists.
                if (aMapLocation == null || aMapLocation.getLatitude() != latLng.latitude || aMapLocation.getLongitude() != latLng.longitude) {
                    if (mMoveMarker != null) {
                        mMoveMarker.remove();
                    }
                    mMoveMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green)).position(latLng).draggable(true).period(10));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * onResume, onPause, onDestroy and onSaveInstanceState each forward the event to mMapView as
     * the SDK requires. onDestroy also releases the receiver and the location client.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mShopSearchReceiver != null) {
            unregisterReceiver(mShopSearchReceiver);
        }
        destroyLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Clears the loading flag unless the result belongs to an older query. Example: page 1 is
        // pending when a rebuild sends a new page-0 query. The late page-1 result no longer equals
        // mQuery, so it is not appended and isLoading stays true until page 0 answers.
        if (result == null || result.getQuery() == null || result.getQuery().equals(mQuery)) {
            isLoading = false;
        }
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results of a replaced query are dropped, so rows from an old centre never mix
                // into a rebuilt list.
                if (result.getQuery().equals(mQuery)) {// 是否是同一条
                    if (result.getPois() != null) {
                        for (PoiItem p : result.getPois()) {
                            mPoiDatas.add(new MapPoiModel(p));
                        }
                        mPoiAdapter.notifyDataSetChanged();

                    }
                }
            } else {
                Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_SHORT).show();
            }
            // Example: 20 POIs returned gives hasMore true, the footer is shown and the next
            // scroll-stop loads the following page. 13 returned gives false and the footer is
            // removed.
            hasMore = result != null && result.getPois() != null && result.getPois().size() >= mPageSize;
            if (hasMore) {
                handlerFootView.obtainMessage(FOOT_SHOW).sendToTarget();
            } else {
                handlerFootView.obtainMessage(FOOT_HIDE).sendToTarget();
            }
        } else if (rCode == 27) {
            Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(mContext, R.string.error_key, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.error_other, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_select_menu, menu);
        // The done action is hidden, so a selection is made by tapping a list row.
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.search:
                // Ignores rapid repeated taps so the search screen is not opened twice.
                if (!Utils.isFastDoubleClick()) {
                    doSearch();
                }
                break;
            case R.id.action_done:
                doSelect();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }

    /**
     * 地图搜索
     */
    private void doSearch() {
        // Both branches open the same search screen. The first needs a device fix. The second
        // needs the caller's point plus a city from reverse-geocoding.
        if (aMapLocation != null) {
            Intent it = new Intent(mContext, MapSearchActivity.class);
            it.putExtra("point", mLatLonPoint);
            it.putExtra("flag", "sign");
            startActivityForResult(it, REQ_MAP_SEARCH);
        } else if (mExtrasLatLng != null && !TextUtils.isEmpty(mCity)) {
            Intent it = new Intent(mContext, MapSearchActivity.class);
            it.putExtra("point", mLatLonPoint);
            it.putExtra("flag", "sign");
            startActivityForResult(it, REQ_MAP_SEARCH);
        } else {
            Toast.makeText(mContext, R.string.get_location_success_to_search, Toast.LENGTH_SHORT).show();
        }
    }

    private void doSelect() {
        // Guards against an index beyond the current list, for example after the list was cleared
        // and rebuilt shorter.
        if (mSelectItemIndex >= mPoiDatas.size()) {
            Toast.makeText(mContext, R.string.location_searching, Toast.LENGTH_SHORT).show();
        } else {
            MapPoiModel item = mPoiDatas.get(mSelectItemIndex);
            if (item != null) {
                Intent intent = new Intent();
                CardLocation location = new CardLocation();
                location.setLatitude(item.getPoint().getLatitude());
                location.setLongitude(item.getPoint().getLongitude());
                location.setLocationName(item.getLocationName());
                // Prefers the specific title, such as the street or POI name, over the generic
                // "[位置]" label.
                if (!TextUtils.isEmpty(item.getCurrentTitle())) {
                    location.setLocationTitle(item.getCurrentTitle());
                } else {
                    location.setLocationTitle(item.getLocationTitle());
                }
                // The zoom is truncated to an int, so 16.7 is returned as 16.
                location.setZoom((int) mAMap.getCameraPosition().zoom);
                intent.putExtra("location", location);
                // This is 0 if no server time request has succeeded yet.
                intent.putExtra("time", mTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_MAP_SEARCH:
                    // The search screen returns the chosen PoiItem under "data". If it is missing,
                    // nothing changes.
                    PoiItem poi = data.getParcelableExtra("data");
                    if (poi != null) {
                        mPoiDatas.clear();
                        mCurrentPoiItem = new MapPoiModel();
                        // The city, district and snippet are joined with no separators.
                        String desc = poi.getCityName() + poi.getAdName()+ poi.getSnippet();
                        mCurrentPoiItem.setLocationName(desc);
                        mCurrentPoiItem.setLocationTitle("[位置]");
                        mCurrentPoiItem.setCurrentTitle(poi.getTitle());
                        mCurrentPoiItem.setPoint(poi.getLatLonPoint());
                        mPoiDatas.add(mCurrentPoiItem);
                        pageNum = 0;
                        // From here on, location fixes only move the blue dot. The list and camera
                        // follow the chosen place.
                        mPlaceChosen = true;
                        mLatLonPoint = poi.getLatLonPoint();
                        mSearchCity = poi.getCityName();
                        doSearchPoiAround();
                        doCameraMove(AMapUtil.convertToLatLng(poi.getLatLonPoint()));

                    }
                    break;
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                if (address != null) {
                    // Falls back to the province when the address has no city. mCity is what
                    // allows doSearch to open the search screen when no fix exists.
                    mCity = TextUtils.isEmpty(address.getCity()) ? address.getProvince() : address.getCity();
                    mPoiDatas.clear();
                    mCurrentPoiItem = new MapPoiModel();
                    mCurrentPoiItem.setLocationName(address.getFormatAddress());
                    mCurrentPoiItem.setLocationTitle("[位置]");
                    mCurrentPoiItem.setCurrentTitle(address.getFormatAddress());
                    mCurrentPoiItem.setPoint(result.getRegeocodeQuery().getPoint());
                    mPoiDatas.add(mCurrentPoiItem);
                    pageNum = 0;
                    mLatLonPoint = result.getRegeocodeQuery().getPoint();
                    mSearchCity = address.getCity();
                    doSearchPoiAround();
                    doCameraMove(AMapUtil.convertToLatLng(result.getRegeocodeQuery().getPoint()));
                    // Refreshes mTime so that a selection made from this rebuilt list carries a
                    // current server time.
                    doHttpServerTime();
                }
            } else {
                Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(mContext, R.string.error_key, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.error_other, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 收到搜索广播时关闭页面
     */
    BroadcastReceiver mShopSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The single green marker drawn by doCameraMove, or null before the first one is drawn.
     */
    private Marker mMoveMarker;
    /**
     * Created during construction on the main thread, so its messages and the footer changes they
     * cause run on the UI thread.
     */
    private final Handler handlerFootView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    mFoot.setVisibility(View.VISIBLE);
                    // The footer is removed before it is added back, so it is never attached twice
                    // after repeated full pages.
                    mListView.removeFooterView(mFoot);
                    mListView.addFooterView(mFoot);
                    break;

                case FOOT_HIDE:
                    // Removing the footer is how it is hidden. It stays out until a full page
                    // triggers FOOT_SHOW.
                    mListView.removeFooterView(mFoot);
                    break;

            }
        }
    };


    /**
     * 获取服务器时间
     */
    private void doHttpServerTime() {
        // When the connectivity check fails, no request is made and mTime keeps its previous
        // value.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        long serverTime = payload.optLong("systemTime");
                        // The server sends seconds. Example: systemTime 1500 gives mTime 1500000
                        // milliseconds.
                        mTime = serverTime * 1000;
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    // On failure mTime is not reset, so the last successful server time is still
                    // returned.
                    ToastUtils.show(mContext, R.string.location_time_fail, Toast.LENGTH_LONG);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }


}
