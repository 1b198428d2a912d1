package com.quadania.tw.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.map.MapRequestAgainActivity;
import com.quadania.tw.activity.photo.TakePhotoActivity;
import com.quadania.tw.adapter.ThreePicAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.MapPoiModel;
import com.quadania.tw.model.attendance.AttendanceModel;
import com.quadania.tw.model.attendance.AttendanceSetupModel;
import com.quadania.tw.model.attendance.AttendanceShiftModel;
import com.quadania.tw.model.attendance.AttendanceUploadModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.model.attendance.WorkInfoModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.LimitedEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 *
 */
public class AttendanceActivity extends BaseActionBarActivity implements LocationSource,
        View.OnClickListener {

    /**
     * Request code for the image preview screen; its result replaces the photo list with the URLs
     * the user kept.
     */
    private static final int RESULT_PIC_CHANGE = 10;
    /**
     * Request codes for the address and shift selectors; onActivityResult branches on them and
     * applies the returned parcelable "result".
     */
    public static final int WORK_ADDRESS_SELECT = 0x1001;
    public static final int ATTENDANCE_SHIFT_SELECT = 0x1002;
    /**
     * Built once by showSignInPopupWindow and then reused, so the sign_in_* views, remark_tv and
     * mPicGrid stay null until the popup has been shown the first time.
     */
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private String mImgFile;
    private ThreePicAdapter mPicAdapter;
    private ExpandableHeightGridView mPicGrid;
    /**
     * Photo URIs followed by the marker entries "plus" and "minus", which the grid shows as the
     * add cell and the delete-mode cell; getPicStr and the preview intent leave the markers out.
     */
    private ArrayList<String> mPicData;
    /**
     * Behavior type of the pending sign: 1 for clocking on and 88 for clocking off. It comes from
     * the "type" extra (default 1) and is then set by the two buttons before the popup opens.
     */
    private int mType;
    /**
     * Server time in milliseconds. Zero means it is unknown, either because the request failed or
     * because there was no network, and doSubmit refuses to submit while it is zero or below.
     */
    private long timestamp;
    /**
     * Time that stands for the attendance day. It equals the server time, or is moved one day back
     * when that time falls before the shift's earliest sign time. It supplies the date key for
     * local database rows and the signTime query parameter.
     */
    private long doSignTime;
    /**
     * Coordinates of the fix used for the submission. They are written by checkWorkAddress and by
     * the re-locate result, and a latitude above zero is read as "a location is known".
     */
    private double longitude, latitude;
    /**
     * Address text of the fix; together with a positive latitude it decides whether real
     * coordinates go into the upload.
     */
    private String mLocationName;
    /**
     * Only saved and restored with the instance state; initData needs it to be non-empty before it
     * shows a restored time.
     */
    private String mLocationTitle;

    /**
     * Last successful fix from either kind of request; gotoMapRequestAgainActivity passes it to
     * the re-locate screen.
     */
    private LatLng mCurrentLatlng;
    /**
     * Views inside the sign-in popup, bound lazily by showSignInPopupWindow.
     */
    private TextView sign_in_time_tv, sign_in_time_state, sign_in_address_tv, sign_in_address_state;
    private LimitedEditText remark_tv;
    private TextView reset_tv;
    private Button submit_btn;
    private TextView current_time_tv, work_time_tv, work_address_tv, work_address_tv_left, attendance_date_tv;
    private LinearLayout today_sign_layout, empty_sign_layout;
    private StickyListHeadersListView today_attendance_lv;
    private Button work_on_btn, work_off_btn;
    /**
     * Today's records as returned by the server. Each successful fetch replaces the whole
     * reference with a new Gson-built list.
     */
    private List<AttendanceModel> mTodayAttendanceModels;
    /**
     * Adapter for the list; it is given the merged list again through updateData after every
     * rebuild.
     */
    private TodayAttendanceAdapter mTodayAttendanceAdapter;
    /**
     * First entry of attendanceSetupList. An attendanceType of 1 turns on the time and distance
     * checks, while 3 marks both as normal.
     */
    private AttendanceSetupModel mAttendanceSetupModel;
    /**
     * Every shift the configuration offers; the first one becomes mSelectShiftModel each time the
     * configuration is parsed.
     */
    private ArrayList<AttendanceShiftModel> mAttendanceShiftModels;
    /**
     * Candidate sign locations. For terminal attendance they are built from the terminal list, so
     * the same nearest-address logic serves both kinds.
     */
    private ArrayList<WorkInfoModel> mWorkInfoModels;
    //当前选中的班次
    private AttendanceShiftModel mSelectShiftModel;
    //已经选中的工作地址
    private WorkInfoModel mNearestModel = null;
    /**
     * Closest address found during the popup's range check. It is kept in a field because the
     * switch dialog's listener reads it later.
     */
    private WorkInfoModel mNewModel = null;
    /**
     * Whole metres, rounded down, from the popup fix to mNearestModel. The value -1 means no
     * distance has been measured yet, and gotoCamera then leaves the distance prefix out.
     */
    private int waterDistance = -1;
    /**
     * Business type from the configuration. A value of 1 switches labels to terminal wording, and
     * the value also decides which address list key is parsed.
     */
    private int busType = 0;
    /**
     * Admin flag from the configuration; when it is true the options menu is rebuilt.
     */
    private boolean isAdmin;
    private ImageView work_time_arrow, address_select_arrow;
    private String companyId;
    private String orgName;
    private String orgId;
    /**
     * Set when today's records request has finished. initDummyTodayAttendance rebuilds nothing
     * until this flag and the two below are all true.
     */
    private boolean getTodayAttendanceFinish;
    /**
     * Becomes true only after a successful configuration fetch, and is reset to false at the start
     * of every fetch. doGetMyTodayAttendance does nothing while it is false, even when cached
     * configuration was applied.
     */
    private boolean getAttendanceFinish;
    /**
     * Set when the page-level server-time request finishes, whether it succeeded or failed.
     */
    private boolean getServerTimeFinish;
    private List<AttendanceModel> mAllTodayAttendanceModels;
    /**
     * Becomes true once a submit request has finished; it is passed to the local database query
     * for today's rows.
     */
    private boolean haveDone;
    /**
     * Deadline for clocking on, computed by checkSignTime.
     */
    private long mWorkStartTimeStamp;
    /**
     * Shift end time for clocking off, computed by checkSignTime.
     */
    private long mWordEndTimeStamp;
    /**
     * Existing record for the same type and shift, found by doSubmit. It is a field because the
     * confirm dialog's listener uses its client id.
     */
    private AttendanceModel lastModel;
    //1：进入页面时的定位 2：签到弹窗中的定位
    private int requestLocationAction = 1;
    private AMapLocation aMapLocation1; //第一次回去打开界面后的位置
    /**
     * Set back to null at every doRequestLocation call, so it holds a fix only after a successful
     * fix since the most recent request.
     */
    private AMapLocation aMapLocation2; //考勤界面输入的位置，以此位置为准

    /**
     * Restores saved state, inflates the layout, binds the views and starts loading, in that
     * order, then listens for broadcasts that ask for today's records to be refreshed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here fills the saved fields before initData reads timestamp and the location
        // names. The framework also calls onRestoreInstanceState after onStart, which writes the
        // same values a second time.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        setContentView(R.layout.activity_attendance_layout);
        initActionBar();
        initView();
        initData();
        // Registered on mContext and unregistered in onDestroy; every broadcast reloads today's
        // records through doGetMyTodayAttendance.
        mContext.registerReceiver(mSignDataUpdateReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_MY_TODAY_ATTENDANCE_UPDATE));
    }

    /**
     * Places a help icon at the right of the action bar through a custom view; tapping it opens
     * the FAQ page in the shared web-view activity.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View mDetailActionView = View.inflate(mContext, R.layout.view_actionbar_task_detail, null);
        RelativeLayout helpMenu = (RelativeLayout) mDetailActionView.findViewById(R.id.alarm_root);
        ImageView img = (ImageView) mDetailActionView.findViewById(R.id.icon_alarm);
        img.setImageResource(R.drawable.help_icon);
        helpMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fast-double-click guard stops two taps in quick succession from opening the
                // page twice.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.setData(Uri.parse("http://faq.example/faq/8a98150f5cf41f0a015d0ba834546950"));
                    startActivity(intent);

                }
            }
        });
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        actionBar.setCustomView(mDetailActionView, lp);
        actionBar.setTitle(R.string.do_attendance);
    }

    /**
     * Binds the views of the main screen only; the popup's views are bound later, inside
     * showSignInPopupWindow.
     */
    private void initView() {
        inflater = LayoutInflater.from(mContext);
        current_time_tv = (TextView) findViewById(R.id.current_time_tv);
        work_time_tv = (TextView) findViewById(R.id.work_time_tv);
        work_address_tv_left = (TextView) findViewById(R.id.work_address_tv_left);
        work_address_tv = (TextView) findViewById(R.id.work_address_tv);
        address_select_arrow = (ImageView) findViewById(R.id.address_select_arrow);
        work_time_arrow = (ImageView) findViewById(R.id.work_time_arrow);
        today_sign_layout = (LinearLayout) findViewById(R.id.today_sign_layout);
        today_attendance_lv = (StickyListHeadersListView) findViewById(R.id.today_attendance_lv);
        empty_sign_layout = (LinearLayout) findViewById(R.id.empty_sign_layout);
        work_on_btn = (Button) findViewById(R.id.work_on_btn);
        work_off_btn = (Button) findViewById(R.id.work_off_btn);
        attendance_date_tv = (TextView) findViewById(R.id.attendance_date_tv);
        findViewById(R.id.work_address_rel).setOnClickListener(this);
        findViewById(R.id.work_shift_rel).setOnClickListener(this);
        work_on_btn.setOnClickListener(this);
        work_off_btn.setOnClickListener(this);
        current_time_tv.setOnClickListener(this);

        mTodayAttendanceModels = new ArrayList<>();
        mAllTodayAttendanceModels = new ArrayList<>();
        // The adapter is built around mAllTodayAttendanceModels. Code that replaces that list
        // hands the new one over through updateData.
        mTodayAttendanceAdapter = new TodayAttendanceAdapter(mContext, mAllTodayAttendanceModels);
        today_attendance_lv.setAdapter(mTodayAttendanceAdapter);
        // A tap on any row opens the attendance detail screen with the current busType; the tapped
        // position is not used.
        today_attendance_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent inte = new Intent(mContext, AttendanceDetailActivity.class);
                inte.putExtra("busType", busType);
                startActivity(inte);
            }
        });
    }

    /**
     * Reads the company id and initial type from the intent, then starts the server-time request
     * (page label), the configuration request and the page-level location fix without waiting for
     * any of them.
     */
    private void initData() {
        companyId = getIntent().getStringExtra("companyId");
        mType = getIntent().getIntExtra("type", 1);
        // A restored time is shown only when the title, the name and a positive timestamp were all
        // restored; doHttpServerTime then overwrites it.
        if (!TextUtils.isEmpty(mLocationTitle) && !TextUtils.isEmpty(mLocationName) && timestamp > 0) {
            current_time_tv.setText(DateUtils.getFormatDataThree(timestamp));
        }
        doHttpServerTime(1);
        getOrdinaryAttendance();
        // The fix is requested from a new thread; the result reaches locationListener with
        // requestLocationAction set to 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRequestLocation(1);
            }
        }).start();
    }

    /**
     * Reloads today's records whenever another screen broadcasts that they changed.
     */
    BroadcastReceiver mSignDataUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doGetMyTodayAttendance();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases, in this order, the receiver registered in onCreate, the popup and the location
     * client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSignDataUpdateReceiver != null) {
            unregisterReceiver(mSignDataUpdateReceiver);
        }
        dismissPopupWindow();
        destroyLocation();
    }

    /**
     * 定位
     *
     * @param action action
     */
    private void doRequestLocation(int action) {
        // Builds the location client the first time it is needed, or again after destroyLocation.
        // Clearing aMapLocation2 and recording the action before startLocation lets the listener
        // route the next fix correctly.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(getDefaultOption());
            locationClient.setLocationListener(locationListener);
        }
        aMapLocation2 = null;
        requestLocationAction = action;
        locationClient.startLocation();
    }

    /**
     * Created lazily in doRequestLocation and set back to null in destroyLocation.
     */
    private AMapLocationClient locationClient = null;
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Asks for a single high-accuracy fix that includes an address, so getAddress can later
        // supply mLocationName. The HTTP timeout is 30000 ms (30 s), and the cache is off so each
        // request needs a fresh fix.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位请求超时时间，单位是毫秒
        mOption.setHttpTimeOut(30000);
        //地址信息
        mOption.setNeedAddress(true);
        // 设置是否只定位一次
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(false);
        // 设置定位协议为http
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置是否使用传感器
        mOption.setSensorEnable(false);
        // 设置是否开启WiFi扫描
        mOption.setWifiScan(true);
        //设置是否使用缓存
        mOption.setLocationCacheEnable(false);
        return mOption;
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Called from deactivate; it expects the client to have been created already.
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */

    private void destroyLocation() {
        // Frees the client and clears the field so a later request builds a new one.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Routes a one-shot fix by requestLocationAction. Action 1 is the page-open fix used to pick
     * the nearest address. Action 2 is the popup fix, applied only while the popup is showing; it
     * also serves as the page-open fix when none has arrived.
     * mCurrentLatlng is updated by either, and is later used by the re-locate screen.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Only an error code of 0 counts as a usable fix. On any other code or a null fix, a popup
        // request switches the address label to the retry text and makes it clickable; tapping it
        // runs doRequestLocation(2) again through onClick.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    if (requestLocationAction == 1) {
                        aMapLocation1 = loc;
                        // A page-level fix picks the nearest address again, replacing any address
                        // chosen earlier.
                        initWorkAddress();
                    } else if (requestLocationAction == 2) {
                        aMapLocation2 = loc;
                        if (aMapLocation1 == null) {
                            aMapLocation1 = loc;
                            initWorkAddress();
                        }
                        // If the popup has already been closed, the fix only updates the stored
                        // state and changes no labels.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            workAddressOutValidRange();
                        }
                    }
                    mCurrentLatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                } else {
                    if (requestLocationAction == 2) {
                        sign_in_address_tv.setText(R.string.request_location_again);
                        sign_in_address_tv.setClickable(true);
                        sign_in_address_state.setText(R.string.address_exception2);
                        sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                    // For error codes 12 and 13 a location-permission prompt is shown, whichever
                    // action made the request.
                    if (loc.getErrorCode() == 12
                            || loc.getErrorCode() == 13) {
                        AMapUtil.showLocationPermission(mContext);
                    }
                }
            } else {
                // A null fix is handled like a failed popup fix; a page-level request ignores it
                // silently.
                if (requestLocationAction == 2) {
                    sign_in_address_tv.setText(R.string.request_location_again);
                    sign_in_address_tv.setClickable(true);
                    sign_in_address_state.setText(R.string.address_exception2);
                    sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                }
            }
        }
    };

    /**
     * Left empty: fixes arrive through locationListener, not through the LocationSource listener.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
    }

    @Override
    public void deactivate() {
        stopLocation();
    }

    /**
     * Brings back the photo list, server time, coordinates and location names saved by
     * onSaveInstanceState; for the numeric and string values, the current field values serve as
     * defaults.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("onRestoreInstanceState ====  " + mLocationTitle);
        // Becomes null when no list was saved; showSignInPopupWindow then creates an empty one.
        mPicData = savedInstanceState.getStringArrayList("pics");
        timestamp = savedInstanceState.getLong("timestamp", timestamp);
        longitude = savedInstanceState.getDouble("longitude", longitude);
        latitude = savedInstanceState.getDouble("latitude", latitude);
        mLocationTitle = savedInstanceState.getString("locationTitle", mLocationTitle);
        mLocationName = savedInstanceState.getString("locationName", mLocationName);
        LogUtils.d("onRestoreInstanceState ====  locationName=" + mLocationName + ",mLocationTitle= " + mLocationTitle);
    }

    /**
     * Saves what onRestoreInstanceState reads back, under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d("mLocationTitle ====  " + mLocationTitle);
        outState.putStringArrayList("pics", mPicData);
        outState.putLong("timestamp", timestamp);
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        outState.putString("locationTitle", mLocationTitle);
        outState.putString("locationName", mLocationName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time, so the visibility set below applies on
        // every preparation, including the one started by invalidateOptionsMenu for admins.
        if (menu != null) menu.clear();
        getMenuInflater().inflate(R.menu.sign_more_menu, menu);
        // The subordinate and ranking items are always hidden here, whatever isAdmin holds.
        menu.findItem(R.id.subordinate_sign_item).setVisible(false);
        menu.findItem(R.id.attendance_rank_time).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent inte;
        switch (id) {
            case R.id.my_sign_item:
                inte = new Intent(mContext, AttendanceDetailActivity.class);
                inte.putExtra("busType", busType);
                startActivity(inte);
                break;
            case R.id.subordinate_sign_item:
                startActivity(new Intent(mContext, DepGroupActivity.class));
                break;
            case R.id.sign_alarm_set_item:
                startActivity(new Intent(this, AttendanceAlarmSetActivity.class));
                break;
            case R.id.attendance_rank_time:
                //考勤排行
                Intent intent = new Intent(this, DepAttendanceRankActivity.class);
                //组织ID
                intent.putExtra("dep_uuid", orgId);
                //组织
                intent.putExtra("dep_name", orgName);
                //当前的公司ID
                if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                    intent.putExtra("com_uuid", FindConstant.FIND_MENU_COMPANY_ID);
                } else {
                    if (mLoginModel != null) {
                        intent.putExtra("com_uuid", mLoginModel.getCompanyId());
                    }
                }
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled result leaves all state as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                mImgFile = "file://" + data.getStringExtra("path");
                if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                    // Rebuilds the marker tail around the new photo. With fewer than 9 entries
                    // both markers return; at exactly 9 only "minus" returns, which hides the add
                    // cell. Example: 3 photos → markers removed → photo 4 added → size 4 → [p1,
                    // p2, p3, p4, plus, minus].
                    mPicData.remove("plus");
                    mPicData.remove("minus");
                    mPicData.add(mImgFile);
                    if (mPicData.size() < 9) {
                        mPicData.add("plus");
                        mPicData.add("minus");
                    } else if (mPicData.size() == 9) {
                        mPicData.add("minus");
                    }
                    if (mPicAdapter != null) {
                        mPicAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                // Replaces the photos with the URLs the preview kept. "plus" is added below 9
                // entries, and "minus" only once more than one entry exists. Example: 0 URLs →
                // [plus]; 9 URLs → [nine URLs, minus].
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                if (mPicData.size() < 9) {
                    mPicData.add("plus");
                }
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                if (mPicAdapter != null) {
                    mPicAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == WORK_ADDRESS_SELECT) {
                // Takes the address the user picked. The label changes only when it has a name,
                // and waterDistance is not recalculated here.
                mNearestModel = data.getParcelableExtra("result");
                if (mNearestModel != null && !TextUtils.isEmpty(mNearestModel.getAddressName())) {
                    work_address_tv.setText(mNearestModel.getAddressName());
                }
            } else if (requestCode == ATTENDANCE_SHIFT_SELECT) {
                // A new shift changes which placeholder rows and which local records belong to it,
                // so today's records are loaded again.
                mSelectShiftModel = data.getParcelableExtra("result");
                if (mSelectShiftModel != null) {
                    work_time_tv.setText(mSelectShiftModel.getShiftName());
                    doGetMyTodayAttendance();
                }
            } else if (requestCode == 2001) {
                // Result of the re-locate screen: refreshes the popup's server time and rates the
                // returned location instead of aMapLocation2.
                doHttpServerTime(2);
                CardLocation location = data.getParcelableExtra("location");
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    mLocationName = location.getLocationName();
                    // A latitude above zero and a selected address are both needed to measure;
                    // otherwise the labels ask for a new location and become tappable.
                    if (latitude > 0 && mNearestModel != null) {
                        // Straight-line metres, rounded down. Example: 152.7 m → 152.
                        waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(mNearestModel.getLocationX(), mNearestModel.getLocationY())));
                        // Attendance type 1 compares with the address's valid range, and a
                        // distance equal to the range still counts as normal. Type 3 is always
                        // normal, and other types leave the state label as it was.
                        if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 1) {
                            if (waterDistance <= mNearestModel.getValidRange()) {
                                sign_in_address_state.setText(R.string.address_normal);
                                sign_in_address_state.setTextColor(getResources().getColor(R.color.color_green));
                            } else {
                                sign_in_address_state.setText(R.string.address_exception);
                                sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                            }
                        } else if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 3) {
                            sign_in_address_state.setText(R.string.address_normal);
                            sign_in_address_state.setTextColor(getResources().getColor(R.color.color_green));
                        }
                        // A busType of 1 uses terminal wording; every other value uses sign-in
                        // address wording.
                        if (busType == 1) {
                            sign_in_address_tv.setText(getString(R.string.sign_terminal_name) + "距终端" + waterDistance + "米 " + mNearestModel.getAddressName());
                        } else {
                            sign_in_address_tv.setText(getString(R.string.sign_in_address) + "距" + waterDistance + "米 " + mNearestModel.getAddressName());
                        }
                        // A measured location turns off tapping to retry; the failure branch turns
                        // it back on.
                        sign_in_address_tv.setClickable(false);
                    } else {
                        sign_in_address_state.setText(R.string.address_exception2);
                        sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                        if (busType == 1) {
                            sign_in_address_tv.setText(getString(R.string.sign_terminal_name) + getString(R.string.request_location_again));
                        } else {
                            sign_in_address_tv.setText(getString(R.string.sign_in_address) + getString(R.string.request_location_again));
                        }
                        sign_in_address_tv.setClickable(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_time_tv:
                // A retry is made only when the label shows the failure text that doHttpServerTime
                // sets, which contains this substring.
                if (current_time_tv.getText().toString().contains("重新获取")) {
                    current_time_tv.setText(R.string.get_server_time);
                    doHttpServerTime(1);
                }
                break;
            case R.id.work_shift_rel:
                // The shift row either fetches the configuration again when the failure text is
                // showing, or opens the shift selector when at least one shift exists.
                if (!TextUtils.isEmpty(work_time_tv.getText().toString())) {
                    if (work_time_tv.getText().toString().equals(getString(R.string.location_time_fail))) {
                        getOrdinaryAttendance();
                    } else {
                        if (mAttendanceShiftModels != null && mAttendanceShiftModels.size() > 0) {
                            Intent intent = new Intent(this, AttendanceShiftSelectActivity.class);
                            intent.putParcelableArrayListExtra("extra_data", mAttendanceShiftModels);
                            intent.putExtra("select_model", mSelectShiftModel);
                            startActivityForResult(intent, ATTENDANCE_SHIFT_SELECT);
                        }
                    }
                }
                break;
            case R.id.work_time_tv:
                if (work_time_tv.getText().toString().equals(R.string.location_time_fail)) {
                    getOrdinaryAttendance();
                }
                break;
            case R.id.work_address_rel:
                // Three label states: after a load failure the configuration is fetched again,
                // with no addresses configured a toast is shown, and otherwise the selector opens
                // with the list and the current choice.
                if (!TextUtils.isEmpty(work_address_tv.getText().toString())) {
                    if (work_address_tv.getText().toString().equals(getString(R.string.location_fail_click))) {
                        getOrdinaryAttendance();
                    } else if (work_address_tv.getText().toString().equals(getString(R.string.location_address_not_setup))) {
                        ToastUtils.show(mContext, R.string.location_setup_cannot_open, Toast.LENGTH_SHORT);
                    } else {
                        if (mWorkInfoModels != null && mWorkInfoModels.size() > 0) {
                            Intent intent = new Intent(this, WorkAddressSelectActivity.class);
                            intent.putParcelableArrayListExtra("extra_data", mWorkInfoModels);
                            intent.putExtra("select_model", mNearestModel);
                            intent.putExtra("bus_type", busType);
                            startActivityForResult(intent, WORK_ADDRESS_SELECT);
                        }
                    }
                }
                break;
            case R.id.work_on_btn:
                // mType is set before the popup opens because checkSignTime, called from the
                // popup's server-time callback, branches on it.
                mType = 1;
                showSignInPopupWindow();
                break;
            case R.id.work_off_btn:
                // Clock-off uses behavior type 88 in the model, the placeholder rows and the time
                // check.
                mType = 88;
                showSignInPopupWindow();
                break;
            case R.id.reset_tv:
                // Opens the manual re-locate screen; its result comes back under request code
                // 2001.
                gotoMapRequestAgainActivity();
                break;
            case R.id.sign_in_address_tv:
                // The address label is clickable only after a failed popup fix, so this is the
                // retry.
                doRequestLocation(2);
                break;
            case R.id.submit_btn:
                doSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到重新获取screen
     */
    private void gotoMapRequestAgainActivity() {
        // Sends the current fix (only when its latitude is non-zero), the address text and the
        // selected address's coordinates to the re-locate screen. The result returns through
        // request code 2001.
        Intent intent = new Intent(this, MapRequestAgainActivity.class);
        SalesSystemMapShowModel model = new SalesSystemMapShowModel();
        if (mCurrentLatlng != null && mCurrentLatlng.latitude != 0) {
            model.setActualAddressX(mCurrentLatlng.latitude);
            model.setActualAddressY(mCurrentLatlng.longitude);
        }
        if (!TextUtils.isEmpty(mLocationName)) {
            model.setActualAddressName(mLocationName);
        }
        if (mNearestModel != null) {
            model.setTerminalX(mNearestModel.getLocationX());
            model.setTerminalY(mNearestModel.getLocationY());
            model.setTerminalLocationName(mNearestModel.getAddressName());
        }
        model.setType(busType);
        intent.putExtra("location", model);
        startActivityForResult(intent, 2001);
    }

    /**
     * 提交签到，同一班次已有签到记录时先确认覆盖
     */
    private void doSubmit() {
        // Refuses to submit without a server time. It then looks for a non-placeholder record with
        // the same type and shift; if one exists, the user must confirm the overwrite, which first
        // deletes that record's local row by client id.
        if (!Utils.isFastDoubleClick()) {
            if (timestamp <= 0) {
                ToastUtils.show(mContext, R.string.sign_time_exception8, Toast.LENGTH_LONG);
            } else {
                // Cleared each time so a match left over from an earlier submit cannot be deleted
                // by mistake.
                lastModel = null;
                if (mAllTodayAttendanceModels != null && mAllTodayAttendanceModels.size() > 0) {
                    for (AttendanceModel model : mAllTodayAttendanceModels) {
                        if (model.getBehaviorType() == mType && !TextUtils.isEmpty(model.getShiftId()) && model.getShiftId().equals(mSelectShiftModel.getShiftUuid()) && !model.isDummy()) {
                            lastModel = model;
                            break;
                        }
                    }
                    if (lastModel != null) {
                        String message;
                        if (mType == 1) {
                            message = mContext.getResources().getString(R.string.today_sign_in_have);
                        } else {
                            message = mContext.getResources().getString(R.string.today_sign_out_have);
                        }
                        Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder),
                                message, mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting the earlier local row before the new submit
                                        // keeps the local store from holding two rows for one
                                        // shift and type.
                                        AttendanceDbHelper locationDbHelper = AttendanceDbHelper.getInstance();
                                        locationDbHelper.openDatabase();
                                        locationDbHelper.deleteDataByUUID(lastModel.getClientId());
                                        locationDbHelper.closeDatabase();
                                        new SubmitEditTask().executeNew();
                                    }
                                }, mContext.getResources().getString(R.string.cancel), null);
                        dialog.show();
                    } else {
                        new SubmitEditTask().executeNew();
                    }
                } else {
                    new SubmitEditTask().executeNew();
                }
            }
        }
    }


    /**
     * onPreExecute copies the current screen state into an upload model, doInBackground builds the
     * request parameters including photo bytes, and onPostExecute shows the syncing row and then
     * posts the request.
     */
    private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Built in doInBackground and handed to toSendJson in onPostExecute.
         */
        private XHttpParams params;
        private AttendanceUploadModel attendanceUploadModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("签到中...", false);
            attendanceUploadModel = new AttendanceUploadModel();
            // A random UUID with the dashes removed, 32 hex characters. The client id links this
            // upload to its row in uploadError and to its local row in doSubmit.
            attendanceUploadModel.setClientId(UUID.randomUUID().toString().replace("-", ""));
            attendanceUploadModel.setBehaviorType(mType);
            // The start time is the server time and the end time is 0.
            attendanceUploadModel.setStartTime(timestamp);
            attendanceUploadModel.setEndTime(0);
            // Real coordinates are sent only when both a positive latitude and an address name
            // exist; otherwise only the "not located" description is set.
            if (latitude > 0 && !TextUtils.isEmpty(mLocationName)) {
                attendanceUploadModel.setActualAddressX(latitude);
                attendanceUploadModel.setActualAddressY(longitude);
                attendanceUploadModel.setActualAddressDesc(mLocationName);
            } else {
                attendanceUploadModel.setActualAddressDesc(getString(R.string.not_do_location));
            }
            // Shift and address fields are set only when a choice exists, so the upload can lack
            // either one.
            if (mSelectShiftModel != null) {
                attendanceUploadModel.setBehaviorObjectShiftid(mSelectShiftModel.getShiftUuid());
                attendanceUploadModel.setBehaviorObjectShiftName(mSelectShiftModel.getShiftName());
            }
            if (mNearestModel != null) {
                attendanceUploadModel.setBehaviorObjectId(mNearestModel.getUuid());
                attendanceUploadModel.setBehaviorObjectX(mNearestModel.getLocationX());
                attendanceUploadModel.setBehaviorObjectY(mNearestModel.getLocationY());
                attendanceUploadModel.setBehaviorObjectAddress(mNearestModel.getAddressName());
                attendanceUploadModel.setBehaviorObjectName(mNearestModel.getAddressName());
            }
            attendanceUploadModel.setNetWorkType(NetworkUtils.getNetTypeDetail(mContext));
            attendanceUploadModel.setRemark(remark_tv.getText().toString());
            attendanceUploadModel.setSaleDailyBehaviorId("");
            attendanceUploadModel.setBusType(busType);
            attendanceUploadModel.setPositionAccuracy(100);
            attendanceUploadModel.setCreateUserId(mUserId);
            attendanceUploadModel.setUpdateUserId(mUserId);
            // Photo paths joined with commas, without the marker entries.
            attendanceUploadModel.setMediaNames(getPicStr());
            // The date comes from doSignTime, so a sign made before the shift's earliest time is
            // filed under the previous day.
            attendanceUploadModel.setDoSignDate(DateUtils.getFromatDateFromLong(doSignTime));
            if (mNearestModel != null && !TextUtils.isEmpty(mNearestModel.getAddressName())) {
                // The attendance address combines the prefix, the address name and the measured
                // distance, with no unit or separator between them.
                attendanceUploadModel.setAttendanceAddress("距" + mNearestModel.getAddressName() + waterDistance);
            }
            attendanceUploadModel.setUpload("F");
        }

        @Override
        protected Boolean doInBackground(Void... params1) {
            params = new XHttpParamsWithToken(mContext);
            // The company id comes from FIND_MENU_COMPANY_ID first and falls back to the login
            // model.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
            } else {
                if (mLoginModel != null) {
                    params.put("comUuid", mLoginModel.getCompanyId());
                }
            }
            // The server takes a JSON array, even though it holds a single record here.
            JSONArray array = new JSONArray();
            JSONObject object = attendanceUploadModel.getJson();
            array.put(object);
            params.put("json", array.toString());
            // Removes duplicate paths while keeping their order, so a photo listed twice is
            // uploaded once.
            ArrayList<String> picList = new ArrayList<>();
            List<String> mediaNames = attendanceUploadModel.getMediaNameList();
            if (mediaNames != null && mediaNames.size() > 0) {
                for (String picPath : mediaNames) {
                    if (!picList.contains(picPath)) {
                        picList.add(picPath);
                    }
                }
            }
            if (picList != null && picList.size() > 0) {
                for (int i = 0; i < picList.size(); i++) {
                    // Each photo becomes a file part, with its path serving as both the key and
                    // the file name.
                    params.put(picList.get(i), BitmapUtils.inputStreamBitmap(picList.get(i)), picList.get(i));
                    com.quadania.tw.utils.LogUtils.d("picture" + i + ":" + picList.get(i));
                }
            }
            // Always true, so onPostExecute always shows the row and sends the request.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The syncing row is shown before the network call, so the list changes even while
                // the request is slow or fails.
                addSyncDataAndUpdateUI(attendanceUploadModel);
                toSendJson(params, attendanceUploadModel);
            }
        }
    }

    /**
     * Posts the record and reads the response. A SUCCESS code with a payload counts as a sign. For
     * each returned id, an empty one stores the record locally and a non-empty one shows success
     * and deletes the photo files. Any other code, a parse error or a request failure stores the
     * record and marks the row as failed.
     */
    private void toSendJson(XHttpParams params, final AttendanceUploadModel attendanceUploadModel) {
        if (XHttpHelper.checkHttp(this)) {
            String url = URLList.getFullUrl("/rest/worksign/sign.json");
            com.quadania.tw.utils.LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, new XHttpHandler(this, false, "签到中...", true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    Log.d("XXX", "toSendJson == " + responseBody);
                    try {
                        JSONObject responseObject = new JSONObject(responseBody);
                        String code = responseObject.optString("code");
                        // A SUCCESS code with no payload changes nothing beyond what onFinish
                        // does.
                        if (!TextUtils.isEmpty(code) && code.equals("SUCCESS")) {
                            // 有流水号为上传成功
                            JSONObject payload = responseObject.optJSONObject("payload");
                            if (payload != null) {
                                JSONArray content = payload.optJSONArray("content");
                                if (content != null && content.length() > 0) {
                                    for (int i = 0; i < content.length(); i++) {
                                        String uuid = content.optString(i);
                                        if (TextUtils.isEmpty(uuid)) {
                                            if (attendanceUploadModel != null) {
                                                insertDataToDb(attendanceUploadModel);
                                            }
                                        } else {
                                            ToastUtils.show(mContext, getResources().getString(R.string.sign_in_success), Toast.LENGTH_LONG);
                                            FileUtils.deleteFiles(attendanceUploadModel.getMediaNameList());
                                        }
                                    }
                                }
                                // The last sign-in location is stored even when the content array
                                // is missing or empty, and today's records are then reloaded.
                                MapPoiModel mapPoiModel = new MapPoiModel();
                                mapPoiModel.setPoint(new LatLonPoint(attendanceUploadModel.getActualAddressX(), attendanceUploadModel.getActualAddressY()));
                                mapPoiModel.setLocationTitle(attendanceUploadModel.getActualAddressDesc());
                                SharedHelper.addLastSigninLocation(mContext, mapPoiModel.getJson().toString());
                                doGetMyTodayAttendance();
                            }
                        } else {
                            uploadError(attendanceUploadModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadError(attendanceUploadModel);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    uploadError(attendanceUploadModel);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success and after failure alike: it marks that a submit
                    // has finished, empties the photo list, hides the loading dialog and closes
                    // the popup.
                    haveDone = true;
                    mPicData.clear();
                    hideLoadingDialog();
                    dismissPopupWindow();
                }
            });
        } else {
            // Without network no request is sent, so haveDone and mPicData stay as they were, and
            // only uploadError records the outcome.
            hideLoadingDialog();
            dismissPopupWindow();
            uploadError(attendanceUploadModel);
        }
    }

    private void insertDataToDb(AttendanceUploadModel attendanceUploadModel) {
        // Clears the rows matched by the record's sign date and behavior type before inserting it,
        // opening and closing the database around both calls.
        if (attendanceUploadModel != null) {
            AttendanceDbHelper attendanceDbHelper = AttendanceDbHelper.getInstance();
            attendanceDbHelper.openDatabase();
            attendanceDbHelper.deleteByDateAndType(attendanceUploadModel.getDoSignDate(), attendanceUploadModel.getBehaviorType());
            attendanceDbHelper.insert(attendanceUploadModel, mContext);
            attendanceDbHelper.closeDatabase();
        }
    }

    private void uploadError(AttendanceUploadModel attendanceUploadModel) {
        // Stores the record locally and shows the list if the empty view was visible. It then
        // marks the row with the same client id as UPLOAD_FAIL and passes the list to the adapter.
        if (attendanceUploadModel != null) {
            insertDataToDb(attendanceUploadModel);
            if (today_sign_layout.getVisibility() == View.GONE) {
                empty_sign_layout.setVisibility(View.GONE);
                today_sign_layout.setVisibility(View.VISIBLE);
            }
        }
        ToastUtils.show(mContext, getResources().getString(R.string.sign_in_fail), Toast.LENGTH_LONG);
        // The matching row was placed by addSyncDataAndUpdateUI; only a row that shares the client
        // id changes.
        for (AttendanceModel model : mAllTodayAttendanceModels) {
            if (model != null && !TextUtils.isEmpty(model.getClientId()) && model.getClientId().equals(attendanceUploadModel.getClientId())) {
                model.setBehaviorResult("UPLOAD_FAIL");
            }
        }
        mTodayAttendanceAdapter.updateData(mAllTodayAttendanceModels, busType);
    }

    private String getPicStr() {
        // Joins the photo entries with commas and leaves the "plus" and "minus" markers out; an
        // empty or null list gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (mPicData != null && mPicData.size() > 0) {
            for (int i = 0; i < mPicData.size(); i++) {
                if (!mPicData.get(i).equals("plus") && !mPicData.get(i).equals("minus")) {
                    if (i == mPicData.size() - 1) {
                        sb.append(mPicData.get(i));
                    } else {
                        sb.append(mPicData.get(i)).append(",");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 查询自己所有的签到信息
     */
    private void doGetMyTodayAttendance() {
        // Runs only after both the configuration and the page-level server-time requests have
        // finished. Both of their callbacks call this method, so whichever finishes second starts
        // the load, and without network nothing happens.
        if (getAttendanceFinish && getServerTimeFinish) {
            // Computing the attendance day first means the signTime parameter and the later
            // database date key both use doSignTime.
            doGetSignTime();
            if (XHttpHelper.checkHttp(mContext)) {
                XHttpParams params = new XHttpParamsWithToken(mContext);
                String url = URLList.getFullUrl("/rest/attendace/get-my-attendance-detail.json");
                // The company id comes from the intent first, then FIND_MENU_COMPANY_ID, then the
                // login model.
                if (!TextUtils.isEmpty(companyId)) {
                    params.put("companyId", companyId);
                } else if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                    params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
                } else {
                    if (mLoginModel != null) {
                        params.put("companyId", mLoginModel.getCompanyId());
                    }
                }
                if (doSignTime > 0) {
                    params.put("signTime", DateUtils.getFormatDataThree(doSignTime));
                }
                params.put("busType", busType);
                XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, String responseBody) {
                        super.onSuccess(statusCode, header, responseBody);
                        JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                        // Cleared before parsing, so an error response leaves no stale records to
                        // merge.
                        if (mTodayAttendanceModels != null) {
                            mTodayAttendanceModels.clear();
                        }
                        if (payload != null) {
                            JSONArray list = payload.optJSONArray("result");
                            if (list != null) {
                                Type listType = new TypeToken<List<AttendanceModel>>() {
                                }.getType();
                                Gson gson = new Gson();
                                mTodayAttendanceModels = gson.fromJson(list.toString(), listType);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after success or failure, so the merged list is rebuilt in
                        // both cases.
                        getTodayAttendanceFinish = true;
                        initDummyTodayAttendance();
                    }
                });
            }
        }
    }

    private void initDummyTodayAttendance() {
        // Builds the visible list. With a selected shift and a setup, it starts from two
        // placeholder rows for that shift (clock-on at order 0, clock-off at order 1). It overlays
        // server records that match on type and shift, then overlays local database records in the
        // same way, so a local row wins. Otherwise the server list is used as it is.
        if (getTodayAttendanceFinish && getAttendanceFinish && getServerTimeFinish) {
            if (mAllTodayAttendanceModels != null) {
                mAllTodayAttendanceModels.clear();
            }
            int order = 0;
            if (mSelectShiftModel != null && mAttendanceSetupModel != null) {
                AttendanceModel onModel = new AttendanceModel();
                onModel.setBehaviorType(1);
                onModel.setShiftId(mSelectShiftModel.getShiftUuid());
                onModel.setOrder(order++);
                onModel.setIsDummy(true);
                onModel.setDoSignTime(doSignTime);
                onModel.setShiftMame(mSelectShiftModel.getShiftName());
                mAllTodayAttendanceModels.add(onModel);

                AttendanceModel offModel = new AttendanceModel();
                offModel.setBehaviorType(88);
                offModel.setShiftId(mSelectShiftModel.getShiftUuid());
                offModel.setOrder(order++);
                offModel.setIsDummy(true);
                offModel.setDoSignTime(doSignTime);
                offModel.setShiftMame(mSelectShiftModel.getShiftName());
                mAllTodayAttendanceModels.add(offModel);
                if (mTodayAttendanceModels != null) {
                    for (AttendanceModel model : mAllTodayAttendanceModels) {
                        if (model != null) {
                            for (AttendanceModel tempModel : mTodayAttendanceModels) {
                                // Before copying, the server record takes the placeholder's order
                                // and attendance day, so its position and date survive copyModel.
                                if (model.getBehaviorType() == tempModel.getBehaviorType() && !TextUtils.isEmpty(tempModel.getShiftId()) && !TextUtils.isEmpty(model.getShiftId()) && model.getShiftId().equals(tempModel.getShiftId())) {
                                    tempModel.setOrder(model.getOrder());
                                    tempModel.setDoSignTime(model.getDoSignTime());
                                    model.copyModel(tempModel);
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a shift or setup there are no placeholders, and the rows appear just as
                // the server sent them.
                mAllTodayAttendanceModels.addAll(mTodayAttendanceModels);
            }
            List<AttendanceModel> localModels = getTodayAttendanceFromDb();
            if (localModels != null && localModels.size() > 0) {
                // The helper is set up only when local rows exist to merge.
                AttendanceHelper.initAttendanceHelper(mContext, FindConstant.FIND_MENU_COMPANY_ID);
                if (mAllTodayAttendanceModels.size() > 0) {
                    for (AttendanceModel model : mAllTodayAttendanceModels) {
                        if (model != null) {
                            for (AttendanceModel tempModel : localModels) {
                                if (model.getBehaviorType() == tempModel.getBehaviorType() && !TextUtils.isEmpty(model.getShiftId()) && !TextUtils.isEmpty(tempModel.getShiftId()) && model.getShiftId().equals(tempModel.getShiftId())) {
                                    tempModel.setOrder(model.getOrder());
                                    tempModel.setDoSignTime(model.getDoSignTime());
                                    model.copyModel(tempModel);
                                }
                            }
                        }
                    }
                }
            }
            // The empty view appears when neither the server nor the database returned records,
            // even if placeholder rows were built.
            if ((mTodayAttendanceModels == null || mTodayAttendanceModels.size() == 0) && (localModels == null || localModels.size() == 0)) {
                empty_sign_layout.setVisibility(View.VISIBLE);
                today_sign_layout.setVisibility(View.GONE);
            } else {
                empty_sign_layout.setVisibility(View.GONE);
                today_sign_layout.setVisibility(View.VISIBLE);
                mTodayAttendanceAdapter.updateData(mAllTodayAttendanceModels, busType);
            }
        }
    }

    private List<AttendanceModel> getTodayAttendanceFromDb() {
        List<AttendanceModel> list = null;
        // Returns null until a server time and a shift are known. It deletes by the attendance-day
        // date before querying that date with busType and haveDone.
        if (timestamp > 0 && mSelectShiftModel != null) {
            String sqlTime = DateUtils.getFromatDateFromLong(doSignTime);
            AttendanceDbHelper dbHelper = AttendanceDbHelper.getInstance();
            dbHelper.openDatabase();
            dbHelper.deleteDataBySignTime(sqlTime);
            list = dbHelper.queryTodayAttendanceData(sqlTime, busType, haveDone);
            dbHelper.closeDatabase();
        }
        return list;
    }

    private void addSyncDataAndUpdateUI(AttendanceUploadModel attendanceUploadModel) {
        // Turns the upload into a row with the syncing result so the list changes at once. It
        // clears local rows for the same shift, type and date, then replaces the matching
        // placeholder; an empty list gets a new list holding only this row.
        AttendanceModel attendanceModel = new AttendanceModel();
        attendanceModel.setClientId(attendanceUploadModel.getClientId());
        attendanceModel.setBehaviorType(mType);
        attendanceModel.setAddressDesc(attendanceUploadModel.getActualAddressDesc());
        attendanceModel.setBehaviorResult("TONGBU");
        attendanceModel.setSignTime(attendanceUploadModel.getStartTime());
        attendanceModel.setShiftId(attendanceUploadModel.getBehaviorObjectShiftid());
        attendanceModel.setShiftMame(attendanceUploadModel.getBehaviorObjectShiftName());
        attendanceModel.setAttendanceAddress(attendanceUploadModel.getAttendanceAddress());
        AttendanceDbHelper dbHelper = AttendanceDbHelper.getInstance();
        dbHelper.openDatabase();
        dbHelper.deleteByUUIDAndTypeAndDate(attendanceModel.getShiftId(), attendanceModel.getBehaviorType(), DateUtils.getFromatDateFromLong(doSignTime));
        dbHelper.closeDatabase();
        if (mAllTodayAttendanceModels != null && mAllTodayAttendanceModels.size() > 0) {
            for (AttendanceModel model : mAllTodayAttendanceModels) {
                if (model != null && model.getBehaviorType() == attendanceModel.getBehaviorType() && !TextUtils.isEmpty(model.getShiftId()) && model.getShiftId().equals(attendanceModel.getShiftId())) {
                    model.copyModel(attendanceModel);
                    // The placeholder's attendance day is set again after copyModel, so the row
                    // stays filed under doSignTime.
                    model.setDoSignTime(doSignTime);
                    break;
                }
            }
        } else {
            // The field now points at a new list; the adapter receives it through updateData
            // below.
            mAllTodayAttendanceModels = new ArrayList<>();
            mAllTodayAttendanceModels.add(attendanceModel);
        }
        mTodayAttendanceAdapter.updateData(mAllTodayAttendanceModels, busType);
    }

    private void doHttpServerTime(final int type) {
        // Type 1 updates the page's time label and feeds the load flags. Type 2 updates the popup
        // and then either offers a refresh or rates the sign time. Without network only timestamp
        // is reset to 0, and no flag changes.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.request_server_time), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        long serverTime = payload.optLong("systemTime");
                        // The server sends seconds, which are turned into milliseconds. Example:
                        // 1000 s → 1000000 ms.
                        AttendanceActivity.this.timestamp = serverTime * 1000;
                        if (type == 1) {
                            current_time_tv.setText(DateUtils.getFormatDataThree(AttendanceActivity.this.timestamp));
                        } else if (type == 2) {
                            sign_in_time_tv.setText(getString(R.string.sign_in_time) + DateUtils.getFromatAllDayDateFromLong(AttendanceActivity.this.timestamp));
                            // The check reads the new timestamp; if the attendance day has crossed
                            // the shift's earliest time since the page loaded, the page is treated
                            // as out of date.
                            if (needRefreshData()) {
                                showRefreshDialog();
                            } else {
                                checkSignTime(AttendanceActivity.this.timestamp);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    if (type == 1) {
                        String showStr = getString(R.string.location_time_fail);
                        SpannableString span = new SpannableString(showStr);
                        // The resource text must contain the marker substring; the link-colored
                        // span runs from it to the end of the text.
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)), showStr.indexOf("重新获取"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        current_time_tv.setText(span);
                    } else if (type == 2) {
                        // Setting the time to zero blocks doSubmit, and the popup shows the
                        // phone's time only so the user can see it.
                        AttendanceActivity.this.timestamp = 0;
                        sign_in_time_tv.setText("手机时间：" + DateUtils.getFromatAllDayDateFromLong(System.currentTimeMillis()));
                        sign_in_time_state.setText(R.string.sign_time_exception1);
                        sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Only the page-level request marks the flag, and it does so even after a
                    // failure, so records can still load with a zero time.
                    if (type == 1) {
                        getServerTimeFinish = true;
                        doGetMyTodayAttendance();
                    }
                }
            });
        } else {
            timestamp = 0;
        }
    }

    /**
     * 去拍照页面
     */
    private void gotoCamera() {
        // Passes the user name, the address label and the server time (when known) to the camera
        // screen. When a distance has been measured, the address gets a distance prefix in
        // terminal or sign-point wording.
        Intent intent = new Intent(this, TakePhotoActivity.class);
        if (mLoginModel != null) {
            intent.putExtra("user_name", mLoginModel.getName());
        }
        String addressDesc = work_address_tv.getText().toString();
        if (TextUtils.isEmpty(addressDesc)) {
            addressDesc = getString(R.string.not_do_location);
        } else {
            if (waterDistance != -1) {
                if (busType == 1) {
                    addressDesc = "距终端" + waterDistance + "米 " + addressDesc;
                } else {
                    addressDesc = "距签到点" + waterDistance + "米 " + addressDesc;
                }
            }
        }
        intent.putExtra("address", addressDesc);
        if (timestamp > 0) {
            intent.putExtra("time", timestamp);
        }
        intent.putExtra("bus_type", busType);
        intent.putExtra("workinfo_model", mNearestModel);
        startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
    }


    private void dismissPopupWindow() {
        // Does nothing while the activity is finishing. It clears the remark so the next popup
        // starts empty.
        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
            remark_tv.setText("");
            popupWindow.dismiss();
        }
    }

    public void showSignInPopupWindow() {
        // Builds the popup on first use only. Each showing then rebuilds the photo markers and the
        // grid adapter, shows the popup at the bottom, and starts a popup server-time request and
        // a popup location fix. The views must be bound before those callbacks write into them.
        if (popupWindow == null || !popupWindow.isShowing()) {
            if (popupWindow == null) {
                final View contentView = inflater.inflate(R.layout.sign_in_popup_layout, null);
                sign_in_time_tv = (TextView) contentView.findViewById(R.id.sign_in_time_tv);
                sign_in_time_state = (TextView) contentView.findViewById(R.id.sign_in_time_state);
                reset_tv = (TextView) contentView.findViewById(R.id.reset_tv);
                sign_in_address_tv = (TextView) contentView.findViewById(R.id.sign_in_address_tv);
                sign_in_address_state = (TextView) contentView.findViewById(R.id.sign_in_address_state);
                remark_tv = (LimitedEditText) contentView.findViewById(R.id.remark_tv);
                mPicGrid = (ExpandableHeightGridView) contentView.findViewById(R.id.img_grid);
                submit_btn = (Button) contentView.findViewById(R.id.submit_btn);
                submit_btn.setOnClickListener(this);
                sign_in_address_tv.setOnClickListener(this);
                reset_tv.setOnClickListener(this);
                // The locating text is added after whatever text the label already holds.
                sign_in_address_tv.setText(sign_in_address_tv.getText() + "定位中...");
                popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
                ColorDrawable dw = new ColorDrawable(0x60000000);
                popupWindow.setBackgroundDrawable(dw);
                // A touch released above the top section of the content closes the popup. Every
                // touch is consumed, so touches on the dimmed area never reach anything else.
                contentView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int height = contentView.findViewById(R.id.sign_in_popup_top_layout).getTop();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < height) {
                                popupWindow.dismiss();
                            }
                        }
                        return true;
                    }
                });
            }
            // Same marker rule as after a preview. Example: an empty list → [plus]; two photos →
            // [a, b, plus, minus].
            if (mPicData == null) {
                mPicData = new ArrayList<>();
            } else {
                mPicData.remove("plus");
                mPicData.remove("minus");
            }
            if (mPicData.size() < 9) {
                mPicData.add("plus");
            }
            if (mPicData.size() > 1) {
                mPicData.add("minus");
            }
            mPicAdapter = new ThreePicAdapter(this, mPicData, handler);
            mPicGrid.setAdapter(mPicAdapter);
            mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped entry decides the action: "plus" closes the keyboard and opens
                    // the camera, "minus" toggles delete mode on the adapter, and a photo opens
                    // the preview. Because the markers sit after the photos, the position also
                    // indexes the marker-free list.
                    String url = mPicData.get(position);
                    if (url.equals("plus")) {
                        InputMethodUtils.closeInputMethod(AttendanceActivity.this);
                        gotoCamera();
                    } else if (url.equals("minus")) {
                        mPicAdapter.changeShowDelete();
                    } else {
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.addAll(mPicData);
                        urls.remove("minus");
                        urls.remove("plus");
                        Intent intent = ConstantParams.getBigImageChooseListIntent(AttendanceActivity.this, urls, urls, PxUtils.dip2px(AttendanceActivity.this, 70), PxUtils.dip2px(AttendanceActivity.this, 70), position);
                        startActivityForResult(intent, RESULT_PIC_CHANGE);
                        overridePendingTransition(R.anim.zoom_in, 0);
                    }
                }
            });
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(findViewById(R.id.bottom_action_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Each showing fetches server time and a location again, so the checks never rely on
            // values from an earlier showing.
            doHttpServerTime(2);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doRequestLocation(2);
                }
            }).start();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 图片删除后恢复添加和删除按钮
                case 4097:
                    // After a deletion from a full grid, the add cell is brought back. Example:
                    // nine photos plus "minus" (10 entries) → delete one → [eight photos, minus] =
                    // 9 entries → the markers are removed → plus and minus are added, giving 10
                    // entries.
                    if (mPicData.size() == 9) {
                        if (mPicData.contains("minus")) {
                            mPicData.remove("minus");
                        }
                        if (mPicData.contains("plus")) {
                            mPicData.remove("plus");
                        }
                        mPicData.add("plus");
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * 是否是跨天班次
     *
     * @return true（是跨天班次）
     */
    private boolean isOtherDay() {
        // Reads the hour from the first two characters of each six-character HHmmss time and
        // treats the shift as crossing midnight when the start hour is greater. Example: 220000 to
        // 060000 → 22 > 6 → true; equal hours → false.
        boolean isOther = false;
        if (mSelectShiftModel != null) {
            String startHour = "";
            String endHour = "";
            if (!TextUtils.isEmpty(mSelectShiftModel.getWorkStartTime()) && mSelectShiftModel.getWorkStartTime().length() == 6) {
                startHour = mSelectShiftModel.getWorkStartTime().substring(0, 2);
            }
            if (!TextUtils.isEmpty(mSelectShiftModel.getWorkEndTime()) && mSelectShiftModel.getWorkEndTime().length() == 6) {
                endHour = mSelectShiftModel.getWorkEndTime().substring(0, 2);
            }
            if (!TextUtils.isEmpty(startHour) && !TextUtils.isEmpty(endHour) && Integer.parseInt(startHour) > Integer.parseInt(endHour)) {
                isOther = true;
            }
        }
        return isOther;
    }

    private void getOrdinaryAttendance() {
        // The flag is cleared before the request, so a reload holds back the records fetch until
        // this request succeeds.
        getAttendanceFinish = false;
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/attendace/get-user-attendance.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else {
                if (mLoginModel != null) {
                    params.put("companyId", mLoginModel.getCompanyId());
                }
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("getOrdinaryAttendance success:" + responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        // An admin flag rebuilds the options menu through onPrepareOptionsMenu.
                        isAdmin = payload.optBoolean("isAdmin");
                        if (isAdmin) {
                            invalidateOptionsMenu();
                        }
                        // busType must be stored before analyzeAttendanceSetInfo runs, because
                        // that method chooses the address list key by it.
                        busType = payload.optInt("busType");
                        orgId = payload.optString("orgId");
                        orgName = payload.optString("orgName");
                        // The raw payload is cached so a later failed request can still fill the
                        // screen.
                        SharedHelper.setAttendanceSetInfo(mContext, payload.toString());
                        analyzeAttendanceSetInfo(payload);
                        getAttendanceFinish = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    // On failure the cached configuration is parsed with whatever busType is
                    // already held. Without a cache, both rows show failure texts that make a
                    // retry possible from onClick.
                    String setInfo = SharedHelper.getAttandanceSetInfo(mContext);
                    if (!TextUtils.isEmpty(setInfo)) {
                        try {
                            JSONObject object = new JSONObject(setInfo);
                            analyzeAttendanceSetInfo(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String showStr = getString(R.string.attendance_time_get_fail);
                        SpannableString span = new SpannableString(showStr);
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)), showStr.indexOf("重新获取"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        work_time_tv.setText(span);
                        work_address_tv.setText(R.string.location_fail);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Called after success and failure alike; it only loads records once the
                    // configuration flag is true.
                    doGetMyTodayAttendance();
                }
            });
        }
    }

    public void analyzeAttendanceSetInfo(JSONObject payload) {
        // Only the first setup entry is used.
        JSONArray setupList = payload.optJSONArray("attendanceSetupList");
        if (setupList != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AttendanceSetupModel>>() {
            }.getType();
            List<AttendanceSetupModel> attendanceSetupModels = gson
                    .fromJson(setupList.toString(), listType);
            if (attendanceSetupModels != null && attendanceSetupModels.size() > 0) {
                mAttendanceSetupModel = attendanceSetupModels.get(0);
            }
        }
        JSONArray shiftList = payload.optJSONArray("attendanceShiftList");
        if (shiftList != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AttendanceShiftModel>>() {
            }.getType();
            mAttendanceShiftModels = gson
                    .fromJson(shiftList.toString(), listType);
            if (mAttendanceShiftModels != null && mAttendanceShiftModels.size() > 0) {
                // Each parse selects the first shift again, replacing a shift the user picked
                // earlier.
                mSelectShiftModel = mAttendanceShiftModels.get(0);
                work_time_tv.setText(mSelectShiftModel.getShiftName());
            } else {
                work_time_tv.setText(R.string.attendance_address_not_set);
            }
            // The selector arrow appears only when there is more than one shift to choose from.
            if (mAttendanceShiftModels != null && mAttendanceShiftModels.size() > 1) {
                work_time_arrow.setVisibility(View.VISIBLE);
            } else {
                work_time_arrow.setVisibility(View.GONE);
            }
        }
        // Normal attendance reads workInfoList; terminal attendance reads the terminal key spelled
        // as shown, parsed into the same WorkInfoModel type.
        if (busType == ConstantAttendance.NORMAL_ATTENDANCE) {
            JSONArray workInfoList = payload.optJSONArray("workInfoList");
            if (workInfoList != null) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<WorkInfoModel>>() {
                }.getType();
                mWorkInfoModels = gson.fromJson(workInfoList.toString(), listType);
                // The nearest address is recomputed at once with whatever fix is already known.
                initWorkAddress();
            }
        } else if (busType == ConstantAttendance.TERMINAL_ATTENDANCE) {
            JSONArray listTerminal = payload.optJSONArray("terimalList");
            if (listTerminal != null) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<WorkInfoModel>>() {
                }.getType();
                mWorkInfoModels = gson.fromJson(listTerminal.toString(), listType);
                initWorkAddress();
                work_address_tv_left.setText(R.string.select_terminal);
            }
        }
        // No addresses means a not-configured label in normal or terminal wording; the sign
        // buttons then stay as they were.
        if (mWorkInfoModels == null || mWorkInfoModels.size() == 0) {
            if (busType == ConstantAttendance.NORMAL_ATTENDANCE) {
                work_address_tv.setText(R.string.location_address_not_setup);
            } else {
                work_address_tv.setText(R.string.terminal_not_setup);
            }
        }
        // The buttons get their active backgrounds and are enabled only when a shift, a setup and
        // at least one address are all present; this method never disables them.
        if (mSelectShiftModel != null && mAttendanceSetupModel != null && mWorkInfoModels != null && mWorkInfoModels.size() > 0) {
            work_on_btn.setBackgroundResource(R.drawable.work_on);
            work_off_btn.setBackgroundResource(R.drawable.work_off);
            work_on_btn.setEnabled(true);
            work_off_btn.setEnabled(true);
        }
    }

    private void doGetSignTime() {
        // Sets doSignTime to the server time, or to the server time minus 24 h when that time
        // falls before the shift's six-character HHmmss earliest time on the same day. Example:
        // earliest 050000, server time 03:30 → before 05:00 → 86400000 ms is taken off → 03:30 on
        // the previous day.
        if (mSelectShiftModel != null && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime()) && mSelectShiftModel.getEarliestTime().length() == 6) {
            String earlyTime = mSelectShiftModel.getEarliestTime();
            Calendar earlyCal = Calendar.getInstance();
            // With no server time, the calendar keeps the device's current date.
            if (timestamp > 0) {
                earlyCal.setTimeInMillis(timestamp);
            }
            if (!TextUtils.isEmpty(earlyTime)) {
                if (earlyTime.length() >= 2) {
                    int earlyHour = Integer.parseInt(earlyTime.substring(0, 2));
                    earlyCal.set(Calendar.HOUR_OF_DAY, earlyHour);
                }
                if (earlyTime.length() >= 4) {
                    int earlyMinute = Integer.parseInt(earlyTime.substring(2, 4));
                    earlyCal.set(Calendar.MINUTE, earlyMinute);
                }
                if (earlyTime.length() >= 6) {
                    int earlySecond = Integer.parseInt(earlyTime.substring(4, 6));
                    earlyCal.set(Calendar.SECOND, earlySecond);
                }
            }
            // Without a valid earliest time this method is not reached, and doSignTime keeps its
            // previous value.
            if (timestamp >= earlyCal.getTimeInMillis()) {//说明没有出现跨天的情况
                doSignTime = timestamp;
            } else {
                doSignTime = timestamp - 24 * 3600 * 1000;
            }
        }
    }

    /**
     * 初始化工作地址
     */
    private void initWorkAddress() {
        if (mWorkInfoModels != null && mWorkInfoModels.size() > 0) {
            // A terminal id passed in the intent preselects an address, but a known fix replaces
            // that choice in the scan below.
            String uuid = getIntent().getStringExtra("terminalUuid");
            if (!TextUtils.isEmpty(uuid)) {
                for (WorkInfoModel tai : mWorkInfoModels) {
                    if (uuid.equals(tai.getUuid())) {
                        mNearestModel = tai;
                        break;
                    }
                }
            }
            // Once a fix exists, every address is measured from it. Because the comparison uses
            // <=, the preset or earlier choice is dropped as soon as the first address is
            // measured.
            if (aMapLocation1 != null) {
                double lat = aMapLocation1.getLatitude();
                double lon = aMapLocation1.getLongitude();
                // The starting value is replaced by the first address's distance as soon as the loop
                // begins. With <=, the last of several equally near addresses is chosen.
                float nearestDistance = Float.MAX_VALUE;
                for (WorkInfoModel model : mWorkInfoModels) {
                    LatLng latlng = new LatLng(lat, lon);
                    Double locationX = model.getLocationX();
                    Double locationY = model.getLocationY();
                    LatLng toLatlng = new LatLng(locationX, locationY);
                    float distance = AMapUtils.calculateLineDistance(latlng, toLatlng);
                    if (mNearestModel == null) {
                        nearestDistance = distance;
                        mNearestModel = model;
                    }
                    if (mNearestModel != null) {
                        if (distance <= nearestDistance) {
                            nearestDistance = distance;
                            mNearestModel = model;
                        }
                    }
                }
            }
            // Without a fix or a match, the first address is used.
            if (mNearestModel == null) {
                mNearestModel = mWorkInfoModels.get(0);
            }
            if (mNearestModel != null && !TextUtils.isEmpty(mNearestModel.getAddressName())) {
                work_address_tv.setText(mNearestModel.getAddressName());
            } else {
                work_address_tv.setText(R.string.location_address_not_setup);
            }
        }
        // While the configuration has not loaded and no list exists, the address row shows the
        // clickable failure text, which onClick handles by fetching the configuration again.
        if (!getAttendanceFinish && mWorkInfoModels == null) {
            String showStr = getString(R.string.location_fail_click);
            SpannableString span = new SpannableString(showStr);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_link_color)), showStr.indexOf("重新获取"), showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            work_address_tv.setText(span);
        }
        if (mWorkInfoModels != null && mWorkInfoModels.size() > 1) {
            address_select_arrow.setVisibility(View.VISIBLE);
        } else {
            address_select_arrow.setVisibility(View.GONE);
        }
    }

    /**
     * 是否需要刷新数据
     *
     * @return false 不需要刷新
     */
    private boolean needRefreshData() {
        // Works out whether the shift's earliest time fell between the previous attendance-day
        // time and the one just recomputed. Example: earliest 050000, page opened at 23:00 on day
        // D, popup at 05:10 on D+1 → doSignTime becomes D+1 05:10 → D+1 05:00 lies between → true.
        long lastSignTime = doSignTime;
        // A first load with no previous attendance day never asks for a refresh.
        if (lastSignTime > 0) {
            doGetSignTime();
            if (doSignTime > 0 && mSelectShiftModel != null && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime()) && mSelectShiftModel.getEarliestTime().length() == 6) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastSignTime);
                Calendar calNow = Calendar.getInstance();
                calNow.setTimeInMillis(doSignTime);
                String earlyTime = mSelectShiftModel.getEarliestTime();
                if (!TextUtils.isEmpty(earlyTime)) {
                    if (earlyTime.length() >= 2) {
                        int earlyHour = Integer.parseInt(earlyTime.substring(0, 2));
                        cal.set(Calendar.HOUR_OF_DAY, earlyHour);
                        calNow.set(Calendar.HOUR_OF_DAY, earlyHour);
                    }
                    if (earlyTime.length() >= 4) {
                        int earlyMinute = Integer.parseInt(earlyTime.substring(2, 4));
                        cal.set(Calendar.MINUTE, earlyMinute);
                        calNow.set(Calendar.MINUTE, earlyMinute);
                    }
                    if (earlyTime.length() >= 6) {
                        int earlySecond = Integer.parseInt(earlyTime.substring(4, 6));
                        cal.set(Calendar.SECOND, earlySecond);
                        calNow.set(Calendar.SECOND, earlySecond);
                    }
                    // The boundary is checked on both the old day and the new day, so it is found
                    // even when the two times are many hours apart.
                    if ((cal.getTimeInMillis() > lastSignTime && cal.getTimeInMillis() < doSignTime)
                            || (calNow.getTimeInMillis() > lastSignTime && calNow.getTimeInMillis() < doSignTime)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void showRefreshDialog() {
        // The dialog has only a confirm button. Confirming closes the popup and reloads server
        // time, configuration and the page-level location, which together rebuild the list.
        Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, mContext.getString(R.string.kindly_reminder),
                "当前页面已过期,点击刷新", mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissPopupWindow();
                        doHttpServerTime(1);
                        getOrdinaryAttendance();
                        doRequestLocation(1);
                    }
                }, null, null);
        dialog.show();
    }

    private void checkSignTime(long currentTime) {
        // Sets the attendance day and rates the time. For clock-on with a fixed shift, the
        // deadline is the start time's hour with the minute plus one, then plus 60 s, keeping the
        // seconds of currentTime. Example: start 090000 and current time 09:01:30 → deadline
        // 09:03:30 → normal.
        if (mType == 1) {
            doSignTime = currentTime;
            if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 1) {
                if (mAttendanceSetupModel.getCheckItem() == 1 || mAttendanceSetupModel.getCheckItem() == 3) {//时间校验
                    if (mSelectShiftModel != null && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime())) {
                        if (mSelectShiftModel.getShiftType() == 1) {//是上班不是弹性
                            if (!TextUtils.isEmpty(mSelectShiftModel.getEarliestTime()) && mSelectShiftModel.getEarliestTime().length() == 6) {
                                if (currentTime <= 0) {
                                    currentTime = System.currentTimeMillis();
                                }
                                String earlyTime = mSelectShiftModel.getEarliestTime();
                                // This earliest-time calendar starts from the device's current
                                // date, not from currentTime.
                                Calendar calendar = Calendar.getInstance();
                                if (!TextUtils.isEmpty(earlyTime)) {
                                    if (earlyTime.length() >= 2) {
                                        int earlyHour = Integer.parseInt(earlyTime.substring(0, 2));
                                        calendar.set(Calendar.HOUR_OF_DAY, earlyHour);
                                    }
                                    if (earlyTime.length() >= 4) {
                                        int earlyMinute = Integer.parseInt(earlyTime.substring(2, 4));
                                        calendar.set(Calendar.MINUTE, earlyMinute);
                                    }
                                    if (earlyTime.length() >= 6) {
                                        int earlySecond = Integer.parseInt(earlyTime.substring(4, 6));
                                        calendar.set(Calendar.SECOND, earlySecond);
                                    }
                                }
                                if (!TextUtils.isEmpty(mSelectShiftModel.getWorkStartTime()) && mSelectShiftModel.getWorkStartTime().length() == 6) {
                                    String startHour = mSelectShiftModel.getWorkStartTime().substring(0, 2);
                                    String startMinute = mSelectShiftModel.getWorkStartTime().substring(2, 4);
                                    Calendar onCal = Calendar.getInstance();
                                    onCal.setTimeInMillis(currentTime);
                                    onCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
                                    onCal.set(Calendar.MINUTE, Integer.parseInt(startMinute) + 1);
                                    mWorkStartTimeStamp = onCal.getTimeInMillis() + 60 * 1000;
                                }
                                // Before the earliest time, the attendance day is moved back one
                                // calendar day.
                                if (currentTime < calendar.getTimeInMillis()) {
                                    Calendar calendar1 = Calendar.getInstance();
                                    calendar1.setTimeInMillis(currentTime);
                                    calendar1.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR) - 1);
                                    doSignTime = calendar1.getTimeInMillis();
                                }
                                Calendar startCal = Calendar.getInstance();
                                startCal.setTimeInMillis(mWorkStartTimeStamp);
                                // When the earliest hour is after the start hour, the deadline
                                // moves to the next day once the earliest time has passed.
                                // Otherwise it moves back a day before the earliest time. Example:
                                // earliest 050000, start 090000, time 03:00 → deadline moves to
                                // the previous day → late.
                                if (calendar.get(Calendar.HOUR_OF_DAY) > startCal.get(Calendar.HOUR_OF_DAY)) {
                                    if (currentTime >= calendar.getTimeInMillis()) {
                                        mWorkStartTimeStamp += (24 * 3600 * 1000);
                                    }
                                } else {
                                    if (currentTime < calendar.getTimeInMillis()) {
                                        mWorkStartTimeStamp -= (24 * 3600 * 1000);
                                    }
                                }
                                // A deadline of zero or below means no start time was computed,
                                // and it is reported with its own exception text.
                                if (mWorkStartTimeStamp > 0) {
                                    if (currentTime <= mWorkStartTimeStamp) {
                                        sign_in_time_state.setText(R.string.sign_time_normal);
                                        sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
                                    } else {
                                        sign_in_time_state.setText(R.string.sign_time_exception);
                                        sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                                    }
                                } else {
                                    sign_in_time_state.setText(R.string.sign_time_exception3);
                                    sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                                }
                            }
                        } else {//弹性工作
                            sign_in_time_state.setText(R.string.sign_time_normal);
                            sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
                        }
                    } else {
                        sign_in_time_state.setText(R.string.sign_time_exception2);
                        sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                } else {
                    sign_in_time_state.setText(R.string.sign_time_normal);
                    sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
                }
            } else if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 3) {
                sign_in_time_state.setText(R.string.sign_time_normal);
                sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
            }
        } else if (mType == 88) {
            // For clocking off, the end time is placed on the device's current date using the
            // shift's HHmm end time, keeping the current seconds.
            doSignTime = currentTime;
            if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 1) {
                if (mAttendanceSetupModel.getCheckItem() == 1 || mAttendanceSetupModel.getCheckItem() == 3) {//时间校验
                    if (mSelectShiftModel != null && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime())) {
                        if (!TextUtils.isEmpty(mSelectShiftModel.getEarliestTime()) && mSelectShiftModel.getEarliestTime().length() == 6) {
                            if (currentTime <= 0) {
                                currentTime = System.currentTimeMillis();
                            }
                            Calendar offCal = Calendar.getInstance();
                            if (!TextUtils.isEmpty(mSelectShiftModel.getWorkEndTime()) && mSelectShiftModel.getWorkEndTime().length() == 6) {
                                String endHour = mSelectShiftModel.getWorkEndTime().substring(0, 2);
                                String endMinute = mSelectShiftModel.getWorkEndTime().substring(2, 4);
                                offCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                                offCal.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                                mWordEndTimeStamp = offCal.getTimeInMillis();
                            }
                            // The earliest time on the current date; before it, the sign belongs
                            // to the previous day.
                            long tempEarliestTime = getTempEarliestTime(currentTime);
                            if (currentTime < tempEarliestTime) {
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTimeInMillis(currentTime);
                                calendar1.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR) - 1);
                                doSignTime = calendar1.getTimeInMillis();
                            }
                            Calendar earlyCal = Calendar.getInstance();
                            earlyCal.setTimeInMillis(tempEarliestTime);
                            // For a shift whose earliest hour is after its end hour, the end moves
                            // to the next day once the earliest time has passed. Example: earliest
                            // 200000, end 060000, time 23:00 → end is the next day at 06:00 →
                            // 23:00 is before it → early-leave text.
                            if (earlyCal.get(Calendar.HOUR_OF_DAY) > offCal.get(Calendar.HOUR_OF_DAY)) {
                                if (currentTime >= earlyCal.getTimeInMillis()) {
                                    mWordEndTimeStamp += (24 * 3600 * 1000);
                                }
                            } else {
                                if (currentTime < earlyCal.getTimeInMillis()) {
                                    mWordEndTimeStamp -= (24 * 3600 * 1000);
                                }
                            }
                            if (mWordEndTimeStamp > 0) {
                                // Leaving at or after the end time is normal.
                                if (currentTime >= mWordEndTimeStamp) {
                                    sign_in_time_state.setText(R.string.sign_time_normal);
                                    sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
                                } else {
                                    sign_in_time_state.setText(R.string.sign_out_time_exception);
                                    sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                                }
                            } else {
                                sign_in_time_state.setText(R.string.sign_time_exception3);
                                sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                            }
                        }
                    } else {
                        sign_in_time_state.setText(R.string.sign_time_exception2);
                        sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                } else if (mAttendanceSetupModel.getCheckItem() == 4 || mAttendanceSetupModel.getCheckItem() == 5) {//下班计时和全部码钟
                    if (mSelectShiftModel != null) {
                        if (mSelectShiftModel.getWorkHours() > 0) {
                            AttendanceModel signInModel = null;
                            if (mTodayAttendanceModels != null) {
                                for (AttendanceModel model : mTodayAttendanceModels) {
                                    if (model.getBehaviorType() == 1 && !TextUtils.isEmpty(model.getShiftId()) && model.getShiftId().equals(mSelectShiftModel.getShiftUuid())) {
                                        signInModel = model;
                                        break;
                                    }
                                }
                            }
                            long tempEarliestTime = getTempEarliestTime(currentTime);
                            if (currentTime < tempEarliestTime) {
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTimeInMillis(currentTime);
                                calendar1.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR) - 1);
                                doSignTime = calendar1.getTimeInMillis();
                            }
                            if (signInModel == null || TextUtils.isEmpty(signInModel.getBehaviorResult()) || !signInModel.getBehaviorResult().equals("NORMAL")) {
                                sign_in_time_state.setText(R.string.sign_time_exception7);
                                sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                            } else {
                                // The milliseconds are divided down to whole minutes before the
                                // hours are worked out. Example: 8 h 29 min 59 s → 509 min → 8.48
                                // h; with 8 required hours this is normal.
                                float workHourLength = (currentTime - signInModel.getSignTime()) / 1000 / 60 / 60.0f;
                                if (workHourLength >= mSelectShiftModel.getWorkHours()) {
                                    sign_in_time_state.setText(R.string.sign_time_normal);
                                    sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
                                } else {
                                    sign_in_time_state.setText(R.string.sign_time_exception4);
                                    sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                                }
                            }
                        } else {
                            // A shift without positive work hours, or no shift at all, gets its
                            // own exception text.
                            sign_in_time_state.setText(R.string.sign_time_exception6);
                            sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                        }
                    } else {
                        sign_in_time_state.setText(R.string.sign_time_exception5);
                        sign_in_time_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                }
            } else if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 3) {
                sign_in_time_state.setText(R.string.sign_time_normal);
                sign_in_time_state.setTextColor(getResources().getColor(R.color.color_green));
            }
        }
    }

    private long getTempEarliestTime(long currentTime) {
        // Returns the shift's HHmmss earliest time on the device's current date, with milliseconds
        // taken from the current clock. Without a valid earliest time it returns the input
        // unchanged, so callers' "before earliest" test is false.
        if (mSelectShiftModel != null && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime()) && !TextUtils.isEmpty(mSelectShiftModel.getEarliestTime())
                && mSelectShiftModel.getEarliestTime().length() == 6) {
            if (currentTime <= 0) {
                currentTime = System.currentTimeMillis();
            }
            String earlyTime = mSelectShiftModel.getEarliestTime();
            int earlyHour = Integer.parseInt(earlyTime.substring(0, 2));
            int earlyMinute = Integer.parseInt(earlyTime.substring(2, 4));
            int earlySecond = Integer.parseInt(earlyTime.substring(4, 6));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, earlyHour);
            calendar.set(Calendar.MINUTE, earlyMinute);
            calendar.set(Calendar.SECOND, earlySecond);
            currentTime = calendar.getTimeInMillis();
        }
        return currentTime;
    }

    private void workAddressOutValidRange() {
        // Runs when a popup fix arrives while the popup is showing. With attendance type 1 and the
        // selected address out of range, it searches for a closer address; every other path rates
        // the selected address directly.
        if (mNearestModel != null) {
            latitude = aMapLocation2.getLatitude();
            longitude = aMapLocation2.getLongitude();
            if (latitude > 0) {
                waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(mNearestModel.getLocationX(), mNearestModel.getLocationY())));
                if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 1) {
                    if (waterDistance > mNearestModel.getValidRange()) {//如果超出了所选位置的范围，弹出最近门店并切换
                        findValidWorkAddress(waterDistance);
                    } else {
                        checkWorkAddress();
                    }
                } else {//免考勤
                    checkWorkAddress();
                }
            } else {
                checkWorkAddress();
            }
        } else {
            checkWorkAddress();
        }
    }

    /**
     * Picks the address nearest to the popup fix (aMapLocation2). If
     * that address is in range and differs from the current one, it offers to switch. Every branch
     * ends in checkWorkAddress, except the one with no popup fix, which updates nothing.
     */
    private void findValidWorkAddress(final int invalidDistance) {
        if (mWorkInfoModels != null && mWorkInfoModels.size() > 0) {
            if (aMapLocation2 != null) {
                mNewModel = null;
                double lat = aMapLocation2.getLatitude();
                double lon = aMapLocation2.getLongitude();
                // The starting value of 500 is replaced by the first address's distance as soon as
                // the loop begins, so it never limits the search. The int cast drops the fraction
                // of each distance.
                int nearestDistance = 500;
                for (WorkInfoModel model : mWorkInfoModels) {
                    LatLng latlng = new LatLng(lat, lon);
                    Double locationX = model.getLocationX();
                    Double locationY = model.getLocationY();
                    LatLng toLatlng = new LatLng(locationX, locationY);
                    int distance = (int) AMapUtils.calculateLineDistance(latlng, toLatlng);
                    if (mNewModel == null) {
                        nearestDistance = distance;
                        mNewModel = model;
                    }
                    if (mNewModel != null) {
                        if (distance <= nearestDistance) {
                            nearestDistance = distance;
                            mNewModel = model;
                        }
                    }
                }
                //找到了最近的门店并在可以打卡的范围之内
                if (nearestDistance >= 0 && mNewModel != null && nearestDistance < mNewModel.getValidRange()) {
                    if (mNearestModel != null) {
                        // A switch is offered only when the closer address has a different uuid
                        // from the current one. Both dialog buttons then rate the address again;
                        // only "switch" replaces the selection first.
                        if (!mNewModel.getUuid().equals(mNearestModel.getUuid())) {
                            String showTip = "您距离当前签到点" + invalidDistance + "米，\"" + mNewModel.getAddressName() + "\"签到点离您只有" + nearestDistance + "米，是否要切换签到点？";
                            Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, mContext.getString(R.string.sign_result_abnormal_position),
                                    showTip, "切换", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The listener reads mNewModel when the button is
                                            // pressed, not when the dialog was built.
                                            mNearestModel = mNewModel;
                                            if (!TextUtils.isEmpty(mNearestModel.getAddressName())) {
                                                work_address_tv.setText(mNearestModel.getAddressName());
                                            }
                                            checkWorkAddress();
                                        }
                                    }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkWorkAddress();
                                        }
                                    });
                            dialog.show();
                        } else {
                            checkWorkAddress();
                        }
                    } else {
                        checkWorkAddress();
                    }
                } else {
                    checkWorkAddress();
                }
            }
        } else {
            checkWorkAddress();
        }
    }

    private void checkWorkAddress() {
        // Copies the popup fix into the coordinates and address text that the submission uses,
        // then rates the distance to the selected address. Without a selected address, only the
        // not-selected exception is shown.
        if (mNearestModel == null) {
            sign_in_address_state.setText(R.string.address_exception1);
            sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
        } else {
            latitude = aMapLocation2.getLatitude();
            longitude = aMapLocation2.getLongitude();
            mLocationName = aMapLocation2.getAddress();
            if (latitude > 0) {
                // Example: valid range 300 and a measured 312.9 m → 312 → above the range →
                // address exception.
                waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(mNearestModel.getLocationX(), mNearestModel.getLocationY())));
                if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 1) {
                    if (waterDistance <= mNearestModel.getValidRange()) {
                        sign_in_address_state.setText(R.string.address_normal);
                        sign_in_address_state.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        sign_in_address_state.setText(R.string.address_exception);
                        sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                    }
                } else if (mAttendanceSetupModel != null && mAttendanceSetupModel.getAttendanceType() == 3) {
                    sign_in_address_state.setText(R.string.address_normal);
                    sign_in_address_state.setTextColor(getResources().getColor(R.color.color_green));
                }
                if (busType == 1) {
                    sign_in_address_tv.setText(getString(R.string.sign_terminal_name) + "距终端" + waterDistance + "米 " + mNearestModel.getAddressName());
                } else {
                    sign_in_address_tv.setText(getString(R.string.sign_in_address) + "距签到点" + waterDistance + "米 " + mNearestModel.getAddressName());
                }
                sign_in_address_tv.setClickable(false);
            } else {
                sign_in_address_state.setText(R.string.address_exception2);
                sign_in_address_state.setTextColor(getResources().getColor(R.color.tw_red));
                if (busType == 1) {
                    sign_in_address_tv.setText(getString(R.string.sign_terminal_name) + getString(R.string.request_location_again));
                } else {
                    sign_in_address_tv.setText(getString(R.string.sign_in_address) + getString(R.string.request_location_again));
                }
                sign_in_address_tv.setClickable(true);
            }
        }
    }

    private ArrayList<WorkInfoModel> convertTerminalToWorkInfo(List<TerminalInfoModel> models) {
        // Maps each terminal to an address entry; the terminal's name becomes the address name and
        // its valid scope becomes the valid range.
        ArrayList<WorkInfoModel> workModels = new ArrayList<>();
        for (TerminalInfoModel model : models) {
            WorkInfoModel workInfoModel = new WorkInfoModel();
            workInfoModel.setUuid(model.getUuid());
            workInfoModel.setAddressName(model.getName());
            workInfoModel.setLocationX(model.getPointX());
            workInfoModel.setLocationY(model.getPointY());
            workInfoModel.setValidRange(model.getValidScope());
            workModels.add(workInfoModel);
        }
        return workModels;
    }
}
