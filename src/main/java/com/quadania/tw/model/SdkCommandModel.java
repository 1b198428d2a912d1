/*
 * Holds a command as an id, a type, a receive type and a JSON text, and carries it across Android
 * components as a Parcelable.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SdkCommandModel implements Parcelable {
    private String type, id,dataJson;

    private int recvType;

    public SdkCommandModel() {
    }

    /**
     * Reads id, type, recvType, dataJson, which is not the order of the field declarations. This
     * order must match writeToParcel exactly, or later values land in the wrong fields.
     */
    protected SdkCommandModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        recvType = in.readInt();
        dataJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(recvType);
        dest.writeString(dataJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SdkCommandModel> CREATOR = new Creator<SdkCommandModel>() {
        @Override
        public SdkCommandModel createFromParcel(Parcel in) {
            return new SdkCommandModel(in);
        }

        @Override
        public SdkCommandModel[] newArray(int size) {
            return new SdkCommandModel[size];
        }
    };

    /**
     * Returns the same CREATOR instance as the static field, for callers that want a method rather
     * than field access.
     */
    public static Parcelable.Creator<SdkCommandModel> getCreator() {
        return CREATOR;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRecvType() {
        return recvType;
    }

    public void setRecvType(int recvType) {
        this.recvType = recvType;
    }


    @Override
    public String toString() {
        return "SdkCommandModel{" +
                "dataJson='" + dataJson + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", recvType='" + recvType + '\'' +
                '}';
    }
}
