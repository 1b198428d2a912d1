/*
 * Shows terminals around the user's position or the current map center on an AMap view, with a
 * draggable bottom list and rank and mark filter tags. When the map activates its location layer,
 * a one-shot location fix centers the camera and supplies an area code, either straight from the
 * fix or through reverse geocoding. doGetCountRegionTerminal then posts that area, the reference
 * point and the selected filters to the server, and analyzeData feeds the parsed terminals to both
 * the adapter and the map markers. Panning the map reverse-geocodes its center and reveals a
 * search button once the center has moved at least 100 m; tapping that button reloads. Several
 * flags (isFristLocation, isSearchTvClick, isFrist) decide which camera and location events
 * trigger reloads. listShowType, the popup's top margin and the list height together track whether
 * the list panel is closed, half open or fully open.
 */
package com.quadania.tw.attendance.inspector;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.TerminalPatrolActivity;
import com.quadania.tw.attendance.TerminalPatrolListActivity;
import com.quadania.tw.attendance.adapter.NearbyTerminalAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.map.SensorEventHelper;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.model.attendance.RegionAreaCollectModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.FlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map click, marker click, camera change, location source and geocode listener, so
 * every map and geocode callback below runs on this instance and shares its fields.
 */
public class InspectNearbyTerminalActivity extends BaseActionBarActivity implements View.OnClickListener, AMap.OnMapClickListener, LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener {
    private LayoutInflater mInflater;
    private MapView mMapView;
    private AMap mAMap;
    private TextView mSearchTv;
    private FlowLayout flTerminalRank;
    /**
     * Rank tags currently switched on; their content strings are joined into the grade request
     * parameter.
     */
    private List<TagItem> mSelectRanks = new ArrayList<>();
    /**
     * Rank tags offered to the user; each one is rendered once as a label in flTerminalRank.
     */
    private List<TagItem> mShowRanks = new ArrayList<>();
    private FlowLayout flTerminalMark;
    /**
     * Mark tags currently switched on; their ids, not their labels, are joined into the
     * terminalType request parameter.
     */
    private List<TagItem> mSelectMarks = new ArrayList<>();

    private List<TagItem> mShowMarks = new ArrayList<>();

    /**
     * Position of the last successful location fix; analyzeData measures each terminal's distance
     * from it.
     */
    private LatLng currentLatlng;

    /**
     * Marker for the user's own position, created once and handed to mSensorHelper.
     */
    private Marker mLocMarker;
    private SensorEventHelper mSensorHelper;
    /**
     * Last successful location fix; while it is null, reloads triggered after a fix (position -2)
     * are refused, and onCameraChangeFinish does not look up the map center.
     */
    private AMapLocation aMapLocation;
    /**
     * City from the last location fix, passed on to the search screen.
     */
    private String mCity;
    private LinearLayout mPopupLl;
    private LinearLayout mTitleLl;
    private LinearLayout mFilterLl;
    private Dialog locationDialog;

    /**
     * Set before code-driven camera moves and by filter taps; onCameraChangeFinish consumes it by
     * resetting it to false instead of reverse-geocoding the center, and while it is true
     * onCameraChange leaves the list open.
     */
    private boolean isFristLocation = true; // 第一次定位
    /**
     * Only the first load that returns data preselects item 0; later loads start with nothing
     * selected.
     */
    private boolean isFrist = true;  // 分析是默认选中的第一次定位
    /**
     * While true, the next camera-center lookup will not reveal the search button; analyzeData and
     * the getCenterPosition callback reset it to false.
     */
    private boolean isSearchTvClick = true; // “搜索此区域” 是否是该按钮点击的状态  true为是  false为不是

    private TextView mTotalNumTv;
    private NearbyTerminalAdapter mAdapter;
    private ListView mListView;
    /**
     * Terminal whose marker is drawn highlighted, kept so it can be redrawn unhighlighted when the
     * selection moves.
     */
    private TerminalInfoModel mSelectModel;
    /**
     * Result list of the latest successful request; the success handler replaces the whole
     * instance, and the adapter receives it through updateData.
     */
    private List<TerminalInfoModel> mAllTerminalModels;
    private AMapLocationClient locationClient = null;
    private GeocodeSearch mGeocoderSearch;
    /**
     * Map markers in drawing order: labeled markers and small icons alike, so an index here
     * matches the same index in markerModels.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<Marker> redCircles = new ArrayList<>(); //小红点
    private List<TerminalInfoModel> markerModels = new ArrayList<>(); // markers 中同一下标对应的终端
    /**
     * Index into markers of the highlighted marker, or -1 when nothing is highlighted.
     */
    private int mSelectPosition = -1;
    /**
     * Zoom used when centering on a location fix; reset from initZoom on each fix.
     */
    private float mZoom = 14.2f;
    private float initZoom = 14.2f;
    /**
     * Reference point for requests and for the 100 m movement check; updated by location fixes and
     * by each camera-center lookup.
     */
    private LatLng lastCameraLatlng;
    private String lastAreaCode; // 上次的区域code
    private String mLastTotalTitleStr; // 上次的标题文字
    /**
     * Last address returned by the camera-center reverse geocode.
     */
    private RegeocodeAddress mAddress; // 返回的位置详情
    private boolean isScaleChange = false; // scale是否变化
    private List<RegionAreaCollectModel> modelList = new ArrayList<>();

    /**
     * 标签宽度
     */
    private int labelItemWidth;

    /**
     * Mode read from the intent; 4 and 7 choose the title, the detail screen, the list screen and
     * the dataType parameter, and any other value gets the title used for 7 but opens no detail or
     * list screen.
     */
    private int mType;

    /***
     * 上下滑动大小
     */
    private int dp50;
    /**
     * Tallest the list may be dragged: maxSize rows of dp50 each.
     */
    private int maxHeight;
    /**
     * Number of dp50 rows that fit into four fifths of the screen, minus two; for example a 1920
     * px screen with dp50 of 150 px gives 1536 / 150 = 10, then 8.
     */
    private int maxSize;
    /**
     * Rows shown in the half-open state.
     */
    private int middleSize;
    private int listShowType; // 0 表示关闭  1 表示半展开   2  全展开

    /**
     * Set once a drag moves after ACTION_DOWN, so that ACTION_UP can tell a drag from a tap on the
     * title bar.
     */
    private boolean isMove;
    /**
     * Raw screen Y of the previous touch event; each ACTION_MOVE applies the difference and then
     * updates it.
     */
    float lastY;
    /**
     * Sum of all move deltas in the current gesture; a negative total means the finger moved up.
     */
    float moveDistance;

    /**
     * The MapView must receive onCreate with the saved state before getMap is used. The views are
     * bound before doSetMap enables the location layer, because the location callback and the
     * request code write to mTotalNumTv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspect_nearby_terminal_layout);
        mInflater = LayoutInflater.from(this);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnMapClickListener(this);
        initData();
        initView();
        initFilterView();
        doSetMap();
    }

    /**
     * Reads the mode before any request or click handler needs it; with no extra the mode defaults
     * to 7, and only mode 4 gets the other title.
     */
    private void initData() {
        mType = getIntent().getIntExtra("type", 7);
        if (mType == 4) {
            setTitle("销管系统-巡查");
        } else {
            setTitle("销管系统-督查");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv:
                isSearchTvClick = true;
                doGetCountRegionTerminal(-1, lastAreaCode);
                break;
        }
    }

    /**
     * Wires the terminal list and the search box; both open other screens and pass the current
     * mode along.
     */
    private void initView() {
        mSearchTv = (TextView) findViewById(R.id.search_tv);
        mAllTerminalModels = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter is built on the same list instance as mAllTerminalModels; later loads hand
        // new data over through updateData.
        mAdapter = new NearbyTerminalAdapter(mContext, 0, mAllTerminalModels);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped row's model from the adapter and opens
                // HeadquartersInspectorActivity in mode 7 or TerminalPatrolActivity in mode 4; in
                // any other mode the intent has no target class.
                TerminalInfoModel model = (TerminalInfoModel) parent.getAdapter().getItem(position);
                if (model != null) {
                    Intent intent = new Intent();
                    if (mType == 7) {
                        intent.setClass(InspectNearbyTerminalActivity.this, HeadquartersInspectorActivity.class);
                    } else if (mType == 4) {
                        intent.setClass(InspectNearbyTerminalActivity.this, TerminalPatrolActivity.class);
                    }
                    intent.putExtra("type", mType);
                    intent.putExtra("model", model);
                    startActivity(intent);
                }
            }
        });
        mSearchTv.setOnClickListener(this);
        // Opens TerminalSearchActivity, scoped to the city of the last location fix, which is null
        // until the first fix arrives.
        findViewById(R.id.search_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectNearbyTerminalActivity.this, TerminalSearchActivity.class);
                intent.putExtra("city", mCity);
                intent.putExtra("type", mType);
                startActivity(intent);
            }
        });
    }

    /**
     * Computes the drag sizes, builds the fixed filter tags and installs the touch handler that
     * drives the list panel.
     */
    private void initFilterView() {
        dp50 = (int) getResources().getDimension(R.dimen.dp50);
        // Integer division is applied before the subtraction, so the row count is floored first
        // and then reduced by two.
        maxSize = (PxUtils.getDeviceHeight() * 4 / 5) / dp50 - 2;
        middleSize = 3;
        maxHeight = maxSize * dp50;

        // Mark tags carry their display label as content and a short code as id; the code is what
        // gets sent to the server.
        mShowMarks = new ArrayList<>();
        mShowMarks.add(new TagItem(getString(R.string.terminal_compensation_flag), false, "YC"));
        mShowMarks.add(new TagItem(getString(R.string.terminal_long_sale_flag), false, "CC"));
        mShowMarks.add(new TagItem(getString(R.string.terminal_promote_flag), false, "JC"));

        mShowRanks = new ArrayList<>();
        mShowRanks.add(new TagItem("A", false, "A"));
        mShowRanks.add(new TagItem("B", false, "B"));
        mShowRanks.add(new TagItem("C", false, "C"));
        mTitleLl = (LinearLayout) findViewById(R.id.title_ll);
        mTotalNumTv = (TextView) findViewById(R.id.terminal_total_tv);
        mPopupLl = (LinearLayout) findViewById(R.id.popup_ll);
        mTitleLl = (LinearLayout) findViewById(R.id.title_ll);
        mFilterLl = (LinearLayout) findViewById(R.id.filter_ll);
        flTerminalMark = (FlowLayout) findViewById(R.id.mark_flow_layout);
        flTerminalRank = (FlowLayout) findViewById(R.id.rank_flow_layout);
        mTotalNumTv.setText(R.string.location_doing);
        // The title bar reports every DOWN, MOVE and UP event as consumed. A drag resizes the list
        // live through onScroll and snaps it on release through onUp; a tap toggles the list
        // unless it is fully open.
        mTitleLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOver = false;
                // getActionMasked strips the pointer index bits, so multi-touch variants still
                // match the three cases below.
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.d("down ------------*********");
                        isMove = false;
                        isOver = true;
                        // When the list is closed, its height is set to 0 first, so the drag grows
                        // it from nothing.
                        onDown();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        isOver = true;
                        // Raw coordinates are used because the title bar itself moves during the
                        // drag, which would shift coordinates measured relative to it.
                        float ev = event.getRawY() - lastY;
                        moveDistance += ev;
                        onScroll((int) ev);
                        lastY = event.getRawY();
                        LogUtils.d("move ------------*********");
                        break;
                    case MotionEvent.ACTION_UP:
                        isOver = true;
                        if (isMove) {
                            LogUtils.d("up ---####-----*********");
                            // Passes true when the total movement is upward, which onUp treats as
                            // opening the panel further.
                            onUp(moveDistance < 0);
                            isMove = false;
                        } else {
                            if (listShowType != 2) {
                                titleClick();
                            }
                        }
                        moveDistance = 0;
                        break;
                }
                return isOver;
            }
        });
        // Six tags fit per row after horizontal padding; for example a 1080 px wide screen with 26
        // dp equal to 78 px gives (1080 - 78 - 2) / 6 = 166 px per tag.
        labelItemWidth = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 26f) - 2) / 6;
        toInitRanksView(mShowRanks);
        toInitMarkView(mShowMarks);
    }

    /**
     * Opens or closes the half panel. When the title currently shows one of the two retry
     * messages, the tap also retries: a failed request is resent with position -2, and a failed
     * location fix starts a new location request.
     */
    private void titleClick() {
        showOrHideList(true);
        if (mTotalNumTv.getText().equals(getString(R.string.data_request_again))) {
            doGetCountRegionTerminal(-2, lastAreaCode);
        } else if (mTotalNumTv.getText().equals(getString(R.string.request_location_again))) {
            doRequestLocation();
        }
    }

    /**
     * Enabling the location layer last makes the map call activate, which starts the first
     * location request; the marker and camera listeners are set here as well.
     */
    private void doSetMap() {
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAMap.getUiSettings().setScaleControlsEnabled(false);// 控制比例尺控件是否显示
        mAMap.getUiSettings().setZoomControlsEnabled(false);// 控制缩放按钮是否显示
        mAMap.getUiSettings().setScrollGesturesEnabled(true); // 设置允许拖动
        mAMap.getUiSettings().setZoomGesturesEnabled(true); // 设置允许缩放
        // Sets the starting zoom before any location fix arrives.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoom));
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnCameraChangeListener(this);
    }

    /**
     * Allows a single clamping write of the list height once a drag or animation runs past its
     * bounds; it is set again after each in-range write and when an animation ends.
     */
    private boolean lastHeightUpdate = true;

    /**
     * 开始定位
     */
    private void doRequestLocation() {
        // Marks the following camera move as code-driven, so the reverse geocode of the new center
        // will not show the search button.
        isSearchTvClick = true;
        // The client is created lazily and discarded by stopLocation after each fix, so each
        // request builds a fresh client with the one-shot options.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(getDefaultOption());
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // One-shot, high-accuracy options with cached fixes disabled, so each startLocation
        // delivers one fresh fix to locationListener.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);// 可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);// 可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);// 可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 可选，
        // 设置网站的默认是http,如果需要使用https请设置为https
        mOption.setSensorEnable(false);// 可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); // 可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(false); // 可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * 更新地图上可见点  更新Marker
     */
    private void updateMap(List<TerminalInfoModel> models) {
        // Removes every drawn marker and clears the parallel lists before drawing, so markers and
        // markerModels start empty and stay index-aligned.
        for (Marker m : markers) {
            m.remove();
        }
        for (Marker m : redCircles) {
            m.remove();
        }
        markers.clear();
        redCircles.clear();
        markerModels.clear();
        if (models != null && models.size() > 0) {
            List<LatLng> latLngs = new ArrayList<>();
            for (TerminalInfoModel model : models) {
                // Terminals with a non-positive pointX or pointY get no marker. pointX is used as
                // latitude and pointY as longitude.
                if (model.getPointX() > 0 && model.getPointY() > 0) {
                    LatLng ll = new LatLng(model.getPointX(), model.getPointY());
                    latLngs.add(ll);
                    markerModels.add(model);
                }
            }
            // The first three plotted terminals get a labeled bubble, and the rest get a small
            // icon. Both kinds are appended to markers in loop order, so markers.get(i) belongs to
            // markerModels.get(i).
            for (int i = 0; i < latLngs.size(); i++) {
                if (i < 3) {
                    // markerModels.get(i) is the model placed at latLngs.get(i).
                    TerminalInfoModel model = markerModels.get(i);
                    Bitmap bitmap = drawMarker(model, false);
                    drawMarkerOnMap(latLngs.get(i), bitmap, 1.0f);
                } else {
                    // 其余点只画小图标
                    addMarker2(latLngs.get(i));
                }
            }
        }
    }

    /**
     * 根据model绘制marker
     */
    private Bitmap drawMarker(TerminalInfoModel model, boolean isSelect) {
        // Inflates the bubble layout for one terminal, blue when selected and green otherwise;
        // when getIsCompensation() is 1 the compensation label and a "|" are put before the name.
        View view = View.inflate(this, R.layout.custom_marker2_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        ImageView triangle = (ImageView) view.findViewById(R.id.triangle_img);
        LinearLayout fl = (LinearLayout) view.findViewById(R.id.marker_bg_fl);
        if (isSelect) {
            fl.setBackgroundResource(R.drawable.marker_bg_blue);
            triangle.setBackgroundResource(R.drawable.triangle_blue_down);
            titleTv.setTextColor(getResources().getColor(R.color.tw_white));
        } else {
            fl.setBackgroundResource(R.drawable.marker_bg_green_two);
            triangle.setBackgroundResource(R.drawable.triangle_green_down);
            titleTv.setTextColor(getResources().getColor(R.color.tw_white));
        }
        if (model.getIsCompensation() == 1) {
            String showStr = getString(R.string.terminal_compensation_flag) + "|" + model.getName();
            titleTv.setText(showStr);
        } else {
            titleTv.setText(model.getName());
        }
        return convertViewToBitmap(view);
    }

    /**
     * 更新选中点
     */
    private void updateSelectMarker(int i) {
        // Redraws the previously selected marker as unselected at its own index and draws the
        // terminal at index i as selected; nothing happens if i is already selected or lies beyond
        // the marker list.
        if (markers != null && markers.size() > i) {
            if (mSelectPosition != i) {
                TerminalInfoModel model = markerModels.get(i);
                if (model != null) {
                    // 重画上一个选中点
                    if (mSelectPosition >= 0 && mSelectModel != null) {
                        Bitmap bitmap = drawMarker(mSelectModel, false);
                        // Replaces the marker at the same index, so markers stays aligned with
                        // markerModels.
                        drawMarkerOnMap(new LatLng(mSelectModel.getPointX(), mSelectModel.getPointY()), bitmap, 1.0f, mSelectPosition);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    Bitmap bitmap = drawMarker(model, true);
                    drawMarkerOnMap(new LatLng(model.getPointX(), model.getPointY()), bitmap, 1.0f, i);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * 根据自定义控件生成图片
     */
    private static Bitmap convertViewToBitmap(View view) {
        // 使得View有固定的大小。
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 有了固定的大小，才能够在某一个位置固定的绘制，否则有可能无法绘制彻底。
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Measuring with UNSPECIFIED and laying out at the measured size gives the inflated view
        // real bounds, so the drawing cache holds the whole bubble.
        view.buildDrawingCache();


        return view.getDrawingCache();
    }

    /**
     * 在地图上添加marker
     */
    private Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon, float anchorY) {
        // Appends the new marker to markers, which keeps it in step with markerModels as long as
        // calls follow the same order; with no map or no point, nothing is added and null is
        // returned.
        if (mAMap == null || point == null) {
            return null;
        }
        Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, anchorY).position(point)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(markerIcon)));
        markers.add(marker);
        return marker;
    }

    /**
     * 在地图上替换指定位置的marker
     */
    private Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon, float anchorY, int position) {
        // Swaps the marker at the given index in place: the old marker is taken off the map and
        // out of the list, and the new one is inserted at the same index, so later indexes do not
        // shift.
        if (mAMap == null || point == null || markerIcon == null) {
            return null;
        }

        markers.get(position).remove();
        markers.remove(position);
        Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, anchorY).position(point)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(markerIcon)));
        markers.add(position, marker);
        return marker;
    }

    /**
     * Finds the clicked marker's index, takes its terminal from markerModels at that index and
     * uses indexOf to find the matching list row, which is checked and scrolled to. The highlight
     * then moves to this marker, and the list opens if it was closed. Returning true tells the map
     * the click was handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < markers.size(); i++) {
            if (marker.equals(markers.get(i))) {
                isScaleChange = false;
                isSearchTvClick = true;
                if (mAllTerminalModels != null) {
                    int index = mAllTerminalModels.indexOf(markerModels.get(i));
                    mAdapter.setItemChecked(index);
                    mListView.setSelection(index);
                    updateSelectMarker(i);
                    mSelectPosition = i;
                    mSelectModel = markerModels.get(i);
                    if (listShowType == 0) {
                        showOrHideList(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tapping empty map closes the list panel unless it is already closed.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (listShowType != 0) {
            hideList();
        }
    }

    /**
     * Stops and releases the client and clears the field, so the next doRequestLocation creates a
     * new one.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Releases the client without stopping it first; used when the screen is destroyed.
     */
    private void destroyLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    /**
     * The list action opens the list screen that matches the mode. Both handled actions return
     * false, and every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // 地图列表
            case R.id.action_done:
                Intent intent = new Intent();
                if (mType == 7) {
                    intent.setClass(this, TerminalSupervisionListActivity.class);
                    startActivity(intent);
                } else if (mType == 4) {
                    intent.setClass(this, TerminalPatrolListActivity.class);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                }
                flag = false;
                break;
            case R.id.action_filter:
                flag = false;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * The map view and the sensor listener follow the activity lifecycle; the sensor listener is
     * registered again on each resume and removed on each pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    /**
     * The map view stores its own state inside the activity's bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the map view, the location client, the user's position marker and the sensor
     * helper; the helper's marker is cleared before the helper is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        destroyLocation();
        if (mLocMarker != null) {
            mLocMarker.destroy();
        }
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once the location layer is enabled, which starts a location request.
        // The listener argument is not stored; the position is shown through the marker that
        // addMarker creates.
        LogUtils.d("activate ---- ");
        doRequestLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called by the map when the location layer is turned off; the client is stopped and
        // released.
        LogUtils.d("deactivate ---- ");
        stopLocation();
    }

    /**
     * 当前位置标记
     */
    private void addMarker(LatLng latlng) {
        // Adds the position marker only when none exists; later calls leave the existing marker
        // where it is.
        if (mLocMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable
                    .location_marker)));
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = mAMap.addMarker(options);
        }
    }

    /**
     * Draws the small green icon used for terminals beyond the first three, appending it to
     * markers so that indexes stay aligned.
     */
    private void addMarker2(LatLng latlng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable
                .marker_green)));
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        markers.add(mAMap.addMarker(options));
    }

    /**
     * 分析数据
     */
    private void analyzeData() {
        // Runs after each request that returns a list: it sets the count in the title, fills in
        // distances, then refreshes the adapter and the map.
        if (mAllTerminalModels != null) {
            mTotalNumTv.setText(String.format(getString(R.string.terminal_in_two_kilometers), mAllTerminalModels.size
                    ()));
            // The formatted title is kept so that a location fix less than 100 m from the last
            // point can restore it instead of reloading.
            mLastTotalTitleStr = mTotalNumTv.getText().toString();
            // Cleared here so that the next camera-center lookup may show the search button again.
            isSearchTvClick = false;
            // 设置距离
            if (currentLatlng != null) {
                // Straight-line distance in meters from the last location fix; for terminals
                // without coordinates this measures from the point (0, 0).
                for (TerminalInfoModel model : mAllTerminalModels) {
                    if (model != null) {
                        float distance = AMapUtils.calculateLineDistance(new LatLng(model.getPointX(), model
                                .getPointY()), currentLatlng);
                        model.setDistance(distance);
                    }
                }
            }
            // On the first load with results, item 0 is checked in the adapter and highlighted on
            // the map. mSelectPosition is still -1 when updateSelectMarker(0) runs, so no previous
            // marker is redrawn.
            if (isFrist) {
                if (mAllTerminalModels.size() > 0) {
                    mSelectModel = mAllTerminalModels.get(0);
                    mAdapter.updateData(mAllTerminalModels, 0);
                    updateMap(mAllTerminalModels);  //先移除，后添加
                    updateSelectMarker(0); // 更新选中点
                    mSelectPosition = 0;
                }
                isFrist = false;
            } else {
                // Later loads clear the selection, since the earlier marker indexes no longer
                // apply to the new data.
                mSelectModel = null;
                mSelectPosition = -1;
                mAdapter.updateData(mAllTerminalModels, mSelectPosition);
                updateMap(mAllTerminalModels);
            }
        }
        // Also covers an empty list after the branch above: the title and a toast report that no
        // terminals were found.
        if (mAllTerminalModels == null || mAllTerminalModels.size() == 0) {
            ToastUtils.show(mContext, R.string.nearby_no_terminal, Toast.LENGTH_SHORT);
            mTotalNumTv.setText(R.string.nearby_no_terminal);
        }
    }

    /**
     * 逆地理编码查询
     */
    private void doRegeocodeSearch(LatLonPoint point) {
        // Reuses one GeocodeSearch with this activity as listener, so its result arrives in
        // onRegeocodeSearched below.
        if (mGeocoderSearch == null) {
            mGeocoderSearch = new GeocodeSearch(mContext);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        }
        // Looks up the address within 100 m of the point using the AMap coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only acts when rCode is 0; then it takes the district code from the address and loads
        // terminals with position -2.
        if (rCode == 0) {
            if (result != null) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                if (address != null) {
                    lastAreaCode = result.getRegeocodeAddress().getAdCode();
                    doGetCountRegionTerminal(-2, lastAreaCode);
                }
            } else {
                Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Required by OnGeocodeSearchListener; only reverse geocoding is used here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /**
     * Clears each tag's isSelect flag, then adds one fixed-width label per tag with non-empty
     * content to the rank flow layout; the tag object is stored as the view's tag so the click
     * handler can read it back.
     */
    private void toInitRanksView(List<TagItem> models) {
        if (models != null) {
            for (TagItem item : models) {
                item.isSelect = false;
            }
            final int size = models.size();
            for (int j = 0; j < size; j++) {
                final TagItem itemModel = models.get(j);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(labelItemWidth, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    view.setLayoutParams(lp);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    tvTitle.setTag(itemModel);
                    tvTitle.setBackgroundResource(R.drawable.label_unselected);
                    tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    tvTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            allRankClick(tvTitle);
                        }
                    });
                    flTerminalRank.addView(view);
                }
            }
        }
    }

    /**
     * Flips the tag between selected and unselected, updates its colors and mSelectRanks, and then
     * reloads with position -1 for the last area and camera center.
     */
    private void allRankClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) { // 选中状态点击, 标签背景变为默认色
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                // Unselecting removes the tag from the selected list when it is present; otherwise
                // the tag is added.
                if (mSelectRanks.contains(item)) {
                    mSelectRanks.remove(item);
                } else {
                    mSelectRanks.add(item);
                }
            } else { // 默认状态点击,标签背景变为选中色
                item.isSelect = true;
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                mSelectRanks.add(item);
            }
            // Set so that the next camera-move-finish event is consumed without a center lookup.
            isFristLocation = true;
            doGetCountRegionTerminal(-1, lastAreaCode);
        }
    }

    /**
     * 初始化筛选内容
     *
     * @param models List<TagItem> models
     */
    private void toInitMarkView(List<TagItem> models) {
        // Same rendering as toInitRanksView, but for the mark flow layout, with taps routed to
        // allMarkClick.
        if (models != null) {
            for (TagItem item : models) {
                item.isSelect = false;
            }
            final int size = models.size();
            for (int j = 0; j < size; j++) {
                final TagItem itemModel = models.get(j);
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(labelItemWidth, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    view.setLayoutParams(lp);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    tvTitle.setTag(itemModel);
                    tvTitle.setBackgroundResource(R.drawable.label_unselected);
                    tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    tvTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            allMarkClick(tvTitle);
                        }
                    });
                    flTerminalMark.addView(view);
                }
            }
        }
    }

    /**
     * Flips the mark tag in the same way as allRankClick, but updates mSelectMarks, whose ids
     * become the terminalType parameter.
     */
    private void allMarkClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            final TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) { // 选中状态点击, 标签背景变为默认色
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                item.isSelect = false;
                if (mSelectMarks.contains(item)) {
                    mSelectMarks.remove(item);
                } else {
                    mSelectMarks.add(item);
                }
            } else { // 默认状态点击,标签背景变为选中色
                item.isSelect = true;
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
                mSelectMarks.add(item);
            }
            isFristLocation = true;
            doGetCountRegionTerminal(-1, lastAreaCode);
        }
    }

    /**
     * A user pan or zoom closes an open list; while isFristLocation is true, camera changes leave
     * the list as it is.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!isFristLocation && listShowType != 0) {
            listShowType = 0;
            hideList();
        }
    }

    /**
     * The first finish event after a code-driven move or a filter tap only clears isFristLocation.
     * Later ones, once a successful fix exists, reverse-geocode the new center, which updates
     * lastAreaCode and may reveal the search button.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isFristLocation && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            isScaleChange = true;
            getCenterPosition(cameraPosition.target.latitude, cameraPosition.target.longitude, isScaleChange);
        } else {
            isFristLocation = false;
        }
    }

    /**
     * 获取中心点位置
     */
    private void getCenterPosition(final double latitude, final double longitude, final boolean scaleChange) {
        // Uses a new GeocodeSearch with its own listener for each call, so these results never
        // reach onRegeocodeSearched above and never start a request by themselves.
        GeocodeSearch mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    mAddress = regeocodeResult.getRegeocodeAddress();
                    lastAreaCode = mAddress.getAdCode();
                    // The button appears only for moves the user made: isSearchTvClick is false,
                    // and the center is at least 100 m from the previous one. For example, a pan
                    // of 99.7 m floors to 99 and the button stays hidden.
                    if (scaleChange && !isSearchTvClick && lastCameraLatlng != null) {
                        LatLng currentLatLng = new LatLng(latitude, longitude);
                        int distance = (int) Math.floor(AMapUtils.calculateLineDistance(currentLatLng,
                                lastCameraLatlng));
                        if (distance >= 100) {
                            mSearchTv.setVisibility(View.VISIBLE);
                        }
                    }
                    // The reference point moves to this center after every lookup, so the 100 m
                    // check compares consecutive finished camera positions.
                    isSearchTvClick = false;
                    lastCameraLatlng = new LatLng(latitude, longitude);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        LatLonPoint lp = new LatLonPoint(latitude, longitude);
        // Searches within 200 m of the center for an address and its district code.
        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 请求数据
     */
    public void doGetCountRegionTerminal(final int position, final String areaCode) {
        // Nothing is sent without a network connection; otherwise the title shows the loading text
        // first.
        if (XHttpHelper.checkHttp(mContext)) {
            mTotalNumTv.setText(R.string.loading);
            String url = URLList.getFullUrl("/rest/terminalreport/count-region-terminal.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // The company id comes from the first non-empty source: the static menu constant, then
            // the shared preference, then the login model.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (!TextUtils.isEmpty(SharedHelper.getFindMenuCompanyId(mContext))) {
                params.put("comUuid", SharedHelper.getFindMenuCompanyId(mContext));
            } else if (mLoginModel != null) {
                params.put("comUuid", mLoginModel.getCompanyId());
            }
            // -1 comes from the search button and the filter tags, -2 from location fixes, reverse
            // geocoding and retries. -2 also requires a location fix, or the title asks for a new
            // location. Any other value returns before sending, leaving the loading text in the
            // title.
            if (position == -1) {
                params.put("areaCode", areaCode);
                // The reference point is sent only when a camera center is known and its latitude
                // is positive.
                if (lastCameraLatlng != null && lastCameraLatlng.latitude > 0) {
                    params.put("pointX", lastCameraLatlng.latitude);
                    params.put("pointY", lastCameraLatlng.longitude);
                }
            } else if (position == -2) {
                if (aMapLocation == null) {
                    mTotalNumTv.setText(R.string.request_location_again);
                    return;
                }
                params.put("areaCode", areaCode);
                if (lastCameraLatlng != null && lastCameraLatlng.latitude > 0) {
                    params.put("pointX", lastCameraLatlng.latitude);
                    params.put("pointY", lastCameraLatlng.longitude);
                }
            } else {
                return;
            }
            // Joins the selected rank contents with commas, so A and C selected in that order
            // gives "A,C"; the parameter is left out when no rank is selected.
            StringBuilder ranks = new StringBuilder();
            if (mSelectRanks != null && mSelectRanks.size() > 0) {
                for (int i = 0; i < mSelectRanks.size(); i++) {
                    if (i == mSelectRanks.size() - 1) {
                        ranks.append(mSelectRanks.get(i).content);
                    } else {
                        ranks.append(mSelectRanks.get(i).content).append(",");
                    }
                }
                params.put("grade", ranks.toString());
            }
            // Joins the selected mark ids in selection order, such as "YC,JC"; the parameter is
            // left out when no mark is selected.
            StringBuilder marks = new StringBuilder();
            if (mSelectMarks != null && mSelectMarks.size() > 0) {
                for (int i = 0; i < mSelectMarks.size(); i++) {
                    if (i == mSelectMarks.size() - 1) {
                        marks.append(mSelectMarks.get(i).id);
                    } else {
                        marks.append(mSelectMarks.get(i).id).append(",");
                    }
                }
                params.put("terminalType", marks.toString());
            }
            // Fixed values: level 5 and a 2000 m radius, and dataType "COM" in mode 7 or "ORG" in
            // mode 4.
            params.put("level", 5);
            if (mType == 7) {
                params.put("dataType", "COM");
            } else if (mType == 4) {
                params.put("dataType", "ORG");
            }
            params.put("distance", 2000);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, getString(R.string.loading),
                    false) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    // checkError returns the payload object, or null, in which case nothing below
                    // runs.
                    final JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取数据失败");
                    if (payload != null) {
                        // When the payload has a list, it replaces mAllTerminalModels and is
                        // analyzed. Without one, the map markers are cleared, while the adapter
                        // and the title keep their earlier content.
                        final JSONArray list = payload.optJSONArray("list");
                        Gson gson = new Gson();
                        if (list != null) {
                            Type type = new TypeToken<List<TerminalInfoModel>>() {
                            }.getType();
                            mAllTerminalModels = new Gson().fromJson(list.toString(), type);
                            analyzeData();//数据解析
                        } else {
                            Type type = new TypeToken<List<RegionAreaCollectModel>>() {
                            }.getType();
                            modelList = new ArrayList<>();
                            updateMap(null);
                        }
                        // Any response that passes checkError hides the search button, since the
                        // shown data now matches the area searched.
                        if (mSearchTv.getVisibility() == View.VISIBLE) {
                            mSearchTv.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    // This text is what titleClick compares against, so tapping the title after a
                    // failure resends with position -2.
                    mTotalNumTv.setText(R.string.data_request_again);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Sets the list to the half-open height and animates the popup's top margin by that height
     * plus dp50: up when closed, down when half open. At the end listShowType toggles, so 0
     * becomes 1 and any other value becomes 0.
     */
    private void showOrHideList(boolean isClick) {
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = middleSize * dp50;
        mListView.setLayoutParams(params);
        // For example, with dp50 of 150 px the list gets 3 × 150 = 450 px and the popup moves by
        // 600 px.
        final int totalHeight = params.height + dp50;
        if (isClick) {  //点击动画
            ValueAnimator va = ValueAnimator.ofFloat(0, totalHeight).setDuration(300);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPopupLl.getLayoutParams();
            final int margin = layoutParams.topMargin;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (listShowType == 0) {
                        layoutParams.topMargin = margin - (int) value;
                    } else if (listShowType == 1) {
                        layoutParams.topMargin = margin + (int) value;
                    }
                    mPopupLl.setLayoutParams(layoutParams);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listShowType = listShowType == 0 ? 1 : 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            va.start();
        }
    }

    private void hideList() {
        // Animates the popup's top margin from its current value to -dp50. For example, a margin
        // of -600 with dp50 of 150 animates the value to -450, leaving -600 - (-450) = -150. The
        // panel does not move when there are no terminals.
        if (mAllTerminalModels != null && mAllTerminalModels.size() > 0) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPopupLl.getLayoutParams();
            ValueAnimator va = ValueAnimator.ofFloat(0, layoutParams.topMargin + dp50).setDuration(300);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            final int margin = layoutParams.topMargin;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    layoutParams.topMargin = margin - (int) value;
                    mPopupLl.setLayoutParams(layoutParams);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Marks the panel closed only once the animation ends, so onAnimationUpdate
                    // during the slide still sees the old state.
                    listShowType = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            va.start();
        }
    }

    /**
     * Dragging from the closed state starts with a list of zero height.
     */
    private void onDown() {
        if (listShowType == 0) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = 0;
            mListView.setLayoutParams(params);
        }
    }

    /**
     * Snaps the list after a drag, using the current list height and direction to choose full,
     * half or closed, then animates there with listScrollTo.
     */
    private void onUp(boolean isUp) {
        int[] locFilter = new int[2];
        mFilterLl.getLocationOnScreen(locFilter);
        // bottom is the extra margin offset for the filter bar. If the bar's top lies on screen,
        // it is dp50 minus the visible part of the bar: with a 1920 px screen, the bar's top at
        // 1850 and dp50 of 150 px, that gives 150 - 70 = 80. If the bar is off screen, the offset
        // is dp50 when the list is closed and 0 otherwise.
        int bottom = 0;
        if (locFilter[1] < PxUtils.getDeviceHeight()) {
            bottom = dp50 - (PxUtils.getDeviceHeight() - locFilter[1]);
        } else {
            if (listShowType == 0) {
                bottom = dp50;
            }
        }
        if (isUp) {
            int listHeight = mListView.getLayoutParams().height;
            // Upward release: at least middleSize + 1 rows, or middleSize rows when starting
            // closed, opens fully. For example, with dp50 of 150, 650 px is at least 600, so the
            // list grows by maxHeight - 650.
            if (listHeight >= ((middleSize + 1) * dp50) || (listShowType == 0 && listHeight >= middleSize * dp50)) {  //全展开
                listScrollTo(true, maxHeight - listHeight, bottom, listHeight, 2);
                listShowType = 2;
            } else if (listHeight >= middleSize * dp50 && listHeight <= ((middleSize + 1) * dp50)) { //半展开
                listScrollTo(false, listHeight - middleSize * dp50, bottom, listHeight, 1);
                listShowType = 1;
            } else {
                // At least one row opens to half height; anything shorter closes, and the offset
                // then becomes the visible part of the filter bar.
                if (listHeight >= dp50) { //半展开
                    listScrollTo(true, middleSize * dp50 - listHeight, bottom, listHeight, 1);
                    listShowType = 1;
                } else { //默认关闭
                    listScrollTo(false, listHeight, PxUtils.getDeviceHeight() - locFilter[1], listHeight, 0);
                    listShowType = 0;
                }
            }
        } else {
            // Downward release uses looser thresholds: it stays fully open only within one row of
            // maxHeight, and anything from middleSize - 1 rows upward settles at half height.
            int listHeight = mListView.getLayoutParams().height;
            if (listHeight >= (maxSize - 1) * dp50) { //全展开
                listScrollTo(true, maxHeight - listHeight, bottom, listHeight, 2);
                listShowType = 2;
            } else if (listHeight >= middleSize * dp50 && listHeight <= (middleSize + 1) * dp50) { //半展开
                listScrollTo(false, listHeight - middleSize * dp50, bottom, listHeight, 1);
                listShowType = 1;

            } else if (listHeight >= ((middleSize - 1) * dp50)) { //半展开
                // Between middleSize - 1 and middleSize rows, the list grows up to the half
                // height.
                listScrollTo(true, middleSize * dp50 - listHeight, bottom, listHeight, 1);
                listShowType = 1;
            } else { //默认关闭
                listScrollTo(false, listHeight, PxUtils.getDeviceHeight() - locFilter[1], listHeight, 0);
                listShowType = 0;
            }
        }
    }

    /**
     * Applies one move step: the list grows by the upward movement, and the popup margin follows
     * within its limits.
     */
    private void onScroll(int distance) {
        // Caps a single step at 100 px either way; for example, a jump of 150 px is applied as
        // 100.
        if (Math.abs(distance) > 100) {
            distance = distance > 0 ? 100 : -100;
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // A negative distance (finger moving up) increases the height. In-range results are
        // written directly, and an out-of-range result is clamped to 0 or maxHeight only once,
        // until an in-range step sets lastHeightUpdate again.
        if ((params.height - distance <= maxHeight && params.height - distance >= 0)) {
            params.height -= distance;
            mListView.setLayoutParams(params);
            lastHeightUpdate = true;
        } else {
            if (lastHeightUpdate) {
                if (params.height - distance > maxHeight) {
                    params.height = maxHeight;
                } else if (params.height - distance < 0) {
                    params.height = 0;
                }
                mListView.setLayoutParams(params);
                lastHeightUpdate = false;
            }
        }

        // The margin moves only when it is within its allowed range for the drag direction: while
        // dragging down the margin must be at most -dp50, while dragging up at least minus the
        // list height minus 2 × dp50.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPopupLl.getLayoutParams();
        boolean now;
        if (distance > 0) { //向下滑动时
            now = lp.topMargin <= -dp50;
        } else { //向上滑动时
            now = lp.topMargin >= (-mListView.getHeight() - dp50 * 2);
        }
        if (now) {
            // The margin is clamped between -(list height + 2 × dp50) and -dp50. For example, a
            // 450 px list with dp50 of 150 gives limits of -750 and -150.
            int maxMargin = -(params.height + dp50 + dp50);
            int minMargin = -dp50;
            if (maxMargin > lp.topMargin + distance) {
                lp.topMargin = maxMargin;
            } else if (lp.topMargin + distance > minMargin) {
                lp.topMargin = minMargin;
            } else {
                lp.topMargin += distance;
            }
            mPopupLl.setLayoutParams(lp);
        }
    }

    /**
     * Animates the list height by distance in the given direction and the popup margin by bottom +
     * distance over 300 ms. listShowType becomes type only when the animation ends.
     */
    private void listScrollTo(final boolean isUp, final float distance, final int bottom, final int height, final int type) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPopupLl.getLayoutParams();
        final int margin = layoutParams.topMargin;
        final ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Lets the first frame beyond distance write the exact final height once.
        lastHeightUpdate = true;
        ValueAnimator va = ValueAnimator.ofFloat(0, bottom + distance).setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // While the animated value is within distance, the height follows it. Past that
                // point only the margin keeps moving, by the extra bottom offset.
                if (value <= Math.abs(distance)) {
                    if (params.height <= maxHeight && params.height >= 0) {
                        if (isUp) {
                            params.height = height + (int) value;
                        } else {
                            params.height = height - (int) value;
                        }
                        mListView.setLayoutParams(params);
                    }
                } else {
                    if (lastHeightUpdate) {
                        if (isUp) {
                            params.height = height + (int) distance;
                        } else {
                            params.height = height - (int) distance;
                        }
                        mListView.setLayoutParams(params);
                        lastHeightUpdate = false;

                    }
                }
                // Moving up lowers the top margin, which lifts the popup; moving down raises it.
                if (isUp) {
                    layoutParams.topMargin = margin - (int) value;
                } else {
                    layoutParams.topMargin = margin + (int) value;
                }
                mPopupLl.setLayoutParams(layoutParams);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-arms the single clamping write for later drags and animations.
                listShowType = type;
                lastHeightUpdate = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    /**
     * Handles each one-shot location result. A successful fix centers the map, places the position
     * marker and, when needed, starts a reload; a failed one leaves a retry message in the title.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Error code 0 is success; only then are the fix, the city and the zoom taken over.
            if (null != loc && loc.getErrorCode() == 0) {
                mZoom = initZoom;
                aMapLocation = loc;
                mCity = loc.getCity();
                // After an earlier reference point exists, a fix less than 100 m away does not
                // reload and only restores the cached title, which replaces the "locating" or
                // loading text.
                if (lastCameraLatlng != null) {
                    LatLng currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    int distance = (int) Math.floor(AMapUtils.calculateLineDistance(currentLatLng, lastCameraLatlng));
                    if (distance >= 100) {
                        // The fix becomes both the distance origin and the reference point sent
                        // with the request.
                        lastCameraLatlng = currentLatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                        String mLastAreaCode = loc.getAdCode();
                        // The fix's own district code is used when present. Otherwise reverse
                        // geocoding of the point supplies it, and onRegeocodeSearched then sends
                        // the request.
                        if (!TextUtils.isEmpty(mLastAreaCode)) {
                            doGetCountRegionTerminal(-2, mLastAreaCode);
                            lastAreaCode = mLastAreaCode;
                        } else {
                            doRegeocodeSearch(new LatLonPoint(currentLatlng.latitude, currentLatlng.longitude));
                        }
                    } else {
                        if (!TextUtils.isEmpty(mLastTotalTitleStr)) {
                            mTotalNumTv.setText(mLastTotalTitleStr);
                        }
                    }
                } else {
                    lastCameraLatlng = currentLatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    String mLastAreaCode = loc.getAdCode();
                    if (!TextUtils.isEmpty(mLastAreaCode)) {
                        doGetCountRegionTerminal(-2, mLastAreaCode);
                        lastAreaCode = mLastAreaCode;
                    } else {
                        doRegeocodeSearch(new LatLonPoint(currentLatlng.latitude, currentLatlng.longitude));
                    }
                }
                // Only the first fix creates the marker; the sensor helper is given whatever
                // marker exists.
                addMarker(currentLatlng);
                if (mSensorHelper != null) {
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
                // Set before moving the camera, so the finish event of this code-driven move is
                // consumed instead of triggering a center lookup.
                isFristLocation = true;
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, mZoom));
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                    locationDialog = null;
                }
                // The client is stopped and released after each successful fix; the next fix needs
                // doRequestLocation or activate.
                stopLocation();
            } else {
                // 12、13 为缺少定位权限
                if (loc != null && (loc.getErrorCode() == 12 || loc.getErrorCode() == 13)) {
                    // The permission dialog is created only when none is tracked; a later
                    // successful fix dismisses it and clears the field.
                    if (locationDialog == null) {
                        locationDialog = AMapUtil.showLocationPermission(mContext);
                    }
                    mTotalNumTv.setText(R.string.request_location_again);
                } else {
                    mTotalNumTv.setText(R.string.request_location_again);
                }
            }
        }
    };
}
