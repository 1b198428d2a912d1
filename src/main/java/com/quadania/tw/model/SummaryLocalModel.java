/*
 * Holds a locally composed summary entry and turns it either into a JSONObject or into a list of
 * picture entries. The entry covers author, type, receivers, text, links, related task and diary
 * ids, coordinates, files and a comma-separated picture string. getJson copies most string fields
 * under keys of the same name, except pics, which goes under "pictures". createTimeStamp and
 * receiverList are never written. getPictureList parses pics on every call and caches nothing, so
 * its result always reflects the current pics value.
 */
package com.quadania.tw.model;

import android.text.TextUtils;

import com.quadania.tw.model.summary.SummaryGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryLocalModel {
    private String userId;
    private String type;
    private String clientId;
    private String receiverType;
    private String receiverIds;
    private String receiverNames;
    private String content;
    private String outerLinkId;
    private String interiorLinkId;
    private String relationTaskIds;
    private String relationDiaryIds;
    private String coordinateStr;
    private String commonFiles;
    private long createTimeStamp;
    private String pics;
    private List<SummaryGroupModel> receiverList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(String receiverIds) {
        this.receiverIds = receiverIds;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public void setReceiverNames(String receiverNames) {
        this.receiverNames = receiverNames;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    /**
     * Builds a fresh JSONObject on each call. JSONObject.put with a null value removes the key, so
     * an unset field is absent from the result rather than present as null.
     */
    public JSONObject getJson(){
        JSONObject object = new JSONObject();

        try {
            object.put("userId", userId);
            object.put("type", type);
            object.put("clientId", clientId);
            object.put("receiverType", receiverType);
            object.put("receiverIds", receiverIds);
            object.put("receiverNames", receiverNames);
            object.put("content", content);
            object.put("outerLinkId", outerLinkId);
            object.put("interiorLinkId", interiorLinkId);
            object.put("relationTaskIds", relationTaskIds);
            object.put("relationDiaryIds", relationDiaryIds);
            object.put("coordinateStr", coordinateStr);
            object.put("commonFiles", commonFiles);
            // The only key whose name differs from its field. The raw comma-separated string is
            // sent, not the list from getPictureList.
            object.put("pictures", pics);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Returns a new mutable list, which is empty (never null) when pics is null or empty.
     */
    public List<String> getPictureList(){
        List<String> pictures = new ArrayList<>();
        if (!TextUtils.isEmpty(pics)){
            // Example: "a.jpg,,b.jpg," splits into a.jpg, an empty string and b.jpg, because split
            // drops the trailing empty entry. The empty check below then leaves [a.jpg, b.jpg].
            // Entries are not trimmed, so " b.jpg" keeps its leading space.
            String[] split = pics.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i]))
                    pictures.add(split[i]);
            }
        }
        return pictures;
    }
}
