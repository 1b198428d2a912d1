/*
 * Carries a message count, an integer message type and an id as a Parcelable. writeToParcel writes
 * the count, then the type, then the id, and the protected Parcel constructor reached through
 * CREATOR reads them back in that order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MiMessageModel implements Parcelable{
    private int messageNum;
    private int messageType;
    private String id;
    /**
     * These type values are final instance fields, not static ones, so reading them needs an
     * object. Nothing here checks messageType against them.
     */
    public final int TYPE_SINGLE = 1;
    public final int TYPE_GROUP = 2;
    public final int TYPE_SYSTEM = 3;

    public MiMessageModel(){

    }


    /**
     * Reads int, int, string to match the writes in writeToParcel. Changing either side alone
     * shifts every later value.
     */
    protected MiMessageModel(Parcel in) {
        messageNum = in.readInt();
        messageType = in.readInt();
        id = in.readString();
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageNum);
        dest.writeInt(messageType);
        dest.writeString(id);
    }

    public static final Creator<MiMessageModel> CREATOR = new Creator<MiMessageModel>() {
        @Override
        public MiMessageModel createFromParcel(Parcel in) {
            return new MiMessageModel(in);
        }

        @Override
        public MiMessageModel[] newArray(int size) {
            return new MiMessageModel[size];
        }
    };

    @Override
    public String toString() {
        return "MiMessageModel{" +
                "messageNum=" + messageNum +
                ", messageType=" + messageType +
                ", id='" + id + '\'' +
                '}';
    }
}
