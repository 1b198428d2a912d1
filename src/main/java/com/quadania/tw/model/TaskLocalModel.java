/*
 * Extends TaskModel with extra fields, mostly plain strings plus an error count and a checklist
 * map keyed by Integer, and builds one JSONObject from them and from inherited TaskModel getters.
 * Callers fill the fields through setters, then call getJson, which reads their current values at
 * that moment. The class adds no Parcel code, so the inherited writeToParcel writes only
 * TaskModel's fields, and the inherited CREATOR builds a plain TaskModel.
 */
package com.quadania.tw.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android lint expects every Parcelable class to declare its own static CREATOR field; this
 * annotation silences that check, since only TaskModel's CREATOR exists.
 */
@SuppressLint("ParcelCreator")
public class TaskLocalModel extends TaskModel {

    /**
     * Distinct from the inherited uploadStatus: getJson sends uploadStatus and never reads this
     * field.
     */
    private String uploadState;
    private String userId;
    private String leaderId;
    /**
     * Kept as one string and sent unchanged under memberIds; groupIds below is handled the same
     * way, and any list format inside is up to the caller.
     */
    private String memberIds;
    private String groupIds;
    /**
     * Only stored and returned here, and left out of getJson.
     */
    private int errorCount;
    // 外部链接标识
    private String outerLinkId;
    // 内部链接标识
    private String interiorLinkId;
    // 关联任务标识
    private String relationTaskIds;
    // 关联日报标识
    private String relationDiaryIds;
    // 坐标标注
    private String coordinateStr;
    // 本地预览图、视频、文件
    private String commonFiles;
    // 任务清单（字符串形式）
    private String taskItemStr;
    // 任务清单
    private Map<Integer, String> taskItem;


    public String getUploadState() {
        return uploadState;
    }


    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }


    public String getUserId() {
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getLeaderId() {
        return leaderId;
    }


    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }


    public String getMemberIds() {
        return memberIds;
    }


    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }


    public String getGroupIds() {
        return groupIds;
    }


    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }


    public int getErrorCount() {
        return errorCount;
    }


    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }


    public String getOuterLinkId() {
        return outerLinkId;
    }


    public void setOuterLinkId(String outerLinkId) {
        this.outerLinkId = outerLinkId;
    }


    public String getInteriorLinkId() {
        return interiorLinkId;
    }


    public void setInteriorLinkId(String interiorLinkId) {
        this.interiorLinkId = interiorLinkId;
    }


    public String getRelationTaskIds() {
        return relationTaskIds;
    }


    public void setRelationTaskIds(String relationTaskIds) {
        this.relationTaskIds = relationTaskIds;
    }


    public String getRelationDiaryIds() {
        return relationDiaryIds;
    }


    public void setRelationDiaryIds(String relationDiaryIds) {
        this.relationDiaryIds = relationDiaryIds;
    }


    public String getCoordinateStr() {
        return coordinateStr;
    }


    public void setCoordinateStr(String coordinateStr) {
        this.coordinateStr = coordinateStr;
    }


    public String getCommonFiles() {
        return commonFiles;
    }


    public void setCommonFiles(String commonFiles) {
        this.commonFiles = commonFiles;
    }


    public String getTaskItemStr() {
        return taskItemStr;
    }


    public void setTaskItemStr(String taskItemStr) {
        this.taskItemStr = taskItemStr;
    }


    public Map<Integer, String> getTaskItem() {
        return taskItem;
    }


    /**
     * Stores the caller's map itself, so later changes to that map show up in the next getJson
     * call.
     */
    public void setTaskItem(Map<Integer, String> taskItem) {
        this.taskItem = taskItem;
    }


    /**
     * Each call builds a new object from current values. With Android's org.json, putting a null
     * value adds no key, so null fields are absent rather than JSON null. The keys are the ones
     * written below, and description comes from getDesc.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("description", getDesc());
            json.put("leaderId", leaderId);
            json.put("startDate", getStartDate());
            json.put("endDate", getEndDate());
            json.put("memberIds", memberIds);
            json.put("groupIds", groupIds);
            json.put("labelNames", getLabels());
            json.put("clientTaskId", getClientTaskId());
            json.put("urgent", isUrgent());
            // Joins the picture list with a comma after each entry, e.g. ["a.jpg","b.jpg"] becomes
            // "a.jpg,b.jpg," with the trailing comma kept.
            String picStr = "";
            List<String> pics = getPictureList();
            if (pics != null && pics.size() > 0) {
                for (String s : pics) {
                    picStr += s + ",";
                }
            }
            // An empty or null picture list leaves picStr empty, so the pictures key is left out
            // entirely.
            if (!TextUtils.isEmpty(picStr)) {
                json.put("pictures", picStr);
            }
            json.put("isAllDay", getIsAllDay());
            json.put("remindTime", getRemindTime());
            json.put("location", getLocation());
            // JSONObject.put rejects NaN and infinite doubles with JSONException, so such a
            // coordinate ends the try block at this point.
            json.put("locationX", getLocationX());
            json.put("locationY", getLocationY());
            json.put("outerLinkId", getOuterLinkId());
            json.put("interiorLinkId", getInteriorLinkId());
            json.put("relationTaskIds", getRelationTaskIds());
            json.put("relationDiaryIds", getRelationDiaryIds());
            json.put("coordinateStr", getCoordinateStr());
            json.put("commonFiles", getCommonFiles());
            json.put("uploadStatus", getUploadStatus());
            // The checklist is sent as a JSON string made by Gson, not as a nested object; Gson
            // writes Integer keys as strings, e.g. {1="buy"} becomes the text {"1":"buy"}.
            if (taskItem != null) {
                json.put("taskItem", new Gson().toJson(taskItem));
            }

        } catch (JSONException e) {
            // A JSONException is only printed, and the object is returned holding just the keys
            // added before the failing put.
            e.printStackTrace();
        }
        return json;
    }


}
