/*
 * Shows the fragment's loading dialog with an optional message and overtime from the JSON payload,
 * then replies with a null result; a payload that is not JSON gets the error object instead.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingShowHandler extends BaseHandler {
    public LoadingShowHandler(OpenAppWebFragment2 fragment) {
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
            String message = "";
            // Defaults are an empty message and 0; a non-numeric overtime also becomes 0 through
            // optInt.
            int outTime = 0;
            if (jsonObject.has("message")) {
                message = jsonObject.optString("message");
            }

            if(jsonObject.has("overtime")){
                outTime = jsonObject.optInt("overtime");
            }
            fragment.showLoadingDialog(message,outTime);
            // The reply goes right after the dialog is asked to show, not when it closes.
            callback(null);
        }
    }
}
