/*
 * Opens the fragment's date-time dialog with the pattern and date from the JSON payload, replying
 * with the error object only when the payload does not parse.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDateTimeHandler extends BaseHandler {
    public GetDateTimeHandler(OpenAppWebFragment2 fragment) {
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
        if (jsonObject == null) {
            callbackError();
        } else {
            // optString gives an empty string for a missing key, so the dialog opens even without
            // pattern or date.
            String type = jsonObject.optString("pattern");
            String date = jsonObject.optString("date");
            fragment.showDateTimeDialog(type, date);
        }
    }
}
