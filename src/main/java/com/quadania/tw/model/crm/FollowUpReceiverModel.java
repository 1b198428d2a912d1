/*
 * Holds one receiver of a follow-up by id, type and name, all strings. It passes through Android
 * Parcels by writing and reading the three fields in one fixed order.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receiver (member or group) of a follow-up.
 */
public class FollowUpReceiverModel implements Parcelable {

    private String receiverId;
    /**
     * receiverType is a free string: no set of values is enforced, so callers decide which kind of
     * receiver it names.
     */
    private String receiverType;
    private String receiverName;

    public FollowUpReceiverModel() {
    }

    /**
     * Reads receiverId, receiverType and receiverName in writeToParcel's order. Swapping two lines
     * would put a type into the id field without any error.
     */
    protected FollowUpReceiverModel(Parcel in) {
        receiverId = in.readString();
        receiverType = in.readString();
        receiverName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiverId);
        dest.writeString(receiverType);
        dest.writeString(receiverName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowUpReceiverModel> CREATOR = new Creator<FollowUpReceiverModel>() {
        @Override
        public FollowUpReceiverModel createFromParcel(Parcel in) {
            return new FollowUpReceiverModel(in);
        }

        @Override
        public FollowUpReceiverModel[] newArray(int size) {
            return new FollowUpReceiverModel[size];
        }
    };

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

}
