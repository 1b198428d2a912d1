/*
 * Turns a page's choice request into a call to the fragment's checkbox-or-radio picker. request
 * parses the payload as JSON and answers with the error object if that fails. analysisData then
 * reads the options, the preselected values, the type and, for checkboxes only, the max and min
 * counts. No reply is sent from here when the picker opens.
 */
package com.quadania.tw.openapp.handler;

import android.text.TextUtils;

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

public class ChooseCheckBoxOrRadioHandler extends BaseHandler {
    public ChooseCheckBoxOrRadioHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        // Runs first so that callbackError below reaches this request's callback.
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
            ArrayList<OpenAppSelectModel> selectData = new ArrayList<>();
            // Both limits stay 1 for radio and for any type other than checkbox.
            int max = 1;
            int min = 1;
            if (object.has("options")) {
                JSONArray optionsArray = object.optJSONArray("options");
                if (optionsArray != null && optionsArray.length() > 0) {
                    Type listType = new TypeToken<List<OpenAppSelectModel>>() {
                    }.getType();
                    try {
                        // If Gson throws, listData keeps the empty list; a missing, empty or
                        // non-array options entry also leaves it empty.
                        listData = new Gson().fromJson(optionsArray.toString(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (object.has("selectedValues")) {
                JSONArray selectedValuesArray = object.optJSONArray("selectedValues");
                if (selectedValuesArray != null && selectedValuesArray.length() > 0) {
                    Type listType = new TypeToken<List<OpenAppSelectModel>>() {
                    }.getType();
                    try {
                        // Parsed into the same model as options; failures leave selectData empty.
                        selectData = new Gson().fromJson(selectedValuesArray.toString(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (object.has("type")) {
                String type = object.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("checkbox")) {
                        // optInt yields 0 for a missing or non-numeric key, so
                        // {"type":"checkbox","max":2} gives max 2, min 0.
                        max = object.optInt("max");
                        min = object.optInt("min");
                    } else if (type.equals("radio")) {

                    }
                }
                // Reached for an empty or unknown type as well, with limits 1 and 1; without a
                // type key the picker never opens.
                fragment.chooseCheckBoxOrRadio(type, listData, selectData, max, min);
            }
        }
    }

    /**
     * Sample payload in the shape analysisData reads: three options, checkbox type, max 2, min 1.
     */
    private String testData() {
        return "{\n" +
                "    \"options\": [{\"value\": \"value1\", \"name\": \"name1\"},{\"value\": \"value2\", \"name\": \"name2\"},{\"value\": \"value3\", \"name\": \"name3\"}], \n" +
                "    \"max\" : 2, \n" +
                "    \"min\" : 1, \n" +
                "    \"type\" : \"checkbox\"}";
    }
}
