/*
 * Records one patrol visit to a terminal and queues the report for upload. The screen takes the
 * terminal from the launching intent and starts three requests together: a one-shot AMap location
 * fix, the server time for the photo timestamp, and the list of photo types, which is also cached
 * in a local table. It builds one photo grid per type, lets the user add photos, a remark and
 * activities, and on submit serialises everything into a local row and broadcasts an upload
 * notice. typeList and viewList are read in parallel by index, and mClickPicAdapter marks the grid
 * that camera and viewer results go back to. finishType tells onStop whether to cache unsent photo
 * paths, clear that cache, or leave it alone.
 */
package com.quadania.tw.attendance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.map.MapRequestAgainActivity;
import com.quadania.tw.activity.photo.TakePhotoActivity;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.db.ReportDataDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.db.SalesPicDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.SalesPicModel;
import com.quadania.tw.model.TerminalActiveModel;
import com.quadania.tw.model.TerminalPatrolLocalModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.model.attendance.ReportDataLocalModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.attendance.TerminalReportTypeModel;
import com.quadania.tw.utils.AMapUtil;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalPatrolActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * onActivityResult uses this to spot the big-image viewer's reply, which carries the photos
     * still kept in the grid held by mClickPicAdapter. It must differ from REQ_SELECT_LOCATION (1)
     * and REQ_SELECT_ACTIVE (2).
     */
    private static final int RESULT_PIC_CHANGE = 10;// 修改图片请求码
    /**
     * Read by saveToDB in onStop. 0 is set in onResume and caches the current photos, 1 is set
     * when leaving for good (quit dialog, back, home, after submit) and deletes the cache, and 2
     * is set by gotoNewActivity so opening a child screen neither saves nor clears.
     */
    private int finishType;

    private TextView text_time, text_terminal_name, text_terminal_address, text_location_address,
            text_reposition, text_location_gps_address, text_active;
    private EditText edit_remark;

    private Button btn_finish;

    private RelativeLayout rel_location, rel_terminal;
    private LinearLayout lin_content, lin_active;

    /**
     * Filled from the activity-selection result. It is sent back as "checkModels" so earlier
     * choices stay checked, and it is joined into activity ids on submit.
     */
    private ArrayList<TerminalActiveModel> activeModelList; // 活动列表

    private AMapLocationClient locationClient = null;// 定位相关
    /**
     * Holds the last good fix or the spot picked by hand. It stays null until one of them arrives,
     * and the submit task fills the location fields only when it is non-null.
     */
    private AMapLocation aMapLocation;
    /**
     * Limits the location-permission prompt to one per screen instance, even if location errors
     * repeat.
     */
    private boolean hasDialogShow = true;
    /**
     * The adapter of the grid the user last tapped. Camera results, viewer results and the delete
     * message in handler all act on this adapter, so a tile tap must set it before any of those
     * results arrive.
     */
    private TaskPicListAdapter mClickPicAdapter;
    /**
     * Server time in milliseconds, and 0 until the time request succeeds. While it is 0,
     * updateTime and the submit task fall back to the device clock.
     */
    private long waterTimestamp; // 图片上的时间
    /**
     * Becomes true after an automatic fix or a manual pick. gotoNewActivity uses it to choose the
     * address text stamped on new photos.
     */
    private boolean isLocation;

    private TerminalInfoModel terminalModel;

    /**
     * Holds one inflated row per typeList entry, in the same order, each tagged with its
     * TaskPicListAdapter. Loops index viewList with typeList's indices, so only
     * initImageReportView may replace the two lists, and it rebuilds both together.
     */
    private List<View> viewList;
    private List<TerminalReportTypeModel> typeList;

    private String companyId; // 选择的公司id
    /**
     * The type list JSON as read from the local cache in init. doHttpGetImageType compares the
     * server's list with it to decide whether the grids must be rebuilt.
     */
    private String typeJson; // 缓存的数据

    /**
     * Limit of photos per grid. The "plus" tile is re-added only while a grid holds fewer entries
     * than this.
     */
    private static final int IMAGE_MAX_NUM = 9;

    private static final int REQ_SELECT_LOCATION = 1;
    private static final int REQ_SELECT_ACTIVE = 2;

    /**
     * initView must run before init, because init writes the terminal name and address into the
     * views and may draw the grids. init also starts the network and location requests, and
     * initHandler attaches click listeners last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_patrol);

        initActionBar();
        initView();
        init();
        initHandler();
    }

    private void initView() {
        text_time = (TextView) findViewById(R.id.text_time);
        text_active = (TextView) findViewById(R.id.text_active);
        text_terminal_name = (TextView) findViewById(R.id.text_terminal_name);
        text_terminal_address = (TextView) findViewById(R.id.text_terminal_address);
        text_location_address = (TextView) findViewById(R.id.text_location_address);
        text_location_gps_address = (TextView) findViewById(R.id.text_location_gps_address);
        text_reposition = (TextView) findViewById(R.id.text_reposition);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        rel_terminal = (RelativeLayout) findViewById(R.id.rel_terminal);
        rel_location = (RelativeLayout) findViewById(R.id.rel_location);
        lin_active = (LinearLayout) findViewById(R.id.lin_active);
        lin_content = (LinearLayout) findViewById(R.id.lin_content);
    }

    /**
     * Places a custom view at the right of the action bar holding a help icon. Tapping it opens a
     * fixed help page in CommonWebViewActivity, and the fast-double-click guard stops rapid taps
     * from opening it twice.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View mDetailActionView = View.inflate(mContext, R.layout.view_actionbar_task_detail, null);
        RelativeLayout helpMenu = (RelativeLayout) mDetailActionView.findViewById(R.id.alarm_root);
        ImageView icon = (ImageView) mDetailActionView.findViewById(R.id.icon_alarm);
        icon.setImageResource(R.drawable.help_icon);
        helpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.setData(Uri.parse("http://faq.example/faq/8a98150f5cf41f0a015d0ba983ff69f5"));
                    startActivity(intent);
                }
            }
        });
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(mDetailActionView, lp);
        actionBar.setTitle(getString(R.string.terminal_shop_tour));
    }

    /**
     * Resolves the company, loads the terminal, draws grids from the cached type list if one
     * exists, then starts location, server time and type requests.
     */
    private void init() {
        // Company id is taken from the first source that has one: the menu-selected company, then
        // the login model, then the default company stored in SharedHelper. If none has one,
        // companyId stays null and is sent that way.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getCompanyId())) {
            companyId = mLoginModel.getCompanyId();
        } else {
            CompanyInfoModel companyInfoModel = SharedHelper.getDefaultCompany(this);
            if (companyInfoModel != null) {
                companyId = companyInfoModel.getCompanyUuid();
            }
        }

        terminalModel = getIntent().getParcelableExtra("model");
        if (terminalModel != null) {
            text_terminal_name.setText(terminalModel.getName());
            text_terminal_address.setText(terminalModel.getExpressAddress());
        } else {
            btn_finish.setBackgroundResource(R.drawable.signed_button);
            btn_finish.setClickable(false);
        }

        // Only the first cached row is used. Drawing from it here shows the grids at once, before
        // the network list arrives.
        List<ReportDataLocalModel> list = getReportData();
        if (list != null && !list.isEmpty()) {
            typeJson = list.get(0).getDataJson();
        }
        if (!TextUtils.isEmpty(typeJson)) {
            Type listType = new TypeToken<List<TerminalReportTypeModel>>() {
            }.getType();
            typeList = new Gson().fromJson(typeJson, listType);
            // Passing true means that an empty cached list shows the not-configured message rather
            // than the retry prompt.
            initImageReportView(true);
        }

        // All three calls are asynchronous and finish in any order. The type request may later
        // rebuild the grids drawn above.
        doRequestLocation();
        doHttpServerTime();
        doHttpGetImageType();
    }

    private void initHandler() {
        rel_location.setOnClickListener(this);
        rel_terminal.setOnClickListener(this);
        lin_active.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // isSubmit shows its own toast when it refuses, and has just taken the click time
                // (isFastDoubleClick2), so no second check here. The button is disabled before the
                // task starts, so a second tap cannot queue a duplicate report.
                if (isSubmit()) {
                    btn_finish.setBackgroundResource(R.drawable.signed_button);
                    btn_finish.setClickable(false);
                    new SubmitEditTask().executeNew();
                }
                break;
            case R.id.rel_terminal:
                // The numbers are the action codes of gotoNewActivity: 101 opens terminal detail,
                // 100 opens the map picker and 102 opens activity selection.
                gotoNewActivity(101);
                break;
            case R.id.rel_location:
                gotoNewActivity(100);
                break;
            case R.id.lin_active:
                gotoNewActivity(102);
                break;
            // This id belongs to the placeholder text from initImageReportView, which gets this
            // listener only in its failure variant. A tap shows a loading text and requests the
            // types again.
            case R.id.text_report_item:
                ((TextView) view).setText("拍照类型获取中...");
                doHttpGetImageType();
                break;
            default:
                break;
        }
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // On success (error code 0) it shows the address, computes the distance to the terminal,
        // marks isLocation and releases the client. On failure it shows a retry message whose tail
        // is coloured like a link.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null) {
                aMapLocation = loc;
                if (loc.getErrorCode() == 0) {
                    text_location_address.setText(aMapLocation.getAddress());
                    initDistance();
                    isLocation = true;
                    // Stops and releases the client after the first good fix. destroyLocation also
                    // nulls the field, so the later call from onDestroy does nothing.
                    destroyLocation();
                } else {
                    String showStr = getString(R.string.request_location_again);
                    SpannableString spannableString = new SpannableString(showStr);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.span_link_color));

                    // The colour span runs from the first occurrence of this literal in the
                    // message up to the end of the message.
                    int index = showStr.indexOf("重新定位");
                    spannableString.setSpan(colorSpan, index, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_location_address.setText(spannableString);
                    // Only errors 12 and 13 open AMapUtil's permission prompt, and clearing
                    // hasDialogShow first keeps it from opening again for later failures.
                    if (hasDialogShow && (loc.getErrorCode() == 12 || loc.getErrorCode() == 13)) {
                        hasDialogShow = false;
                        AMapUtil.showLocationPermission(mContext);
                    }
                }
            }
        }
    };

    /**
     * Creates a new client each time it is called; the client stays alive until destroyLocation
     * runs on success, on a manual pick or in onDestroy.
     */
    private void doRequestLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();// 启动定位
    }

    /**
     * Asks for a single high-accuracy fix with reverse geocoding. The address is required because
     * the listener displays getAddress, and the location cache is off so an earlier stored fix is
     * not reused.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
        mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
        mOption.setInterval(2000);// 设置定位间隔
        mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);// 设置是否单次定位
        mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
        // setLocationProtocol is a static method, so this setting applies to the whole location
        // library and not just mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); // 设置网络请求的协议
        mOption.setSensorEnable(false);// 设置是否使用传感器
        mOption.setWifiScan(true); // 设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); // 设置是否使用缓存定位
        return mOption;
    }

    /**
     * 销毁定位
     */
    public void destroyLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 计算终端距离
     */
    private void initDistance() {
        String address = "";
        double meX = 0;
        double meY = 0;
        if (aMapLocation != null) {
            meX = aMapLocation.getLatitude();
            meY = aMapLocation.getLongitude();
            address = aMapLocation.getAddress();
        }

        if (terminalModel != null) {
            double terminalX = terminalModel.getPointX();// 终端的经纬度
            double terminalY = terminalModel.getPointY();
            if (!TextUtils.isEmpty(address)) {
                // 计算两点位置的距离
                int distance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(meX, meY), new LatLng(terminalX, terminalY)));
                address = "距终端" + distance + "米";
            }
        }
        text_location_gps_address.setText(address);
        text_location_gps_address.setVisibility(View.VISIBLE);
        text_reposition.setVisibility(View.VISIBLE);
    }

    /**
     * 添加到队列
     *
     * @param model 要上传的巡查记录
     */
    private void addReportToUploadQuene(TerminalReportLocalModel model) {
        ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
        photoLocalDB.openDatabase();
        photoLocalDB.toUpdate(model);
        photoLocalDB.closeDatabase();
        // 发送广播 通知上传
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_NUM);
        sendBroadcast(intent);
    }

    /**
     * Joins the selected activity uuids with commas: uuids a and b give "a,b", and a null or empty
     * list gives "". The first element is added without a leading comma.
     */
    private String getActivityIds() {
        String result = "";
        if (activeModelList != null) {
            for (TerminalActiveModel item : activeModelList) {
                result += TextUtils.isEmpty(result) ? item.getUuid() : "," + item.getUuid();
            }
        }
        return result;
    }

    /**
     * 请求系统时间
     */
    private void doHttpServerTime() {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");
            XHttpClient.post(url, params, -2, new XHttpHandler(mContext, false, mContext.getString(R.string.request_server_time), false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(TerminalPatrolActivity.this.mContext, responseBody);
                    if (payload != null) {
                        long serverTime = payload.optLong("systemTime");
                        // systemTime is in seconds, so it is scaled to milliseconds: 5 becomes
                        // 5000. If the field is missing, optLong returns 0 and the device clock
                        // stays in use.
                        waterTimestamp = serverTime * 1000;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    updateTime();
                }
            });
        } else {
            updateTime();
        }
    }

    /**
     * 请求拍照类型
     */
    private void doHttpGetImageType() {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/terminal/get-image-type.json");
            params.put("companyId", companyId);
            params.put("typeCode", "TERMINAL_PATROL"); // 固定的：终端巡查
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(TerminalPatrolActivity.this.mContext, responseBody);
                    boolean listChanged = false;
                    if (payload != null) {
                        try {
                            String listJson = payload.getString("list");

                            // A string identical to the cached JSON means the grids drawn in init
                            // are already right. Skipping the rebuild matters because
                            // initImageReportView makes new adapters and drops photos taken since
                            // then that exist only in memory.
                            if (TextUtils.isEmpty(typeJson) || !typeJson.equals(listJson)) {
                                listChanged = true;
                                Type listType = new TypeToken<List<TerminalReportTypeModel>>() {
                                }.getType();
                                typeList = new Gson().fromJson(listJson.toString(), listType);

                                // 保存到本地
                                ReportDataLocalModel localModel = new ReportDataLocalModel();
                                localModel.setUserId(mLoginModel.getId());
                                localModel.setCompanyId(companyId);
                                localModel.setMemberCode("");
                                localModel.setDataJson(listJson);
                                // This cache key differs from the request's typeCode. It must stay
                                // equal to the one queried in getReportData, or the cache will
                                // never be found.
                                localModel.setTypeCode("NEW_TERMINAL_PATROL"); // 大类型
                                setReportData(localModel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs even if parsing failed, so the view is redrawn from whatever typeList
                    // holds, unless the grids already show the same cached list.
                    if (listChanged || viewList == null) {
                        // payload being non-null picks the not-configured message over the retry
                        // prompt when the list is empty. If typeList holds entries, the grids are
                        // rebuilt from it.
                        initImageReportView(payload != null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    // On failure, types already cached in typeList are still drawn as grids. Only
                    // when no types are known does the user see the retry prompt.
                    initImageReportView(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            initImageReportView(false);
        }
    }

    /**
     * 刷新界面
     *
     * @param isGetSuccess 获取成功
     */
    private void initImageReportView(boolean isGetSuccess) {
        if (typeList != null && !typeList.isEmpty()) {
            lin_content.removeAllViews();
            viewList = new ArrayList<>();

            // Reads the cached photo record with key 4, the same key saveToDB writes and deletes.
            SalesPicModel spm = SalesPicDBHelper.getDateFromDb(4); // 4 表示终端巡查缓存的
            for (TerminalReportTypeModel item : typeList) {

                View view = View.inflate(this, R.layout.view_terminal_patrolreport_item, null);
                ViewHandler viewHandler = new ViewHandler();
                viewHandler.text_type_name = (TextView) view.findViewById(R.id.text_type_name);
                viewHandler.img_grid = (ExpandableHeightGridView) view.findViewById(R.id.img_grid);
                viewHandler.img_grid.setTag(false);
                viewHandler.text_type_name.setText(item.getName());

                ArrayList<String> mPicData = new ArrayList<>();

                // The record holds two comma lists aligned by index, photo paths and owning type
                // uuids. For example, picUrl "/a.jpg,/b.jpg," with typeUuid "T1,T2," gives the T2
                // row /b.jpg. split drops the trailing empty entry.
                if (spm != null && !TextUtils.isEmpty(spm.typeUuid) && !TextUtils.isEmpty(spm.picUrl)) {
                    String[] ids = spm.typeUuid.split(",");
                    String[] pics = spm.picUrl.split(",");
                    if (ids.length > 0 && pics.length > 0) {
                        for (int i = 0; i < ids.length; i++) {
                            if (!TextUtils.isEmpty(ids[i]) && !TextUtils.isEmpty(item.getUuid()) && ids[i].equals(item.getUuid())) {
                                // The bound check handles lists of unequal length. Paths whose
                                // file no longer exists are dropped silently.
                                if (i < pics.length && FileUtils.isFileExit(pics[i])) {
                                    mPicData.add(pics[i]);
                                }
                            }
                        }
                    }
                }

                // "plus" is a sentinel entry that the adapter draws as the add tile. It stays last
                // in the list, and the click listener detects it by this exact string.
                mPicData.add("plus");
                TaskPicListAdapter mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
                viewHandler.img_grid.setAdapter(mPicAdapter);
                viewHandler.img_grid.setOnItemClickListener(itemClickListener);
                // This tag replaces the false set above. SubmitEditTask reads it back as each
                // photo's type id.
                viewHandler.img_grid.setTag(item.getUuid()); // 提交时标记图片所属的类型ID

                // The row's tag is its adapter. isInput, isSubmit, saveToDB and SubmitEditTask all
                // reach it through viewList.get(i).getTag().
                view.setTag(mPicAdapter);
                viewList.add(view);
                lin_content.addView(view);
            }
        } else {
            lin_content.removeAllViews();
            View view = View.inflate(this, R.layout.view_report_none_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text_report_item);
            if (isGetSuccess) {
                textView.setText("未配置拍照类型，请联系公司管理员");
            } else {
                textView.setText("获取拍照类型失败，点击重试");
                textView.setOnClickListener(this);
            }
            lin_content.addView(view);
        }
    }

    /**
     * 保存拍照类型
     *
     * @param model
     */
    private void setReportData(ReportDataLocalModel model) {
        ReportDataDBHelper photoLocalDB = ReportDataDBHelper.getInstance();
        photoLocalDB.openDatabase();
        photoLocalDB.toUpdate(model);
        photoLocalDB.closeDatabase();
    }

    /**
     * 获取缓存的拍照类型
     */
    private List<ReportDataLocalModel> getReportData() {
        return ReportDataDBHelper.getSyncReportList(this, mLoginModel.getId(), companyId, "", "NEW_TERMINAL_PATROL");
    }

    /**
     * 刷新时间
     */
    public void updateTime() {
        if (waterTimestamp > 0) {
            text_time.setText(DateUtils.getFormatDataThree(waterTimestamp));
        } else {
            text_time.setText(DateUtils.getFormatDataThree(System.currentTimeMillis()));
        }
    }

    /**
     * Reports whether leaving would lose input: any local photo (not a sentinel and not an http
     * url), remark text, or selected activities. Back and home use it to decide whether to ask
     * before quitting.
     */
    private boolean isInput() {
        boolean isInput = false;

        if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
                View view = viewList.get(i);
                TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
                List<String> picDatas = adapter.getDataList();
                if (picDatas != null && !picDatas.isEmpty()) {
                    for (String uri : picDatas) {
                        if (!uri.equals("minus") && !uri.equals("plus") && !uri.startsWith("http")) {
                            isInput = true;
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(edit_remark.getText().toString())) {
            isInput = true;
        }

        if (!TextUtils.isEmpty(text_active.getText().toString())) {
            isInput = true;
        }
        return isInput;
    }


    /**
     * 提交验证数据
     */
    private boolean isSubmit() {
        boolean isInit = false;
        boolean isInput = false;

        if (!Utils.isFastDoubleClick2()) {
            if (typeList != null) {
                for (int i = 0; i < typeList.size(); i++) {
                    View view = viewList.get(i);
                    TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
                    List<String> picDatas = adapter.getDataList();
                    if (picDatas != null && picDatas.size() > 1) {
                        isInit = true;
                    }
                }
            }

            if (!TextUtils.isEmpty(edit_remark.getText().toString())) {
                isInit = true;
            }

            if (!isInit) {
                ToastUtils.show(this, R.string.report_input_toast, Toast.LENGTH_SHORT);
            } else if (terminalModel == null) {
                ToastUtils.show(this, "请选择终端", Toast.LENGTH_SHORT);
            } else {
                isInput = true;
            }
        }

        return isInput;
    }

    /**
     * Asks before quitting. The quit button sets finishType 1 so onStop clears the photo cache,
     * and cancel just dismisses the dialog.
     */
    private void exit() {
        DialogUtils.createNormalDialog(this, 0,
                getString(R.string.remind),
                getString(R.string.exit_the_report),
                getString(R.string.quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishType = 1;
                        finish();
                    }
                },
                getString(R.string.cancel), null).show();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInput()) {
                exit();
            } else {
                finishType = 1;
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelect = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                gotoNewActivity(104);
                break;
            case android.R.id.home:
                if (isInput()) {
                    exit();
                } else {
                    finishType = 1;
                    finish();
                }
                break;
            default:
                isSelect = super.onOptionsItemSelected(item);
                break;
        }
        return isSelect;
    }

    @Override
    public void onResume() {
        super.onResume();
        finishType = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveToDB();
    }

    /**
     * Case 1 deletes cache record 4. Case 0 writes every grid's photos into record 4 as two
     * parallel comma lists, with a trailing comma on each item. Case 2 does nothing. A row for
     * types T1 and T2, each with one photo, is saved as "/p1,/p2," and "T1,T2,". Nothing is
     * inserted when no grid has a photo.
     */
    private void saveToDB() {
        if (finishType == 1) {
            SalesPicDBHelper helper = SalesPicDBHelper.getInstance();
            helper.openDatabase();
            helper.delete(4);
            helper.closeDatabase();
        } else if (finishType == 0) { // 缓存照片
            if (typeList != null && typeList.size() > 0) {
                StringBuilder picSb = new StringBuilder();
                StringBuilder idSb = new StringBuilder();
                for (int i = 0; i < typeList.size(); i++) {
                    View view = viewList.get(i);
                    TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
                    List<String> picDatas = new ArrayList<>();
                    // Works on a copy so that removing the sentinels does not change the list the
                    // adapter is showing.
                    picDatas.addAll(adapter.getDataList());
                    if (picDatas != null && !picDatas.isEmpty()) {
                        picDatas.remove("plus");
                        picDatas.remove("minus");
                    }
                    for (int j = 0; j < picDatas.size(); j++) {
                        String s = picDatas.get(j);
                        if (!TextUtils.isEmpty(s)) {
                            if (s.startsWith("file://")) {
                                // Stores plain paths, which initImageReportView later passes to
                                // FileUtils.isFileExit and shows as they are.
                                s = s.replace("file://", "");
                            }
                            picSb.append(s).append(",");
                            // 存储对应的大类型ID
                            idSb.append(typeList.get(i).getUuid()).append(",");
                        }
                    }
                }
                if (!TextUtils.isEmpty(picSb.toString())) {
                    SalesPicDBHelper helper = SalesPicDBHelper.getInstance();
                    helper.openDatabase();
                    helper.insert(new SalesPicModel(4, "", picSb.toString(), idSb.toString()));
                    helper.closeDatabase();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                // 拍照完后刷新
                if (mClickPicAdapter != null) {
                    List<String> mPicData = mClickPicAdapter.getDataList();
                    // The path extra comes from TakePhotoActivity. An empty path shows an error
                    // toast and leaves the grid unchanged.
                    String mImgFile = "file://" + data.getStringExtra("path");
                    if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                        // Sentinels are removed before appending so the new photo goes before
                        // "plus". Eight photos plus "plus" become nine photos with no "plus",
                        // since nine is not below the limit.
                        mPicData.remove("plus");
                        mPicData.remove("minus");
                        mPicData.add(mImgFile);
                        if (mPicData.size() < IMAGE_MAX_NUM) {
                            mPicData.add("plus");
                        }
                        mClickPicAdapter.setShowDelete(true);
                        mClickPicAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                if (mClickPicAdapter != null) {
                    List<String> mPicData = mClickPicAdapter.getDataList();
                    // The viewer returns the photos still kept. They replace the grid's list, and
                    // "plus" is added back when there are fewer than nine.
                    ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                    mPicData.clear();
                    mPicData.addAll(mUrls);
                    if (mPicData.size() < IMAGE_MAX_NUM)
                        mPicData.add("plus");
                    mClickPicAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQ_SELECT_LOCATION) {
                // Refreshes the server time so the clock and the later report time are current
                // after the map screen.
                doHttpServerTime();

                CardLocation location = (CardLocation) data.getParcelableExtra("location");
                // The picked spot overrides the GPS fix, or stands in for it when none has arrived.
                // Automatic location is then stopped so it cannot overwrite the manual choice.
                if (location != null) {
                    if (aMapLocation == null) {
                        aMapLocation = new AMapLocation("");
                    }
                    aMapLocation.setLatitude(location.getLatitude());
                    aMapLocation.setLongitude(location.getLongitude());
                    aMapLocation.setAddress(location.getLocationName());
                    aMapLocation.setStreet(location.getLocationTitle());
                    text_location_address.setText(aMapLocation.getAddress());
                    initDistance();
                    isLocation = true;
                    destroyLocation();
                }
            } else if (requestCode == REQ_SELECT_ACTIVE) { // 活动
                // An empty "models" list clears the title, after which the activities no longer
                // count as input in isInput.
                if (data.hasExtra("models")) {
                    String activeTitle = "";
                    activeModelList = data.getParcelableArrayListExtra("models");
                    if (activeModelList != null && !activeModelList.isEmpty()) {
                        for (TerminalActiveModel item : activeModelList) {
                            // Names are joined the same way as in getActivityIds: names A and B
                            // show "A,B".
                            activeTitle += TextUtils.isEmpty(activeTitle) ? item.getName() : "," + item.getName();
                        }
                    }
                    text_active.setText(activeTitle);
                }
            }
        }
    }

    /**
     * Message code handled by handler below. The handler is given to every TaskPicListAdapter when
     * the grids are built.
     */
    private static final int PHOTO_DETELE = 0x1002;

    /**
     * Puts the "plus" tile back on mClickPicAdapter's grid when it is below the limit and has
     * none. For example, a full grid of nine that drops to eight gets its add tile again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHOTO_DETELE:
                    List<String> mPicData = mClickPicAdapter.getDataList();
                    if (mPicData.size() < IMAGE_MAX_NUM && !mPicData.contains("plus")) {
                        mPicData.add("plus");
                        mClickPicAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片点击监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Records the tapped grid's adapter first so later results reach the right grid, then acts
        // on the tile: "plus" adds a photo, "minus" toggles delete marks, and any other tile opens
        // the viewer.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TaskPicListAdapter mPicAdapter = (TaskPicListAdapter) parent.getAdapter();
            mClickPicAdapter = mPicAdapter; // 拍照用
            List<String> mPicData = mPicAdapter.getDataList();
            ExpandableHeightGridView img_grid = (ExpandableHeightGridView) parent;

            String url = mPicData.get(position);
            if (url.equals("plus")) {
                // 判断最多上传9张
                int factSize = mPicData.size();
                if (mPicData.contains("minus")) {
                    factSize = factSize - 1;
                }
                if (mPicData.contains("plus")) {
                    factSize = factSize - 1;
                }
                if (factSize >= IMAGE_MAX_NUM) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
                } else {
                    gotoNewActivity(103);
                }
            } else if (url.equals("minus")) {
                // 减号删除，删除前已经有一张不为加号的图片才能执行删除
                if (mPicAdapter.getCount() > 2) {
                    int size;
                    if (mPicData.get(position - 1).equals("plus")) {
                        size = mPicAdapter.getCount() - 2;
                    } else {
                        size = mPicAdapter.getCount() - 1;
                    }

                    if ((Boolean) img_grid.getTag()) {
                        img_grid.setTag(false);
                        for (int i = 0; i < size; i++) {
                            View view2 = img_grid.getChildAt(i);
                            view2.findViewById(R.id.delete).setVisibility(View.GONE);
                        }
                    } else {
                        img_grid.setTag(true);
                        for (int i = 0; i < size; i++) {
                            View view2 = img_grid.getChildAt(i);
                            view2.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Called on every minus tap, including when the grid has two tiles or fewer and
                // the loop above is skipped.
                mPicAdapter.changeShowDelete();
            } else {
                // Sends only the photos, with sentinels removed, and the tapped position to the
                // big-image viewer. Because "plus" is last, the position still points at the same
                // photo. The reply comes back as RESULT_PIC_CHANGE.
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> bigUrls = new ArrayList<>();
                urls.addAll(mPicData);
                urls.remove("minus");
                urls.remove("plus");
                for (String string : urls) {
                    bigUrls.add(StringUtils.getFormatUrl(string));
                }

                Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls, urls, 210, 210, position);
                startActivityForResult(intent, RESULT_PIC_CHANGE);
            }

        }
    };

    /**
     * Holds the two views of one row while initImageReportView fills it in; rows keep their
     * adapter tag, not this holder.
     */
    class ViewHandler {
        TextView text_type_name;
        ExpandableHeightGridView img_grid;
    }


    /**
     * Sets finishType 2 first, so onStop neither caches nor clears photos while the child screen
     * is open. Codes: 100 map picker, 101 terminal detail, 102 activity selection, 103 camera, 104
     * patrol list.
     */
    private void gotoNewActivity(int what) {
        finishType = 2;
        if (what == 100) {
            Intent intent = new Intent(this, MapRequestAgainActivity.class);
            SalesSystemMapShowModel model = new SalesSystemMapShowModel();
            // A latitude of exactly 0.0 is treated as no fix, so the picker opens without
            // actual-address coordinates.
            if (aMapLocation != null && aMapLocation.getLatitude() != 0.0) {
                model.setActualAddressX(aMapLocation.getLatitude());
                model.setActualAddressY(aMapLocation.getLongitude());
            }
            if (aMapLocation != null) {
                model.setActualAddressName(aMapLocation.getAddress());
            }

            if (terminalModel != null) {
                model.setTerminalX(terminalModel.getPointX());
                model.setTerminalY(terminalModel.getPointY());
                model.setTerminalLocationName(terminalModel.getAddress());
            }
            model.setType(1);
            intent.putExtra("location", model);
            startActivityForResult(intent, REQ_SELECT_LOCATION);
        } else if (what == 101) {
            if (terminalModel != null && !TextUtils.isEmpty(terminalModel.getUuid())) {
                Intent intent = new Intent(this, MyTerminalDetailActivity.class);
                intent.putExtra("id", terminalModel.getUuid());
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        } else if (what == 102) { // 参与活动
            Intent intent = new Intent(this, TerminalPatrolActiveSelectActivity.class);
            intent.putExtra("companyId", companyId);
            if (activeModelList != null && !activeModelList.isEmpty()) {
                intent.putParcelableArrayListExtra("checkModels", activeModelList);
            }
            startActivityForResult(intent, REQ_SELECT_ACTIVE);
        } else if (what == 103) { // 拍照
            Intent intent = new Intent(this, TakePhotoActivity.class);
            if (mLoginModel != null) {
                intent.putExtra("user_name", mLoginModel.getName());
            }
            // Address stamped on the photo: a not-located text before any fix, otherwise the
            // terminal's address. When that address is non-empty and a location exists, it becomes
            // the distance plus the terminal name, for example 57 m and the name. Without a
            // terminal it is a failure text.
            String addressDesc;
            if (!isLocation) {
                addressDesc = getString(R.string.not_do_location);
            } else if (terminalModel != null) {
                addressDesc = terminalModel.getAddress();
                if (!TextUtils.isEmpty(addressDesc)) {
                    int waterDistance = -1;

                    if (terminalModel != null && aMapLocation != null) {
                        waterDistance = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(terminalModel.getPointX(), terminalModel.getPointY()),
                                new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                    }
                    if (waterDistance != -1) {
                        addressDesc = "距终端" + waterDistance + "米" + "  " + terminalModel.getName();
                    }
                }
            } else {
                addressDesc = getString(R.string.get_address_fail);
            }
            if (terminalModel != null) {
                intent.putExtra("terminal", terminalModel);
            }
            intent.putExtra("address", addressDesc);
            // The photo time is taken from the device clock, not from waterTimestamp.
            intent.putExtra("time", new Date().getTime());
            startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
        } else if (what == 104) {
            Intent intent = new Intent(this, TerminalPatrolListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * onPreExecute reads the grids and views and builds the report, doInBackground only queues it,
     * and onPostExecute opens the list and finishes. isSubmit has already ensured a terminal,
     * which the fields below dereference without a null check.
     */
    private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {
        private TerminalReportLocalModel localModel;
        private AssociatedFileModel assFileModel;
        private boolean isNeedUpload;
        private List<ImageReportUploadModel> detailList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            localModel = new TerminalReportLocalModel();
            assFileModel = new AssociatedFileModel();

            // One id serves as the detail client id, the queued row's client id and the clientId
            // passed to the list screen.
            String uuid = UUID.randomUUID().toString().replace("-", ""); // 本地请求ID
            String pics = "";
            detailList = new ArrayList<>();
            for (int i = 0; typeList != null && i < typeList.size(); i++) {
                String filePath = "";
                View view = viewList.get(i);
                TaskPicListAdapter adapter = (TaskPicListAdapter) view.getTag();
                List<String> picDatas = adapter.getDataList();
                if (picDatas != null && !picDatas.isEmpty()) {
                    for (String uri : picDatas) {
                        // Only local photos are uploaded, skipping sentinels and http urls. Each
                        // one is added to pics and to this type's paths, and it marks the report
                        // as needing upload.
                        if (!uri.equals("minus") && !uri.equals("plus") && !uri.startsWith("http")) {
                            pics = TextUtils.isEmpty(pics) ? pics + uri : pics + "," + uri;
                            Uri u = Uri.parse(uri);
                            String extensionName = "." + FileUtils.getFileExtension(new File(u.getPath()));
                            if (TextUtils.isEmpty(extensionName)) {
                            }
                            filePath = TextUtils.isEmpty(filePath) ? u.getPath() : filePath + "," + u.getPath();
                            isNeedUpload = true;
                        }
                    }
                }

                if (!TextUtils.isEmpty(filePath)) {
                    // Every path becomes its own upload detail, tagged with the grid's type uuid
                    // and a fresh file uuid. Two photos in type T1 give two details, both with
                    // child id T1.
                    String[] ss = filePath.split("\\,");
                    for (String path : ss) {
                        ImageReportUploadModel model = new ImageReportUploadModel();
                        model.setFilePath(path);
                        model.setImageChildId(view.findViewById(R.id.img_grid).getTag().toString());
                        model.setFileUuid(UUID.randomUUID().toString());
                        detailList.add(model);
                    }
                }
            }

            TerminalPatrolLocalModel locationModel = new TerminalPatrolLocalModel();
            // Begin, end and create time are all the same instant: server time when known,
            // otherwise the device clock at submit.
            if (waterTimestamp > 0) {
                locationModel.setOperateBeginTime(waterTimestamp);
                locationModel.setOperateEndTime(waterTimestamp);
                locationModel.setCreateTime(waterTimestamp);
            } else {
                long time = new Date().getTime();
                locationModel.setOperateBeginTime(time);
                locationModel.setOperateEndTime(time);
                locationModel.setCreateTime(time);
            }

            locationModel.setOperateType(4); // 4 为终端巡查
            // getUserId_2 must be a decimal integer, or parseInt throws NumberFormatException on
            // the UI thread.
            locationModel.setOperatorId(Integer.parseInt(getUserId_2()));
            locationModel.setDetailClientId(uuid);
            locationModel.setCompanyId(companyId);
            // Coordinates, distance and addresses are filled only when a fix or manual pick
            // exists. Otherwise they are left unset in the serialised JSON.
            if (aMapLocation != null) {
                locationModel.setAddressX(aMapLocation.getLatitude());
                locationModel.setAddressY(aMapLocation.getLongitude());
                locationModel.setBehaviorObjectName(terminalModel.getName());

                // Floored whole metres, using the same formula as initDistance with the points
                // swapped, which does not change the distance.
                locationModel.setDistance((int) Math.floor(AMapUtils.calculateLineDistance( // 巡查距离
                        new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                        new LatLng(terminalModel.getPointX(), terminalModel.getPointY()))));


                locationModel.setLocationName(aMapLocation.getAddress());
                locationModel.setAddressDescription(aMapLocation.getAddress());
                locationModel.setCustomersAddress(aMapLocation.getStreet());
            }
            locationModel.setCustomersId(terminalModel.getUuid());
            locationModel.setNetworkType(NetworkUtils.getNetType(mContext));
            locationModel.setRemark(edit_remark.getText().toString());
            locationModel.setBattery(0);
            locationModel.setDetail(detailList);
            locationModel.setActivityIds(getActivityIds());
            // PROCEEDING when at least one local photo still has to be uploaded, FINISHED when the
            // report has none.
            if (isNeedUpload) {
                locationModel.setUploadStatus("PROCEEDING");
            } else {
                locationModel.setUploadStatus("FINISHED");
            }

            assFileModel.setBusinessDate("" + DateUtils.getDateToLongHMS(locationModel.getCreateTime() + ""));
            assFileModel.setBusinessName("终端巡查");
            assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL);
            assFileModel.setJsonData(new Gson().toJson(detailList));

            localModel.setUserId(mLoginModel.getId());
            // The whole patrol is serialised to JSON inside the queued row. Its typeCode below
            // differs from the cache key used for the type list.
            localModel.setDataJson(new Gson().toJson(locationModel));
            localModel.setClientId(uuid);
            localModel.setPics(pics);
            localModel.setTimeStamp(locationModel.getCreateTime() + "");
            localModel.setTerminalId(terminalModel.getUuid());
            localModel.setTerminalName(terminalModel.getName());
            localModel.setTypeCode("TERMINAL_PATROL"); // 提交至服务端的大类型
            localModel.setCompanyId(companyId);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Writes the row and broadcasts, then always returns true, so onPostExecute always
            // navigates away.
            addReportToUploadQuene(localModel);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Opens the patrol list with type 4 and the new report's client id. finishType 1
                // then makes onStop delete the photo cache, since the photos are now in the queued
                // report.
                Intent intent = new Intent(TerminalPatrolActivity.this, TerminalPatrolListActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("clientId", localModel.getClientId());
                startActivity(intent);

                finishType = 1;
                TerminalPatrolActivity.this.finish();
            }
        }
    }
}
