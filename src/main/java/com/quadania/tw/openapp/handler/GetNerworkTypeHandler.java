/*
 * Replies at once with the network type as {"err_code":"success","content":{"networkType":...}},
 * using the fragment's activity as context; the payload is not read.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;
import com.quadania.tw.utils.NetworkUtils;

import java.util.HashMap;

public class GetNerworkTypeHandler extends BaseHandler {
    public GetNerworkTypeHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        HashMap<String, Object> map = new HashMap<>();
        map.put("networkType", NetworkUtils.getNetTypeDetail(fragment.getActivity()));
        callbackWithParams(map);
    }
}
