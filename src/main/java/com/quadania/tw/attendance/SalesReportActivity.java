package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quadania.tw.attendance.terminal.TerminalSelectActivity;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.ReportUploadModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.attendance.TerminalReportUploadModel;
import com.quadania.tw.model.attendance.TerminalSalesReportTypeModel;
import com.quadania.tw.service.TerminalReportService;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 销售进度（"type" 为 SALES_QUANTITY）或库存（INVENTORY）上报：选择终端（"model"），
 * 按公司产品逐项填写数量，提交后存入上报队列，由 TerminalReportService 上传。
 */
public class SalesReportActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final int REQ_SELECT_TERMINAL = 1;

    private TextView text_terminal;
    private LinearLayout lin_report;
    private String mType;
    private String companyId;
    private TerminalInfoModel selectTerminalModel;
    private List<TerminalSalesReportTypeModel> productList;
    private final List<EditText> numEdits = new ArrayList<>();
    private AMapLocationClient locationClient;
    private AMapLocation aMapLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report);
        mType = getIntent().getStringExtra("type");
        setTitle("INVENTORY".equals(mType) ? "库存上报" : "销售进度上报");
        text_terminal = (TextView) findViewById(R.id.text_terminal);
        lin_report = (LinearLayout) findViewById(R.id.lin_report);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        findViewById(R.id.rel_terminal).setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        selectTerminalModel = getIntent().getParcelableExtra("model");
        if (selectTerminalModel != null) {
            text_terminal.setText(selectTerminalModel.getName());
        }
        companyId = !TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID) ? FindConstant.FIND_MENU_COMPANY_ID
                : SharedHelper.getDefaultCompany(mContext).getCompanyUuid();
        doRequestLocation();
        doGetProducts();
    }

    private void doRequestLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (loc != null && loc.getErrorCode() == 0) {
                    aMapLocation = loc;
                }
            }
        });
        locationClient.startLocation();
    }

    private void doGetProducts() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("companyId", companyId);
        XHttpClient.post(URLList.getFullUrl(URLList.URL_GET_TERMINALI_UPLOAD_PRODUCT_TYPE), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray list = payload == null ? null : payload.optJSONArray("result");
                if (list != null) {
                    productList = new Gson().fromJson(list.toString(), new TypeToken<List<TerminalSalesReportTypeModel>>() {
                    }.getType());
                    initReportView();
                }
            }
        });
    }

    private void initReportView() {
        lin_report.removeAllViews();
        numEdits.clear();
        for (TerminalSalesReportTypeModel product : productList) {
            View row = View.inflate(mContext, R.layout.view_sales_product_item, null);
            ((TextView) row.findViewById(R.id.text_name)).setText(product.getName());
            numEdits.add((EditText) row.findViewById(R.id.edit_num));
            lin_report.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_terminal:
                Intent terminal = new Intent(this, TerminalSelectActivity.class);
                terminal.putExtra("isWorker", true);
                if (selectTerminalModel != null) {
                    terminal.putExtra("model", selectTerminalModel);
                }
                startActivityForResult(terminal, REQ_SELECT_TERMINAL);
                break;
            case R.id.btn_submit:
                doSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQ_SELECT_TERMINAL && data != null) {
            TerminalInfoModel model = data.getParcelableExtra("model");
            if (model != null) {
                selectTerminalModel = model;
                text_terminal.setText(model.getName());
            }
        }
    }

    private void doSubmit() {
        if (selectTerminalModel == null) {
            ToastUtils.show(mContext, R.string.select_terminal, Toast.LENGTH_SHORT);
            return;
        }
        if (productList == null || productList.isEmpty()) {
            ToastUtils.show(mContext, R.string.report_input_toast, Toast.LENGTH_SHORT);
            return;
        }
        String clientId = UUID.randomUUID().toString().replace("-", "");
        List<ReportUploadModel> detailList = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            ReportUploadModel detail = new ReportUploadModel();
            detail.setSdataTypeId(productList.get(i).getUuid());
            detail.setSdataType(productList.get(i).getAbbreviation());
            String num = numEdits.get(i).getText().toString();
            detail.setAmount(TextUtils.isEmpty(num) ? "0" : num);
            detailList.add(detail);
        }
        TerminalReportUploadModel upload = new TerminalReportUploadModel();
        upload.setBusinessDate(DateUtils.getFormatDataThree(new Date().getTime()));
        upload.setClientId(clientId);
        upload.setCompanyId(companyId);
        upload.setDescription("");
        upload.setDataType(mType);
        upload.setTerminalId(selectTerminalModel.getUuid());
        if (aMapLocation != null && aMapLocation.getLatitude() > 0) {
            int distance = (int) Math.floor(AMapUtils.calculateLineDistance(
                    new LatLng(selectTerminalModel.getPointX(), selectTerminalModel.getPointY()),
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
            upload.setLocationName(aMapLocation.getAddress());
            upload.setLocationX(aMapLocation.getLatitude());
            upload.setLocationY(aMapLocation.getLongitude());
            upload.setDistance(distance);
            upload.setIsExceedScope(distance > 500 ? "1" : "0");
        }
        upload.setDetail(detailList);

        TerminalReportLocalModel localModel = new TerminalReportLocalModel();
        localModel.setClientId(clientId);
        localModel.setUserId(mLoginModel.getId());
        localModel.setCompanyId(companyId);
        localModel.setTerminalId(selectTerminalModel.getUuid());
        localModel.setTerminalName(selectTerminalModel.getName());
        localModel.setTypeCode(mType);
        localModel.setDataJson("[" + new Gson().toJson(upload) + "]");
        ReportLocalDBHelper helper = ReportLocalDBHelper.getInstance();
        helper.openDatabase();
        helper.toUpdate(localModel);
        helper.closeDatabase();

        Intent service = new Intent(this, TerminalReportService.class);
        service.putExtra("type", 1003);
        startService(service);
        ToastUtils.show(mContext, "上报已提交", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
