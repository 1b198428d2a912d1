/*
 * Hub screen for shop visits: it keeps one selected terminal and passes it as the "model" extra to
 * the visit sign-in, photo, sales, inventory and promoter report screens. On creation it starts a
 * location fix, used only to give coordinates to the terminal picker, and fetches the user's
 * terminal list from the server. That list is cached in the local report database, keyed by user,
 * company, role and type "TERMINAL". After each fetch, or straight away when offline, the cache is
 * read back and the selection is refreshed from its state-2 terminals. A terminal-update broadcast
 * repeats the fetch, and the picker's result replaces the selection.
 */
package com.quadania.tw.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.db.ReportDataDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.attendance.ReportDataLocalModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.signin.SignInNewActivity;
import com.quadania.tw.utils.FindConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CruiseShopActivity extends BaseActionBarActivity implements View.OnClickListener {

    private RelativeLayout visit_rel;
    private RelativeLayout terminal_select_rel;
    private RelativeLayout photo_report_rel;
    private RelativeLayout promoters_report_rel;
    private RelativeLayout inventory_report_rel;
    private RelativeLayout sales_report_rel;
    /**
     * Current terminal, set by the picker result or by getLocationTerminal. It stays null until
     * one of them finds a terminal, and until then child screens get no "model" extra.
     */
    private TerminalInfoModel selectTerminalModel;
    private AMapLocationClient locationClient = null;
    /**
     * Holds only a fix whose error code was 0, and stays null until such a fix arrives.
     */
    private AMapLocation aMapLocation;
    private TextView text_terminal;
    /**
     * Resolved once in initView and used as part of the cache key. It stays null when neither
     * company id source has a value.
     */
    private String companyId;

    /**
     * Request code that onActivityResult checks before reading a picked terminal.
     */
    private static final int REQ_SELECT_TERMINAL = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cruise_shop);
        setTitle(R.string.cruise_shop);
        // initView must run first: it resolves companyId, which the cache lookups in
        // doGetMyTerminalInfo need, and finds text_terminal, which getLocationTerminal writes to.
        initView();
        initHandler();
        doRequestLocation();
        doGetMyTerminalInfo();
        registerReceiver();
    }

    private void initView() {
        visit_rel = (RelativeLayout) findViewById(R.id.visit_rel);
        terminal_select_rel = (RelativeLayout) findViewById(R.id.terminal_select_rel);
        photo_report_rel = (RelativeLayout) findViewById(R.id.photo_report_rel);
        promoters_report_rel = (RelativeLayout) findViewById(R.id.promoters_report_rel);
        inventory_report_rel = (RelativeLayout) findViewById(R.id.inventory_report_rel);
        sales_report_rel = (RelativeLayout) findViewById(R.id.sales_report_rel);
        text_terminal = (TextView) findViewById(R.id.text_terminal);
        // A company id set by the find menu wins. Otherwise the default company from shared
        // storage is used, but only when a user is logged in.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (mLoginModel != null) {
            CompanyInfoModel model = SharedHelper.getDefaultCompany(this);
            if (model != null) {
                companyId = model.getCompanyUuid();
            }
        }
    }

    private void initHandler() {
        visit_rel.setOnClickListener(this);
        terminal_select_rel.setOnClickListener(this);
        photo_report_rel.setOnClickListener(this);
        promoters_report_rel.setOnClickListener(this);
        inventory_report_rel.setOnClickListener(this);
        sales_report_rel.setOnClickListener(this);
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetching on this broadcast keeps the cache and the selected terminal current after
            // a terminal change elsewhere.
            if (intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE)) {
                doGetMyTerminalInfo();
            }
        }
    };


    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter intentNetFilter = new IntentFilter();
        intentNetFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE);
        mContext.registerReceiver(broadcastReceiver, intentNetFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerReceiver in onCreate. The location client is
        // destroyed afterwards so no more fixes arrive.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        destroyLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visit_rel://拜访
                Intent intent = new Intent(this, SignInNewActivity.class);
                // The visit screen gets type 3 as an int and, when one is set, the selected
                // terminal.
                intent.putExtra("type", 3);//拜访
                if (selectTerminalModel != null) {
                    intent.putExtra("model", selectTerminalModel);
                }
                startActivity(intent);
                break;
            case R.id.terminal_select_rel://终端选择
                Intent intent2 = new Intent(this, TerminalSelectActivity.class);
                intent2.putExtra("isWorker", true);
                if (selectTerminalModel != null) {
                    intent2.putExtra("model", selectTerminalModel);
                }
                // Coordinates are sent only for a successful fix; before one arrives the picker
                // opens without them.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    double x = aMapLocation.getLatitude();
                    double y = aMapLocation.getLongitude();
                    intent2.putExtra("latitude", x);
                    intent2.putExtra("longitude", y);
                }
                startActivityForResult(intent2, REQ_SELECT_TERMINAL);
                break;
            case R.id.photo_report_rel://照片报告
                Intent intentReport = new Intent(this, PhotoReportActivity.class);
                if (selectTerminalModel != null) {
                    intentReport.putExtra("model", selectTerminalModel);
                }
                startActivity(intentReport);
                break;
            case R.id.sales_report_rel://销售进度报告
                Intent intentSales2 = new Intent(this, SalesReportActivity.class);
                if (selectTerminalModel != null) {
                    intentSales2.putExtra("model", selectTerminalModel);
                }
                // SalesReportActivity serves both sales progress and inventory, and only this
                // "type" string tells them apart.
                intentSales2.putExtra("type", "SALES_QUANTITY");
                startActivity(intentSales2);
                break;
            case R.id.inventory_report_rel://库存
                Intent intentSales = new Intent(this, SalesReportActivity.class);
                if (selectTerminalModel != null) {
                    intentSales.putExtra("model", selectTerminalModel);
                }
                intentSales.putExtra("type", "INVENTORY");
                startActivity(intentSales);
                break;
            case R.id.promoters_report_rel://业务人员驻店报告。
                Intent intentPromoters = new Intent(this, PromotersReportActivity.class);
                if (selectTerminalModel != null) {
                    intentPromoters.putExtra("model", selectTerminalModel);
                }
                startActivity(intentPromoters);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the selection and label unchanged, and so does a result
        // without a non-null "model".
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SELECT_TERMINAL) {//终端选择
                if (data.hasExtra("model")) {
                    if (data.getParcelableExtra("model") != null) {
                        selectTerminalModel = data.getParcelableExtra("model");
                        text_terminal.setText(selectTerminalModel.getName());
                    }
                }
            }
        }
    }


    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // The first fix with error code 0 is kept and location stops, so the 2 s interval
                // only keeps repeating while fixes fail.
                if (loc.getErrorCode() == 0) {
                    aMapLocation = loc;
                    stopLocation();
                }
            }

        }
    };

    /**
     * 请求定位
     */
    private void doRequestLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // Runs in the continuous mode set by getDefaultOption and reports each fix through
        // locationListener.
        locationClient.startLocation();

    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This is a static setter, so the protocol applies to every location client in the
        // process, not just to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }


    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位后，本地定位服务并不会被销毁
        locationClient.stopLocation();

    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Setting the client to null makes a second call do nothing.
            locationClient = null;
        }
    }

    /**
     * 获取本地终端信息
     */
    private void getLocationTerminal() {
        List<TerminalInfoModel> mTerminalLocationModels = null;
        List<TerminalInfoModel> userTerminalModels = null;
        String terminalListJson = "";
        List<ReportDataLocalModel> list = getReportData();
        if (list != null && !list.isEmpty()) {
            terminalListJson = list.get(0).getDataJson();
        }
        // When the cache is empty, both lists stay null, so nothing changes and the current
        // selection and label remain.
        if (!TextUtils.isEmpty(terminalListJson)) {
            Type listType = new TypeToken<List<TerminalInfoModel>>() {
            }.getType();
            mTerminalLocationModels = new Gson().fromJson(terminalListJson, listType);
            userTerminalModels = new ArrayList<>();
        }
        if (mTerminalLocationModels != null) {
            for (TerminalInfoModel item : mTerminalLocationModels) {
                // Only terminals with state 2 can be selected. For example, a cached list with
                // states 1, 2, 2 leaves two candidates.
                if (item.getState() == 2) {
                    userTerminalModels.add(item);
                }
            }
            if (userTerminalModels.size() > 0) {
                // An existing selection is replaced by the cached entry with the same uuid, which
                // refreshes its fields; if no candidate matches, the old selection stays. With no
                // selection yet, the first state-2 entry in cached order is picked.
                if (selectTerminalModel != null) {
                    for (TerminalInfoModel t : userTerminalModels) {
                        if (t != null && selectTerminalModel.getUuid().equals(t.getUuid())) {
                            selectTerminalModel = t;
                            text_terminal.setText(selectTerminalModel.getName());
                            return;
                        }
                    }
                } else {
                    selectTerminalModel = userTerminalModels.get(0);
                    text_terminal.setText(selectTerminalModel.getName());
                }
            }
        }
    }

    private void setReportData(ReportDataLocalModel model) {
        ReportDataDBHelper photoLocalDB = ReportDataDBHelper.getInstance();
        // The singleton database is opened only for this one update and closed right after it.
        photoLocalDB.openDatabase();
        photoLocalDB.toUpdate(model);
        photoLocalDB.closeDatabase();
    }

    /**
     * 获取本地数据
     */
    private List<ReportDataLocalModel> getReportData() {
        // Rows are looked up by user id, companyId, role code as text and type "TERMINAL". Both
        // readers in this class use only the first row's JSON.
        return ReportDataDBHelper.getSyncReportList(this, mLoginModel.getId(), companyId, ConstantAttendance.SALES_TYPE + "", "TERMINAL");
    }

    /**
     * 删除本地数据
     */
    private void deleteReportData() {
        ReportDataDBHelper photoLocalDB = ReportDataDBHelper.getInstance();
        photoLocalDB.openDatabase();
        // Clears only the "TERMINAL" row of the current user, company and role.
        ReportDataLocalModel localModel = new ReportDataLocalModel();
        localModel.setUserId(mLoginModel.getId());
        localModel.setCompanyId(companyId);
        localModel.setMemberCode(ConstantAttendance.SALES_TYPE + "");
        // getLocationTerminal treats an empty data string as having no cached list.
        localModel.setDataJson("");
        localModel.setTypeCode("TERMINAL");
        photoLocalDB.toUpdate(localModel);
        photoLocalDB.closeDatabase();
    }

    /**
     * 获取服务器端终端列表数据
     */
    private void doGetMyTerminalInfo() {
        // When offline, only the cache is read. When online, the cache is read in onFinish after
        // the request.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/terminal/my-terminalinfo.json");
            // The request's company id falls back from the find-menu constant, to the stored
            // find-menu id, to the login company. With none of them, the method returns without a
            // request or a cache read. This chain can pick a different id than the companyId field
            // that keys the cache.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (!TextUtils.isEmpty(SharedHelper.getFindMenuCompanyId(mContext))) {
                params.put("companyId", SharedHelper.getFindMenuCompanyId(mContext));
            } else if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getCompanyId())) {
                params.put("companyId", mLoginModel.getCompanyId());
            } else {
                return;
            }
            // empType is 1 for WORKERS and 2 for SALES; other roles send no empType.
            if (ConstantAttendance.SALES_TYPE == ConstantAttendance.WORKERS) {
                params.put("empType", 1);
            } else if (ConstantAttendance.SALES_TYPE == ConstantAttendance.SALES) {
                params.put("empType", 2);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    // When checkError yields null, the cache is left as it is.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        JSONArray list = payload.optJSONArray("terminalinfolist");
                        if (list != null && list.length() != 0) {
                            List<ReportDataLocalModel> modelList = getReportData();
                            String terminalListJson = "";
                            if (modelList != null && !modelList.isEmpty()) {
                                terminalListJson = modelList.get(0).getDataJson();
                            }
                            // The cache is written only when its JSON differs from the response
                            // text, so an unchanged list causes no database write.
                            if (TextUtils.isEmpty(terminalListJson) || !terminalListJson.equals(list.toString())) {
                                ReportDataLocalModel localModel = new ReportDataLocalModel();
                                localModel.setUserId(mLoginModel.getId());
                                localModel.setCompanyId(companyId);
                                localModel.setMemberCode(ConstantAttendance.SALES_TYPE + "");
                                localModel.setDataJson(list.toString());
                                localModel.setTypeCode("TERMINAL");
                                setReportData(localModel);
                            }
                        } else {
                            // A missing or empty list clears the cached JSON, so
                            // getLocationTerminal then finds nothing and keeps the current
                            // selection.
                            deleteReportData();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Reading the cache here, after onSuccess has had its chance to write it,
                    // takes the selection from stored data whether or not the response changed
                    // anything.
                    getLocationTerminal();
                }
            });
        } else {
            getLocationTerminal();
        }
    }

}
