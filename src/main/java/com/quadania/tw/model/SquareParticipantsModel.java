/*
 * Holds one participant entry of a square article as plain mutable fields and moves it between
 * Android components through a Parcel. writeToParcel writes five strings, three ints and three
 * longs in a fixed sequence, and the Parcel constructor reads them back in that same sequence, so
 * the two must always be edited together. CREATOR is how the platform rebuilds instances and
 * arrays from a Parcel. The getters and setters only read and replace fields, with no checks.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reader, praiser or participant of a square article.
 */
public class SquareParticipantsModel implements Parcelable {

    /**
     * The string fields may be null; Parcel's writeString and readString carry a null through
     * unchanged.
     */
    private String userId;
    private String username;
    private String userAvatarUrl;
    private String remark;
    private String optionNames;
    /**
     * status, isDeleted and sortNumber are plain ints that start at 0 under the no-argument
     * constructor; this class gives no meaning to particular values.
     */
    private int status;
    private int isDeleted;
    private int sortNumber;
    private long browseTime;
    private long dtstamp;
    private long operateTime;

    public SquareParticipantsModel() {
    }

    /**
     * A Parcel has no field names, so each read takes the next value of the requested type. A new
     * field must be added at the same position here and in writeToParcel, or every later field
     * shifts.
     */
    protected SquareParticipantsModel(Parcel in) {
        userId = in.readString();
        username = in.readString();
        userAvatarUrl = in.readString();
        remark = in.readString();
        optionNames = in.readString();
        status = in.readInt();
        isDeleted = in.readInt();
        sortNumber = in.readInt();
        browseTime = in.readLong();
        dtstamp = in.readLong();
        operateTime = in.readLong();
    }

    /**
     * The write order is the contract with the Parcel constructor: userId through optionNames as
     * strings, then status, isDeleted and sortNumber as ints, then browseTime, dtstamp and
     * operateTime as longs. flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(userAvatarUrl);
        dest.writeString(remark);
        dest.writeString(optionNames);
        dest.writeInt(status);
        dest.writeInt(isDeleted);
        dest.writeInt(sortNumber);
        dest.writeLong(browseTime);
        dest.writeLong(dtstamp);
        dest.writeLong(operateTime);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name when unparcelling, so it must keep the
     * name CREATOR.
     */
    public static final Creator<SquareParticipantsModel> CREATOR = new Creator<SquareParticipantsModel>() {
        @Override
        public SquareParticipantsModel createFromParcel(Parcel in) {
            return new SquareParticipantsModel(in);
        }

        @Override
        public SquareParticipantsModel[] newArray(int size) {
            // Returns an array of size null slots for the caller to fill.
            return new SquareParticipantsModel[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOptionNames() {
        return optionNames;
    }

    public void setOptionNames(String optionNames) {
        this.optionNames = optionNames;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public long getBrowseTime() {
        return browseTime;
    }

    public void setBrowseTime(long browseTime) {
        this.browseTime = browseTime;
    }

    public long getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(long dtstamp) {
        this.dtstamp = dtstamp;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

}
