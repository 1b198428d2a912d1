/*
 * Opens a preview screen for a file the page names: image and video get the URL alone, other files
 * get a model with the URL and an optional name. Only a payload that is not JSON gets a reply
 * here, the error object.
 */
package com.quadania.tw.openapp.handler;

import android.text.TextUtils;

import com.quadania.tw.model.CollectModel;
import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePreviewHandler extends BaseHandler {
    public FilePreviewHandler(OpenAppWebFragment2 fragment) {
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
            // Without fileType, or with an empty fileType or url, nothing happens.
            if (jsonObject.has("fileType")) {
                String fileType = jsonObject.optString("fileType");
                CollectModel cm = new CollectModel();
                if (jsonObject.has("url")) {
                    // The url is kept in the image URL field for every file type.
                    cm.setImageUrl(jsonObject.optString("url"));
                }
                if (!TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(cm.getImageUrl())) {
                    // Type matching ignores case, so "image" works; types other than IMAGE, OTHERS
                    // and VIDEO are ignored.
                    if (fileType.equalsIgnoreCase("IMAGE")) {
                        fragment.gotoImagePreviewActivity(cm.getImageUrl());
                    } else if (fileType.equalsIgnoreCase("OTHERS")) {
                        // fileName is read only for OTHERS.
                        if (jsonObject.has("fileName")) {
                            cm.setFileName(jsonObject.optString("fileName"));
                        }
                        fragment.gotoFilePreviewActivity(cm);
                    } else if (fileType.equalsIgnoreCase("VIDEO")) {
                        fragment.gotoVideoPreviewActivity(cm.getImageUrl());
                    }
                }
            }
        }
    }
}
