package com.quadania.tw.attendance.inspector;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TerminalCheckData;
import com.quadania.tw.model.TerminalDisplayNumData;
import com.quadania.tw.model.TerminalPromoEditData;
import com.quadania.tw.model.TerminalSupervisionDetailModel;
import com.quadania.tw.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 终端督查详情：一条已上传的督查记录（"uuid"）的终端、督查人、时间、位置、备注，
 * 以及检查项、陈列产品和促销。
 */
public class TerminalSupervisionDetailActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_supervision_detail);
        setTitle(R.string.terminal_inspector);
        loadDetail(getIntent().getStringExtra("uuid"));
    }

    private void loadDetail(String uuid) {
        if (TextUtils.isEmpty(uuid) || !XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("uuid", uuid);
        XHttpClient.get(URLList.getFullUrl(URLList.URL_GET_TERMINALI_TSUPLOAD_DETAIL), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONObject result = payload == null ? null : payload.optJSONObject("result");
                if (result != null) {
                    show(new Gson().fromJson(result.toString(), TerminalSupervisionDetailModel.class));
                }
            }
        });
    }

    private void show(TerminalSupervisionDetailModel model) {
        ((TextView) findViewById(R.id.text_terminal)).setText(model.getBehaviorObjectName());
        ((TextView) findViewById(R.id.text_terminal_address)).setText(model.getBehaviorObjectAddress());
        long time = model.getCreateTime();
        // 10 位的时间为秒
        if (String.valueOf(time).length() == 10) {
            time *= 1000L;
        }
        ((TextView) findViewById(R.id.text_user_time)).setText(
                (TextUtils.isEmpty(model.getUserName()) ? "" : model.getUserName() + " ") + DateUtils.getFromatDateFromLong(time)
                        + " " + DateUtils.getFromatHourAndMinute(time));
        ((TextView) findViewById(R.id.text_location_address)).setText(model.getActualAddressDesc());
        ((TextView) findViewById(R.id.remark_tv)).setText(model.getRemark());
        StringBuilder items = new StringBuilder();
        if (model.getSupervisionCheckItemList() != null) {
            for (TerminalCheckData item : model.getSupervisionCheckItemList()) {
                items.append(item.getCheckItemName()).append("：").append(item.getCheckItemState()).append('\n');
            }
        }
        if (model.getSupervisionProductList() != null) {
            for (TerminalDisplayNumData item : model.getSupervisionProductList()) {
                items.append(item.getProductName()).append("：").append(item.getDisplayNum()).append('\n');
            }
        }
        if (model.getSupervisionPromoList() != null) {
            for (TerminalPromoEditData item : model.getSupervisionPromoList()) {
                items.append(item.getPromoName()).append("：").append(item.getPromoDesc()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.check_items_tv)).setText(items.toString().trim());
    }
}
