/*
 * Turns one system notice, held URL-encoded in notifyText, into a stored system message model.
 * genSysModel decodes and parses the notice and hands type "5" notices to insertTaskMessage; a
 * decode or parse failure, or any other type, yields null. The result is built in a local variable
 * and is not written to the model field, which is only carried through the Parcel.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通消息会话队列的实体类
 */
public class IMSysModel implements Parcelable {

    private SysMessageModel model;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("notify_text")
    private String notifyText;
    private int readFlag;
    private long timeStamp;

    public static final String RECORD_TYPE_PRIVATE = "7";
    public static final String RECORD_TYPE_GROUP = "8";
    public static final String RECORD_TYPE_SYS = "3";

    public IMSysModel() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the nested model comes last.
     */
    protected IMSysModel(Parcel in) {
        chatId = in.readString();
        notifyText = in.readString();
        readFlag = in.readInt();
        timeStamp = in.readLong();
        model = in.readParcelable(SysMessageModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(notifyText);
        dest.writeInt(readFlag);
        dest.writeLong(timeStamp);
        dest.writeParcelable(model, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMSysModel> CREATOR = new Creator<IMSysModel>() {
        @Override
        public IMSysModel createFromParcel(Parcel in) {
            return new IMSysModel(in);
        }

        @Override
        public IMSysModel[] newArray(int size) {
            return new IMSysModel[size];
        }
    };

    public SysMessageModel genSysModel(String mineId) {
        SysMessageModel model = null;
        String notifyJson;
        try {
            notifyJson = URLDecoder.decode(notifyText, "utf-8");
        } catch (Exception e) {
            LogUtils.e("zxx", e.toString());
            return model;
        }
        LogUtils.d("zxx", notifyJson.toString());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(notifyJson);
        } catch (JSONException e) {
            LogUtils.e("zxx", "get msg error:" + e.toString());
            return model;
        }
        String type = jsonObject.optString("type");
        // Only "5" has a case; every other type falls through and returns null.
        switch (type) {
            case "5":
                model = insertTaskMessage(jsonObject, mineId);
                break;

        }
        return model;
    }

    /**
     * Reads everything from the notice's "message" object. When StringUtils.containInIds does not
     * find mineId among its members, the remark is set to "deleteTask". The returned model is
     * always marked read and takes chatId as its message id.
     */
    private SysMessageModel insertTaskMessage(JSONObject jsonObject, String mineId) {
        Gson gson = new Gson();
        SysMessageModel model = null;
        JSONObject jsonMsg = jsonObject.optJSONObject("message");
        model = gson.fromJson(jsonMsg.toString(), SysMessageModel.class);
        String members = jsonMsg.optString("members");
        if (!StringUtils.containInIds(mineId, members)) {
            model.setRemark("deleteTask");
        }
        if ("deleteTask".equals(model.getRemark())) {
        }
        model.setOperateType(jsonMsg.optString("operateType"));
        model.setContent(jsonMsg.optString("taskDynamic"));
        model.setRead(1);
        model.setMessageId(chatId);
        return model;
    }
}
