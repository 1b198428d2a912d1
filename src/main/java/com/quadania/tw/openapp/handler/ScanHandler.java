/*
 * Opens the fragment's scanner, passing whether the page asked for the result; unlike the other
 * parsing handlers it never replies with the error object.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanHandler extends BaseHandler {
    public ScanHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays false when the payload does not parse or has no needResult, so the scanner still
        // opens.
        boolean handleByMust = false;
        if (jsonObject != null && jsonObject.has("needResult"))
        {

            // Only the value 1 sets it true; 0, 2 or a non-numeric value leave it false.
            if (jsonObject.optInt("needResult") == 1) {
                handleByMust = true;
            } else {
                handleByMust = false;
            }
        }
        fragment.openScan(handleByMust);
    }
}
