/*
 * Reuses the dynamic list screen to show a single record. The parent's onCreate calls loadData, so
 * this override runs during super.onCreate and fetches the record using the "id" extra and the
 * string "type" extra. Tapping the row opens its pictures instead of another detail page. hasMore
 * is never set here, so the inherited scroll listener never asks for more pages.
 */
package com.quadania.tw.attendance.terminal;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalDynamicModel;
import com.quadania.tw.utils.ConstantParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 动态详情：一条签到/巡店/上报记录（"id"，"type" 为字符串）的详细内容，与动态列表同样显示，图片全部可看。
 */
public class TerminalDynamicDetailActivity extends TerminalDynamicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so it replaces the list screen's title.
        setTitle("动态详情");
    }

    @Override
    protected void loadData() {
        String id = getIntent().getStringExtra("id");
        // Without an id, or when the network check fails, nothing is requested and the list stays
        // as it was.
        if (TextUtils.isEmpty(id) || !XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("id", id);
        params.put("type", getIntent().getStringExtra("type"));
        XHttpClient.get(URLList.getFullUrl(URLList.URL_BEHAVIOR_DETAIL), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (payload != null) {
                    // The list is cleared first, so a repeated load shows one record rather than
                    // duplicates. A missing result leaves the list empty, and showData then shows
                    // the empty hint.
                    mListData.clear();
                    JSONObject result = payload.optJSONObject("result");
                    if (result != null) {
                        mListData.add(new Gson().fromJson(result.toString(), TerminalDynamicModel.class));
                    }
                    showData();
                }
            }
        });
    }

    @Override
    public void gotoDetailPage(TerminalDynamicModel model) {
        // 已在详情中：图片多于九张时打开全部图片
        if (model == null || TextUtils.isEmpty(model.getMediaIds())) {
            return;
        }
        ArrayList<String> pics = new ArrayList<>();
        // mediaIds is comma separated. Empty pieces from "a,,b" or a trailing comma are dropped,
        // giving [a, b]; if nothing is left, the viewer gets an empty list.
        for (String media : model.getMediaIds().split(",")) {
            if (!TextUtils.isEmpty(media)) {
                pics.add(media);
            }
        }
        // The same list is passed as both picture lists.
        startActivity(ConstantParams.getBigImageListIntent(mContext, pics, pics, 255, 255, 0));
    }
}
