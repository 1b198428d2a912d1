/*
 * Collects the inputs of a task being created or edited so they can be passed between screens as a
 * Parcelable. Every value is stored as given: list-like data such as member, group, label, picture
 * and check-item values are each held in a single string, and the class neither splits nor
 * validates them. writeToParcel and the Parcel constructor must agree on order and type for all
 * fourteen fields. The boolean urgent travels as one byte and the coordinates travel as doubles.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields of a task being created or edited.
 */
public class TaskEditModel implements Parcelable {

    private String desc;
    private boolean urgent;
    /**
     * startTime and endTime are longs that start at 0; nothing here checks that endTime comes
     * after startTime.
     */
    private long startTime;
    private long endTime;
    private String memberIds;
    private String groupIds;
    private String labels;
    /**
     * remindTime is a string, unlike the long start and end times, so it is parcelled with
     * writeString.
     */
    private String remindTime;
    private String location;
    /**
     * locationX and locationY default to 0.0 until set, so these fields alone cannot tell an unset
     * position from one at 0.0.
     */
    private double locationX;
    private double locationY;
    private String pics;
    private String commonAddStr;
    private String checkItemStr;

    public TaskEditModel() {
    }

    /**
     * Reads in writeToParcel's order: desc, urgent, the two times, memberIds, groupIds, labels,
     * remindTime and location, the two coordinates, then pics, commonAddStr and checkItemStr.
     * Reordering either side without the other misassigns every following field.
     */
    protected TaskEditModel(Parcel in) {
        desc = in.readString();
        // urgent is true for any nonzero byte; writeToParcel writes 1 for true and 0 for false.
        urgent = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
        memberIds = in.readString();
        groupIds = in.readString();
        labels = in.readString();
        remindTime = in.readString();
        location = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
        pics = in.readString();
        commonAddStr = in.readString();
        checkItemStr = in.readString();
    }

    /**
     * flags is unused. Each field is written with the Parcel method matching its Java type, for
     * example writeDouble for the coordinates, so that the constructor can use the matching read
     * call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeByte((byte) (urgent ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(memberIds);
        dest.writeString(groupIds);
        dest.writeString(labels);
        dest.writeString(remindTime);
        dest.writeString(location);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
        dest.writeString(pics);
        dest.writeString(commonAddStr);
        dest.writeString(checkItemStr);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this field under this exact name to rebuild the model, or an array of models,
     * from a Parcel.
     */
    public static final Creator<TaskEditModel> CREATOR = new Creator<TaskEditModel>() {
        @Override
        public TaskEditModel createFromParcel(Parcel in) {
            return new TaskEditModel(in);
        }

        @Override
        public TaskEditModel[] newArray(int size) {
            return new TaskEditModel[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLocationX() {
        return locationX;
    }

    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getCommonAddStr() {
        return commonAddStr;
    }

    public void setCommonAddStr(String commonAddStr) {
        this.commonAddStr = commonAddStr;
    }

    public String getCheckItemStr() {
        return checkItemStr;
    }

    public void setCheckItemStr(String checkItemStr) {
        this.checkItemStr = checkItemStr;
    }

}
