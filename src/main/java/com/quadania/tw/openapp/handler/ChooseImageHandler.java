/*
 * Parses the image request and opens either the watermark photo screen or the image picker with a
 * capped count, replying with the error object when the payload is not JSON.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImageHandler extends BaseHandler {
    public ChooseImageHandler(OpenAppWebFragment2 fragment) {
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
            // A missing count means 9, and larger values become 9, e.g. 12 gives 9; zero or
            // negative counts pass through.
            int count = jsonObject.optInt("count", 9);
            if (count > 9) {
                count = 9;
            }
            // With a watermark key the count is not used at all.
            if (jsonObject.has("watermark")) {
                //水印
                int type = jsonObject.optInt("watermark");
                fragment.gotoTakePhotoJsActivity(type);
            }else {
                fragment.chooseImage(count);
            }
        }
    }
}
