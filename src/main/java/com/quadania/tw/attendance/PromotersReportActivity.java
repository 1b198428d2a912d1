/*
 * Collects per-type counts for one selected terminal and submits them as a sales-member report. On
 * start it begins continuous AMap location updates and asks the server for the report types; any
 * copy cached in the local report-data database is shown first. Each type becomes a row with a
 * count field and plus/minus buttons, and typeList and viewList are filled in the same loop, so
 * row i belongs to type i. Choosing a terminal or a manual location recomputes the distance label.
 * Submit runs validation, an optional same-day overwrite prompt, a server-time request and then
 * SubmitEditTask, which queues the report locally, posts it and moves to the report list.
 */
package com.quadania.tw.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.map.MapShowActivity;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.db.ReportDataDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.attendance.ReportDataLocalModel;
import com.quadania.tw.model.attendance.ReportUploadModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.attendance.TerminalReportTypeModel;
import com.quadania.tw.model.attendance.TerminalReportUploadModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：促销员上报
 */
public class PromotersReportActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request codes told apart in onActivityResult; RESULT_PIC_CHANGE is compared against
     * requestCode there, not against resultCode.
     */
    private static final int REQ_SELECT_TERMINAL = 999;
    private static final int REQ_SELECT_LOCATION = 1026;
    private static final int RESULT_PIC_CHANGE = 10;

    private ScrollView sv;
    private TextView text_terminal_address, text_location_address, text_location_gps_address, text_location_again;
    private Button btn_submit;
    private RelativeLayout rel_location, rel_terminal;
    /**
     * Set only by a successful automatic fix and handed to the map picker, so it is null until the
     * first good fix arrives.
     */
    private LatLng mCurrentLatlng;
    /**
     * Required by isSubmit and by the same-day check. Its pointX and pointY are used as latitude
     * and longitude in every distance calculation.
     */
    private TerminalInfoModel selectTerminalModel;

    /**
     * Holds the latest location callback result even when its error code is non-zero, so readers
     * that need a good fix must check getErrorCode themselves.
     */
    private AMapLocation aMapLocation = null;
    private boolean isLocation;//是否自动定位
    /**
     * Location picked by hand on the map. It overrides the automatic fix for the distance label,
     * the terminal picker's coordinates and the upload. A later successful automatic fix clears
     * it.
     */
    private CardLocation selectLocation;
    private View view_Line;
    private LinearLayout lin_report;
    private List<View> viewList;
    private List<TerminalReportTypeModel> typeList;
    private String companyId;

    /**
     * Server time in milliseconds. doHttpServerTime resets it to 0 before each submit, and 0 makes
     * SubmitEditTask fall back to the device clock.
     */
    private long waterTimestamp;
    /**
     * Raw JSON of the cached types, read only in initView. A server response is parsed and stored
     * only when its text differs from this value.
     */
    private String typeJson;

    private TaskPicListAdapter mClickPicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoters_report);
        getSupportActionBar().setTitle(getString(R.string.promoters_report));
        initView();
        initHandler();
        doRequestLocation();
        doGetReportDataType();
    }

    /**
     * Binds the views, takes a terminal passed in as the "model" extra, resolves the company and
     * renders any cached type list straight away.
     */
    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);

        text_terminal_address = (TextView) findViewById(R.id.text_terminal_address);
        text_location_address = (TextView) findViewById(R.id.text_location_address);
        text_location_gps_address = (TextView) findViewById(R.id.text_location_gps_address);
        text_location_again = (TextView) findViewById(R.id.text_location_again);
        view_Line = findViewById(R.id.view_Line);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rel_terminal = (RelativeLayout) findViewById(R.id.rel_terminal);
        rel_location = (RelativeLayout) findViewById(R.id.rel_location);
        lin_report = (LinearLayout) findViewById(R.id.lin_report);

        if (getIntent().hasExtra("model")) {
            selectTerminalModel = getIntent().getParcelableExtra("model");
            text_terminal_address.setText(selectTerminalModel.getName());
        }

        // A non-empty static company id from FindConstant wins. Otherwise the saved default
        // company is used when a user is logged in. If neither applies, companyId stays null.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (mLoginModel != null) {
            companyId = SharedHelper.getDefaultCompany(PromotersReportActivity.this).getCompanyUuid();
        }

        // Must follow the companyId lookup, because the cache is keyed by user, company and the
        // PROMOTER_TYPE code; only the first matching record is used.
        List<ReportDataLocalModel> reportData = getReportData();
        if (reportData != null && !reportData.isEmpty()) {
            typeJson = reportData.get(0).getDataJson();
        }
        if (!TextUtils.isEmpty(typeJson)) {
            Type pathType = new TypeToken<List<TerminalReportTypeModel>>() {
            }.getType();
            typeList = new Gson().fromJson(typeJson, pathType);
            // Passing true means an empty cached list shows the "not configured" message rather
            // than the retry prompt.
            initReportView(true);
        }
    }

    private void initHandler() {
        rel_terminal.setOnClickListener(this);
        rel_location.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (isSubmit()) {
                    doHttpServerTime();
                }
                break;
            case R.id.btn_add:
            case R.id.btn_subtract:
                // The tag is the row's ViewHandler, set on both buttons in initReportView, so one
                // handler locates the right count field.
                ViewHandler h = (ViewHandler) v.getTag();
                long num = 0;
                // An empty field counts as 0. Example: "7" with plus becomes "8"; minus at 0
                // leaves the field untouched, so the buttons never take a count below zero.
                if (!TextUtils.isEmpty(h.edit_num.getText().toString())) {
                    num = Long.parseLong(h.edit_num.getText().toString());
                }
                if (v.getId() == R.id.btn_add) {
                    num = num + 1;
                    h.edit_num.setText(num + "");
                } else {
                    if (num > 0) {
                        num = num - 1;
                        h.edit_num.setText(num + "");
                    }
                }
                break;
            case R.id.rel_terminal://选择终端
                Intent terminal = new Intent(PromotersReportActivity.this, TerminalSelectActivity.class);
                terminal.putExtra("isWorker", true);
                if (selectTerminalModel != null) {
                    terminal.putExtra("model", selectTerminalModel);
                }
                // Coordinates are sent only when the last fix succeeded, and a manual location
                // then replaces them. If no fix has succeeded, none are sent, even when a manual
                // location exists.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    double x = aMapLocation.getLatitude();
                    double y = aMapLocation.getLongitude();

                    if (selectLocation != null) {
                        x = selectLocation.getLatitude();
                        y = selectLocation.getLongitude();
                    }
                    terminal.putExtra("latitude", x);//用户的经纬度
                    terminal.putExtra("longitude", y);
                }
                startActivityForResult(terminal, REQ_SELECT_TERMINAL);
                break;
            case R.id.rel_location://选择定位
                Intent location = new Intent(PromotersReportActivity.this, MapShowActivity.class);
                // May put a null extra when no automatic fix has succeeded yet.
                location.putExtra("location", mCurrentLatlng);
                startActivityForResult(location, REQ_SELECT_LOCATION);
                break;
            case R.id.text_report_item://重新获取上报类型
                // This text only gets this listener when the type fetch failed; see
                // initReportView.
                TextView textView = (TextView) v;
                textView.setText("促销员类型获取中...");
                doGetReportDataType();
                break;
        }
    }

    /**
     * 获取上报类型
     */
    private void doGetReportDataType() {
        // Posts the user, company and the SALES_MEMBER type code. With no network it goes straight
        // to the failure view.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            String mUrl = URLList.getFullUrl("/rest/terminal/get-upload-dataType.json");
            if (mLoginModel != null) {
                mParams.put("userId", mLoginModel.getId());
            }
            mParams.put("companyId", companyId);
            mParams.put("typeCode", "SALES_MEMBER");
            XHttpClient.post(mUrl, mParams,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                            if (jsonObject != null) {
                                try {
                                    String string = jsonObject.getString("content");
                                    // The list is replaced and re-cached only when the server text
                                    // differs from the cached text. It is stored under
                                    // PROMOTER_TYPE with an empty member code, the same key
                                    // getReportData reads.
                                    if (TextUtils.isEmpty(typeJson) || !typeJson.equals(string)) {
                                        Type pathType = new TypeToken<List<TerminalReportTypeModel>>() {
                                        }.getType();
                                        typeList = new Gson().fromJson(string.toString(), pathType);
                                        ReportDataLocalModel localModel = new ReportDataLocalModel();
                                        localModel.setUserId(mLoginModel.getId());
                                        localModel.setCompanyId(companyId);
                                        localModel.setMemberCode("");
                                        localModel.setDataJson(string);
                                        localModel.setTypeCode("PROMOTER_TYPE");
                                        setReportData(localModel);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Always re-renders after a response. With rows already present, false
                            // still rebuilds them; the retry prompt appears only when no types are
                            // known.
                            initReportView(jsonObject != null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            initReportView(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } else {
            initReportView(false);
        }
    }

    /**
     * 终端信息上报
     */
    private void doUploadData(XHttpParams mParams, String mUrl) {
        // On a successful post, the queued record whose client id matches the first element of
        // "result" is deleted, so it is not kept for resending. On failure or offline the record
        // stays in the queue. Both paths end by opening the report list and finishing this screen.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpClient.post(mUrl, mParams,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.loading), false) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);

                            if (jsonObject != null) {
                                JSONArray resArray = jsonObject.optJSONArray("result");
                                try {
                                    // The first array element is passed to delByClientId as the
                                    // client id of the saved record.
                                    String array = resArray.getString(0);
                                    if (!TextUtils.isEmpty(array)) {
                                        ReportLocalDBHelper mPhotoLocalDBHelper = ReportLocalDBHelper.getInstance();
                                        mPhotoLocalDBHelper.openDatabase();
                                        mPhotoLocalDBHelper.delByClientId(array);
                                        mPhotoLocalDBHelper.closeDatabase();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after success and after failure, so the screen leaves
                            // in both cases.
                            Intent intent = new Intent(PromotersReportActivity.this, PromotersReportListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        } else {
            Intent intent = new Intent(PromotersReportActivity.this, PromotersReportListActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 展示上报控件
     *
     * @param isGetSucess 是否获取成功上报类型
     */
    private void initReportView(boolean isGetSucess) {
        // Builds one count row per type, or a single placeholder when there are none. Each call
        // clears lin_report first, so the cache render followed by the server render does not
        // duplicate rows, but any counts already typed are lost.
        if (typeList != null && !typeList.isEmpty()) {
            view_Line.setVisibility(View.VISIBLE);
            lin_report.removeAllViews();
            viewList = new ArrayList<>();
            for (final TerminalReportTypeModel model : typeList) {
                View inflate = View.inflate(this, R.layout.view_terminal_report_item, null);
                final ViewHandler viewHandler = new ViewHandler();
                viewHandler.text_name = (TextView) inflate.findViewById(R.id.text_name);
                viewHandler.edit_num = (EditText) inflate.findViewById(R.id.edit_num);
                viewHandler.btn_add = (RelativeLayout) inflate.findViewById(R.id.btn_add);
                viewHandler.btn_subtract = (RelativeLayout) inflate.findViewById(R.id.btn_subtract);
                viewHandler.view_add = inflate.findViewById(R.id.view_add);
                viewHandler.view_subtract = inflate.findViewById(R.id.view_subtract);
                viewHandler.text_name.setText(model.getName());
                viewHandler.btn_add.setTag(viewHandler);
                viewHandler.btn_subtract.setTag(viewHandler);
                viewHandler.btn_add.setOnClickListener(this);
                viewHandler.btn_subtract.setOnClickListener(this);
                viewHandler.edit_num.addTextChangedListener(new TextWatcher() {
                    // beforeNum records the text before an edit, with empty treated as "0";
                    // afterTextChanged acts only when the text really changed.
                    String beforeNum, afterNum;//输入值未改变不监听

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (TextUtils.isEmpty(s.toString())) {
                            beforeNum = "0";
                        } else {
                            beforeNum = s.toString();
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            afterNum = s.toString();
                            // setText inside this callback re-enters the watcher. Example: "0"
                            // typed to "07" parses to 7 and is set to "7"; the re-entry sees "07"
                            // then "7" and sets "7" again; the third pass sees "7" then "7" and
                            // stops. Leading zeros are stripped and the cursor goes to the end.
                            if (!beforeNum.equals(afterNum)) {
                                long num = Long.parseLong(s.toString());
                                // The minus icon uses one drawable for a positive count and the
                                // other for zero or an empty field.
                                if (num > 0) {
                                    viewHandler.view_subtract.setBackgroundResource(R.drawable.report_subtract_n);
                                } else {
                                    viewHandler.view_subtract.setBackgroundResource(R.drawable.report_subtract_f);
                                }
                                viewHandler.edit_num.setText(num + "");
                                viewHandler.edit_num.setSelection((num + "").length());
                            }
                        } else {
                            viewHandler.view_subtract.setBackgroundResource(R.drawable.report_subtract_f);
                        }
                    }
                });
                // On focus a lone "0" is cleared for easy typing; on losing focus an empty field
                // is set back to "0".
                viewHandler.edit_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String textStr = viewHandler.edit_num.getText().toString();
                        if (hasFocus) {
                            if (textStr.equals("0")) {
                                viewHandler.edit_num.setText("");
                            }
                        } else {
                            if (TextUtils.isEmpty(textStr)) {
                                viewHandler.edit_num.setText("0");
                            }
                        }
                    }
                });
                viewList.add(inflate);
                lin_report.addView(inflate);
            }
            sv.scrollTo(10, 10);
        } else {
            view_Line.setVisibility(View.GONE);
            lin_report.removeAllViews();
            View inflate = View.inflate(this, R.layout.view_report_none_item, null);
            TextView textView = (TextView) inflate.findViewById(R.id.text_report_item);
            // With a successful fetch but no types, only a message is shown. After a failure the
            // text becomes clickable and routes to the text_report_item case in onClick.
            if (isGetSucess) {//成功
                textView.setText("未配置促销员类型，请联系公司管理员");
            } else {
                textView.setText("获取促销员类型失败，点击重试");
                textView.setOnClickListener(this);
            }
            lin_report.addView(inflate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean isDefault = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // A confirm dialog appears only when some row holds a non-zero count.
                if (isInput()) {
                    exit();
                } else {
                    finish();
                }
                break;
            case R.id.action_done:
                intent = new Intent(PromotersReportActivity.this, PromotersReportListActivity.class);
                startActivity(intent);
                break;
            default:
                isDefault = super.onOptionsItemSelected(item);
                break;
        }
        return isDefault;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is read without a null check.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SELECT_TERMINAL) {
                if (data.hasExtra("model")) {
                    // The terminal is replaced only when a non-null model comes back, and the
                    // distance label is refreshed against it.
                    if (data.getParcelableExtra("model") != null) {
                        selectTerminalModel = data.getParcelableExtra("model");
                        text_terminal_address.setText(selectTerminalModel.getName());
                        initDistance();
                    }
                }
            } else if (requestCode == REQ_SELECT_LOCATION) {
                // After a manual pick, the location client is destroyed so that no later automatic
                // fix can clear selectLocation.
                CardLocation location = data.getParcelableExtra("location");
                data.getLongExtra("time", 0L);
                if (location != null) {
                    text_location_address.setText(location.getLocationName());
                    selectLocation = location;
                    initDistance();
                    destroyLocation();
                }
            } else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {//拍照返回
                List<String> mPicData = mClickPicAdapter.getDataList();
                String mImgFile = data.getStringExtra("path");
                if (!TextUtils.isEmpty(mImgFile)) {
                    // The "plus" and "minus" marker entries are removed before the new path is
                    // appended, then "plus" is added again so it stays last.
                    mPicData.remove("plus");
                    mPicData.remove("minus");

                    mPicData.add(mImgFile);

                    mPicData.add("plus");
                    mClickPicAdapter.setShowDelete(true);
                    mClickPicAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, mContext.getString(R.string.op_error),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                // The list becomes the returned URLs followed by the "plus" marker.
                List<String> mPicData = mClickPicAdapter.getDataList();
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                mClickPicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyLocation checks for null, so this is harmless when the client was already
        // destroyed after a fix or a manual pick.
        destroyLocation();
    }

    private void doRequestLocation() {
        // Uses the application context, so the client does not hold this activity. Updates arrive
        // until the first successful fix destroys the client.
        locationClient = new AMapLocationClient(PromotersReportActivity.this.getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                aMapLocation = amapLocation;
                if (amapLocation.getErrorCode() == 0) {
                    text_location_address.setText(aMapLocation.getAddress());
                    selectLocation = null;
                    initDistance();
                    isLocation = true;
                    mCurrentLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    destroyLocation();
                } else {
                    String showStr = getString(R.string.request_location_again);
                    SpannableString spannableString = new SpannableString(showStr);
                    spannableString.setSpan(new ForegroundColorSpan(PromotersReportActivity.this.getResources().getColor(R.color.span_link_color)), showStr.indexOf("重新定位"), showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_location_address.setText(spannableString);
                }
            }
        }
    };

    //初始化定位参数
    private AMapLocationClientOption getDefaultOption() {
        // Builds continuous high-accuracy updates every 2000 ms with a 30000 ms network timeout
        // and reverse-geocoded addresses, without sensors or cached fixes.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置非单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This is a static call, so the protocol is set for the location library as a whole, not
        // on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(false); //设置不使用缓存定位
        return mOption;
    }

    //停止定位
    private void stopLocation() {
        locationClient.stopLocation();
    }

    //销毁定位
    private void destroyLocation() {
        // Nulling the field after onDestroy lets the several callers call this more than once.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    //计算距离
    private void initDistance() {
        // The coordinates come from the manual location when one exists, otherwise from the last
        // fix. Note that the last fix is used even when it carries an error code.
        String address = "";
        double x = 0;
        double y = 0;
        if (aMapLocation != null) {
            x = aMapLocation.getLatitude();
            y = aMapLocation.getLongitude();
            address = aMapLocation.getAddress();
        }
        // A manual location takes priority over the automatic fix.
        if (selectLocation != null) {
            x = selectLocation.getLatitude();
            y = selectLocation.getLongitude();
            address = selectLocation.getLocationName();
        }

        if (selectTerminalModel != null) {
            double pointX = selectTerminalModel.getPointX();
            double pointY = selectTerminalModel.getPointY();
            // The distance replaces the address only when a terminal is selected and an address
            // exists. With no location at all the label is set to empty.
            if (!TextUtils.isEmpty(address)) {
                // Straight-line metres are floored. Example: 523.8 m shows "距终端523米".
                int ceil = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(x, y), new LatLng(pointX, pointY)));
                address = "距终端" + ceil + "米";
            }
        }
        text_location_gps_address.setText(address);
        // Both labels become visible on every call, including the first location result.
        text_location_gps_address.setVisibility(View.VISIBLE);
        text_location_again.setVisibility(View.VISIBLE);
    }


    /**
     * The checks run in this order: double-tap guard, terminal required (the same-day lookup needs
     * its uuid), then types loaded. An empty but non-null list passes. A same-day report opens a
     * prompt instead of submitting.
     */
    private boolean isSubmit() {
        if (Utils.isFastDoubleClick2()) {
            return false;
        }
        if (selectTerminalModel == null) {
            ToastUtils.show(PromotersReportActivity.this, R.string.select_terminal, Toast.LENGTH_SHORT);
            return false;
        }
        if (typeList == null) {
            ToastUtils.show(PromotersReportActivity.this, R.string.report_input_toast, Toast.LENGTH_SHORT);
            return false;
        }
        if (isTodayReport()) {
            initReportDialog();
            return false;
        }
        return true;
    }

    /**
     * The report is written to the local upload queue before posting; doUploadData deletes it by
     * client id only when the server confirms.
     */
    private void addReportToUploadQuene(TerminalReportLocalModel model) {
        ReportLocalDBHelper mPhotoLocalDBHelper = ReportLocalDBHelper.getInstance();
        mPhotoLocalDBHelper.openDatabase();
        mPhotoLocalDBHelper.toUpdate(model);
        mPhotoLocalDBHelper.closeDatabase();
    }

    /**
     * doInBackground builds the request and both local records from the current rows.
     * onPostExecute queues the report and posts it when the result is true.
     */
    private class SubmitEditTask extends AsyncTask<Void, Void, Boolean> {

        private TerminalReportLocalModel localModel;

        private XHttpParams mParams;
        private String mUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            localModel = new TerminalReportLocalModel();

            // A random UUID with hyphens removed gives a 32-character client id, which links the
            // queued record to the server's reply.
            String clientId = UUID.randomUUID().toString().replace("-", "");//随机

            mUrl = URLList.getFullUrl("/rest/terminal/terminal-upload-data.json");

            mParams = new XHttpParamsWithToken(mContext);
            List<ReportUploadModel> detailList = new ArrayList<>();
            // Relies on viewList matching typeList by index. An empty count is sent as "0".
            for (int i = 0; i < typeList.size(); i++) {
                ReportUploadModel detailModel = new ReportUploadModel();
                View view = viewList.get(i);
                detailModel.setSdataTypeId(typeList.get(i).getUuid());
                detailModel.setSdataType(typeList.get(i).getDetailedCode());
                String numStr = ((EditText) view.findViewById(R.id.edit_num)).getText().toString();
                if (TextUtils.isEmpty(numStr)) {
                    detailModel.setAmount("0");
                } else {
                    detailModel.setAmount(numStr);
                }
                detailList.add(detailModel);
            }

            TerminalReportUploadModel reportUploadModel = new TerminalReportUploadModel();
            // The server time is used when doHttpServerTime obtained it, otherwise the device
            // clock.
            if (waterTimestamp > 0) {
                reportUploadModel.setBusinessDate(DateUtils.getFormatDataThree(waterTimestamp));
            } else {
                reportUploadModel.setBusinessDate(DateUtils.getFormatDataThree(new Date().getTime()));
            }
            reportUploadModel.setClientId(clientId);
            reportUploadModel.setCompanyId(companyId);
            reportUploadModel.setDescription("");
            reportUploadModel.setDataType("SALES_MEMBER");
            reportUploadModel.setTerminalId(selectTerminalModel.getUuid());

            // Location fields are sent when a location was picked by hand or the fix has positive
            // latitude and longitude; otherwise they stay unset, along with distance and the
            // out-of-range flag.
            if (selectLocation != null || (aMapLocation != null && aMapLocation.getLatitude() > 0 && aMapLocation.getLongitude() > 0)) {
                // When only a manual location exists, the automatic values start as null and 0 and
                // are then overwritten.
                String address = aMapLocation != null ? aMapLocation.getAddress() : null;
                double x = aMapLocation != null ? aMapLocation.getLatitude() : 0;
                double y = aMapLocation != null ? aMapLocation.getLongitude() : 0;
                if (selectLocation != null) {
                    address = selectLocation.getLocationName();
                    x = selectLocation.getLatitude();
                    y = selectLocation.getLongitude();
                }
                int ceil = (int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(selectTerminalModel.getPointX(), selectTerminalModel.getPointY()), new LatLng(x, y)));
                reportUploadModel.setLocationName(address);
                reportUploadModel.setLocationX(x);
                reportUploadModel.setLocationY(y);
                reportUploadModel.setDistance(ceil);
                // Anything over 500 m is flagged. Example: 612.4 m floors to 612 and gives "1";
                // exactly 500 gives "0".
                reportUploadModel.setIsExceedScope(ceil > 500 ? "1" + "" : "0" + "");
            }
            reportUploadModel.setDetail(detailList);

            mParams.put("userId", mLoginModel.getId());

            // The payload is a JSON array holding one report object, and the same string is stored
            // in the queued record so a resend matches this post.
            mParams.put("dataJson", "[" + new Gson().toJson(reportUploadModel) + "]");

            // 保存上报
            localModel.setUserId(mLoginModel.getId());
            localModel.setDataJson("[" + new Gson().toJson(reportUploadModel) + "]");
            localModel.setClientId(clientId);

            localModel.setTerminalId(selectTerminalModel.getUuid());
            localModel.setTerminalName(selectTerminalModel.getName());
            localModel.setTypeCode("SALES_MEMBER");
            localModel.setCompanyId(companyId);

            // This local variable hides the field of the same name. The record marks the terminal
            // as reported today: the terminal uuid goes in the company slot and today's formatted
            // date in dataJson under SALES_MEMBER_DATE, the key getPromotersReportData reads. It
            // is written before the post, so the mark is set even if the upload fails.
            ReportDataLocalModel localModel = new ReportDataLocalModel();
            localModel.setUserId(mLoginModel.getId());
            localModel.setCompanyId(selectTerminalModel.getUuid());
            localModel.setMemberCode("");
            localModel.setDataJson(DateUtils.getFromatDateFromLong(new Date().getTime()));
            localModel.setTypeCode("SALES_MEMBER_DATE");
            setReportData(localModel);

            // The only return is true, so onPostExecute always queues and posts.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Queuing comes before the post so a failed or offline submission stays stored
                // locally.
                addReportToUploadQuene(localModel);
                doUploadData(mParams, mUrl);
            }
        }
    }

    /**
     * 退出对话框
     */
    private void exit() {
        // Quit finishes the screen; cancel passes a null listener, so the dialog just closes.
        DialogUtils.createNormalDialog(PromotersReportActivity.this, 0,
                getString(R.string.remind),
                getString(R.string.exit_the_report),
                getString(R.string.quit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, getString(R.string.cancel), null).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here like home: a confirm dialog when counts were entered, otherwise
        // finish. The key is never passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInput()) {
                exit();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取服务器时间
     */
    private void doHttpServerTime() {
        // The reset stops a server time from an earlier submit being reused.
        waterTimestamp = 0;
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            String mUrl = URLList.getFullUrl("/rest/basedata/get-system-time.json");
            XHttpClient.post(mUrl, mParams,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.request_server_time), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                            if (jsonObject != null) {
                                // The server sends seconds; optLong gives 0 when the field is
                                // missing, which keeps the device-clock fallback. Example: 5
                                // becomes 5000 ms.
                                long systemTime = jsonObject.optLong("systemTime");
                                waterTimestamp = systemTime * 1000;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish follows both success and failure, so submission goes ahead
                            // even without a server time.
                            new SubmitEditTask().executeNew();
                        }
                    });
        } else {
            new SubmitEditTask().executeNew();
        }
    }

    /**
     * Per-row holder. It is set as the tag of both buttons and captured by that row's text and
     * focus listeners.
     */
    class ViewHandler {
        TextView text_name;
        RelativeLayout btn_add;
        RelativeLayout btn_subtract;
        EditText edit_num;
        View view_add, view_subtract;
    }

    /**
     * 存储上报数据到本地
     */
    private void setReportData(ReportDataLocalModel model) {
        // Used for both the cached type list and the same-day marker; the helper is opened and
        // closed around each toUpdate call.
        ReportDataDBHelper mPhotoLocalDBHelper = ReportDataDBHelper.getInstance();
        mPhotoLocalDBHelper.openDatabase();
        mPhotoLocalDBHelper.toUpdate(model);
        mPhotoLocalDBHelper.closeDatabase();
    }

    /**
     * 取出历史上报类型
     */
    private List<ReportDataLocalModel> getReportData() {
        // The key is user, company, empty member code and PROMOTER_TYPE, the same key
        // doGetReportDataType writes with.
        return ReportDataDBHelper.getSyncReportList(this, mLoginModel.getId(), companyId, "", "PROMOTER_TYPE");
    }

    /**
     * 取出上次上报日期
     */
    private List<ReportDataLocalModel> getPromotersReportData() {
        // The terminal uuid takes the company slot, matching the marker written in SubmitEditTask.
        // It needs selectTerminalModel, which isSubmit checks first.
        return ReportDataDBHelper.getSyncReportList(this, mLoginModel.getId(), selectTerminalModel.getUuid(), "", "SALES_MEMBER_DATE");
    }

    //是否为当日上报
    private boolean isTodayReport() {
        // Today's date is formatted with the same DateUtils call the marker was written with, so a
        // same-day report compares as equal text.
        List<ReportDataLocalModel> list = getPromotersReportData();
        if (list != null && !list.isEmpty()) {
            return DateUtils.getFromatDateFromLong(new Date().getTime()).equals(list.get(0).getDataJson());
        }
        return false;
    }

    //当日上报确认弹窗
    private void initReportDialog() {
        // Confirming calls doHttpServerTime directly, so isSubmit's checks and double-tap guard
        // are not run again.
        DialogUtils.createNormalDialog(PromotersReportActivity.this, 0,
                getString(R.string.kindly_reminder),
                "你已经上报过该终端促销员,再次上报会覆盖上次记录,是否继续?",
                getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doHttpServerTime();
                    }
                }, getString(R.string.cancel), null).show();
    }

    /**
     * True when any row holds text other than empty or "0". It walks typeList's size and reads the
     * row at the same index in viewList.
     */
    private boolean isInput() {
        boolean isInput = false;
        if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
                View view = viewList.get(i);
                String numStr = ((EditText) view.findViewById(R.id.edit_num)).getText().toString();
                if (!TextUtils.isEmpty(numStr)) {
                    if (!numStr.equals("0")) {
                        isInput = true;
                    }
                }
            }
        }
        return isInput;
    }
}
