/*
 * Extends the parent location record with activity ids and a list of image reports. It turns such
 * a record into a LocationActionModel and adds its two extra fields to the parent's JSON. The
 * conversion and the JSON export are separate paths: only getJson carries activityIds and detail.
 */
package com.quadania.tw.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.signin.LocationActionModel;
import com.quadania.tw.signin.LocationModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TerminalPatrolLocalModel extends LocationModel {

    private String activityIds;
    private List<ImageReportUploadModel> detail;

    public void setDetail(List<ImageReportUploadModel> value) {
        detail = value;
    }

    public List<ImageReportUploadModel> getDetail() {
        return detail;
    }

    public String getActivityIds() {
        return activityIds;
    }

    public void setActivityIds(String activityIds) {
        this.activityIds = activityIds;
    }


    /**
     * Returns null for a null input. Otherwise it builds a new LocationActionModel marked local
     * and copies fields under new names: operateType becomes behaviorType, operatorId becomes
     * createUserid, and the customer id, name and address become the behavior object's.
     * activityIds and detail are not carried over.
     */
    public static LocationActionModel convertToLocationActionModel(TerminalPatrolLocalModel actionModel)
    {
        LocationActionModel model = null;
        if(actionModel != null) {
            model = new LocationActionModel();
            model.setUploadStatus(actionModel.getUploadStatus());
            model.setCompanyId(actionModel.getCompanyId());
            model.setBehaviorType(actionModel.getOperateType());
            model.setCreateUserid(actionModel.getOperatorId());
            model.setClientId(actionModel.getDetailClientId());
            model.setStartTime(actionModel.getOperateBeginTime());
            model.setEndTime(actionModel.getOperateEndTime());
            model.setActualAddressX(actionModel.getAddressX());
            model.setActualAddressY(actionModel.getAddressY());
            model.setActualAddressDesc(actionModel.getAddressDescription());
            model.setLocationName(actionModel.getLocationName());
            model.setBehaviorObjectId(actionModel.getCustomersId());
            model.setBehaviorObjectName(actionModel.getCustomersName());
            model.setBehaviorObjectAddress(actionModel.getCustomersAddress());
            model.setNetWorkType(actionModel.getNetworkType());
            model.setRemark(actionModel.getRemark());
            model.setCreateTime(actionModel.getCreateTime());

            // Splits the comma-separated media names, so "a.jpg,b.jpg" gives two entries. A null
            // or empty string gives a null array instead of an array holding one empty string.
            model.setAssociatedMedias(TextUtils.isEmpty(actionModel.getMediaNames()) ? null : actionModel.getMediaNames().split(","));
            model.setUpload(actionModel.getUpload());
            model.setLocal(true);
        }
        return model;
    }

    @Override
    public JSONObject getJson()
    {
        // Extends the parent's JSON with two keys, the detail as a JSON array of its items. A null
        // value removes that key rather than writing null. Any exception while adding is
        // swallowed, and the parent JSON is returned as is.
        JSONObject jsonObject = super.getJson();
        try {
            // activityIds is put before detail, so if serializing detail throws, the returned JSON
            // still holds activityIds.
            jsonObject.put("activityIds", activityIds);
            // Gson writes the list as JSON text, which JSONArray parses back, so the detail is
            // nested as a real array rather than as an escaped string.
            jsonObject.put("detail", detail == null ? null : new JSONArray(new Gson().toJson(detail)));
        }
        catch (Exception e){
        }

        return jsonObject;
    }
}
