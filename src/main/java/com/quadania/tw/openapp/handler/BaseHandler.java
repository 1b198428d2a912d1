/*
 * Base for the bridge handlers: request stores the page's response callback, and three helpers
 * later answer through it, either with any object as given, with an error object
 * {"err_code":"error"}, or with {"err_code":"success","content":{...}} built from a map.
 * Subclasses call super.request before using the helpers, or the helpers reply to an older
 * callback or to none.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;
import com.quadania.tw.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHandler implements WVJBWebViewClient.WVJBHandler {
    protected OpenAppWebFragment2 fragment;

    /**
     * Callback of the latest request; each request replaces it, and while it is null every helper
     * does nothing.
     */
    protected WVJBWebViewClient.WVJBResponseCallback mCallback;

    public BaseHandler(OpenAppWebFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        // data may be null when the page sends no payload.
        LogUtils.d(String.valueOf(data));
        this.mCallback = callback;
    }

    /**
     * 正处回调，失败or成功都能调用
     *
     * @param map
     */
    public void callback(Object map) {
        if (mCallback != null) {
            mCallback.callback(map);
        }
    }

    /**
     * 错误回调
     */
    public void callbackError() {
        if (mCallback != null) {
            JSONObject map = new JSONObject();
            try {
                map.put("err_code", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even if the put failed, with whatever the object holds.
            mCallback.callback(map);
            LogUtils.d("callback:" + map);
        }
    }

    /**
     * 成功回调，参数放在content中
     */
    public void callbackWithParams(HashMap<String, Object> params) {
        if (mCallback != null) {

            JSONObject map = new JSONObject();
            try {
                map.put("err_code", "success");
                JSONObject object = new JSONObject();
                // Null params still give an empty content object:
                // {"err_code":"success","content":{}}.
                if (params != null) {
                    for (String nm : params.keySet()) {
                        object.put(nm, params.get(nm));
                    }
                }
                map.put("content", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.callback(map);
            LogUtils.d("callback:" + map);
        }
    }
}
