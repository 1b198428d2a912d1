/*
 * Parses a single-select request and hands the options to the fragment's select picker; a payload
 * that is not JSON gets the error object, and a valid one gets no reply from here.
 */
package com.quadania.tw.openapp.handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.model.OpenAppSelectModel;
import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSelectHandler extends BaseHandler {
    public ChooseSelectHandler(OpenAppWebFragment2 fragment) {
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
            analysisData(jsonObject);
        }
    }

    private void analysisData(JSONObject object) {
        if (object != null) {
            ArrayList<OpenAppSelectModel> listData = new ArrayList<>();
            // Without an options key the picker is not opened and no reply is sent.
            if (object.has("options")) {
                JSONArray optionsArray = object.optJSONArray("options");
                if (optionsArray != null && optionsArray.length() > 0) {
                    try {
                        Type listType = new TypeToken<List<OpenAppSelectModel>>() {
                        }.getType();
                        // A Gson exception leaves listData as the empty list built above.
                        listData = new Gson().fromJson(optionsArray.toString(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called even when options is empty or not an array, then with an empty list, e.g.
                // {"options":[]} opens the picker with no entries.
                fragment.chooseSelect(listData);
            }
        }
    }

    /**
     * Sample payload with three options; analysisData reads only its options, not max, min or
     * type.
     */
    private String testData() {
        return "{\n" +
                "    \"options\": [{\"value\": \"value1\", \"name\": \"name1\"},{\"value\": \"value2\", \"name\": \"name2\"},{\"value\": \"value3\", \"name\": \"name3\"}], \n" +
                "    \"max\" : 2, \n" +
                "    \"min\" : 1, \n" +
                "    \"type\" : \"checkbox\"}";
    }
}
