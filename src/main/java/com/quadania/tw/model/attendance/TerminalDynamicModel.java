/*
 * Holds one activity entry for a terminal and passes it between Android components as a
 * Parcelable. The entry has ids, two long timestamps, descriptive strings, a user's name and
 * avatar, integer distance and total, a media id string, and two X/Y points with their names.
 * writeToParcel and the private Parcel constructor handle the twenty-one fields in one fixed
 * order, which differs from the declaration order. No other constructor is declared, so code
 * outside the class gets instances only through CREATOR and then changes them with the setters.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网点动态信息
 */
public class TerminalDynamicModel implements Parcelable {

    private String businessId;
    private long businessTime;
    private long createTime;
    private String dynamicDesc;
    private String dynamicType;
    private int isDel;
    private String terminalId;
    /**
     * Declared before uuid and userId but parcelled after distance; only the parcel order, not the
     * declaration order, has to match between writing and reading.
     */
    private int total;
    private String uuid;
    private String userId;
    private String userName;

    private String avatarUrl;
    private int distance;

    // 行为展示数据
    private String mediaIds;

    private double pointX;
    private double pointY;
    private String description;
    private String locationName;

    // 操作对象
    private String behaviorObjectName;
    // 操作对象 点位置
    private double behaviorPointX;
    private double behaviorPointY;



    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public long getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(long businessTime) {
        this.businessTime = businessTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDynamicDesc() {
        return dynamicDesc;
    }

    public void setDynamicDesc(String dynamicDesc) {
        this.dynamicDesc = dynamicDesc;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(String mediaIds) {
        this.mediaIds = mediaIds;
    }

    public double getPointX() {
        return pointX;
    }

    public void setPointX(double pointX) {
        this.pointX = pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public void setPointY(double pointY) {
        this.pointY = pointY;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getBehaviorObjectName() {
        return behaviorObjectName;
    }

    public void setBehaviorObjectName(String behaviorObjectName) {
        this.behaviorObjectName = behaviorObjectName;
    }

    public double getBehaviorPointX() {
        return behaviorPointX;
    }

    public void setBehaviorPointX(double behaviorPointX) {
        this.behaviorPointX = behaviorPointX;
    }

    public double getBehaviorPointY() {
        return behaviorPointY;
    }

    public void setBehaviorPointY(double behaviorPointY) {
        this.behaviorPointY = behaviorPointY;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: each write must be matched by a read of the same type at the same index
        // in the constructor. For example, distance and total are the twelfth and thirteenth
        // values and both ints, so swapping them on only one side would exchange them with no
        // error.
        dest.writeString(this.businessId);
        dest.writeLong(this.businessTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.dynamicDesc);
        dest.writeString(this.dynamicType);
        dest.writeInt(this.isDel);
        dest.writeString(this.terminalId);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.uuid);
        dest.writeInt(this.distance);
        dest.writeInt(this.total);
        // The media id string goes between total and pointX; the constructor reads it at the same
        // spot.
        dest.writeString(this.mediaIds);
        dest.writeDouble(this.pointX);
        dest.writeDouble(this.pointY);
        dest.writeString(this.description);
        dest.writeString(this.locationName);
        dest.writeString(this.behaviorObjectName);
        dest.writeDouble(this.behaviorPointX);
        dest.writeDouble(this.behaviorPointY);

    }

    /**
     * Private, so only CREATOR within this class calls it. It reads the twenty-one values in
     * writeToParcel's order, and a read of the wrong type at any slot would misalign every field
     * after it.
     */
    private TerminalDynamicModel(Parcel in) {
        this.businessId = in.readString();
        this.businessTime = in.readLong();
        this.createTime = in.readLong();
        this.dynamicDesc = in.readString();
        this.dynamicType = in.readString();
        this.isDel = in.readInt();
        this.terminalId = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.avatarUrl = in.readString();
        this.uuid = in.readString();
        this.distance = in.readInt();
        this.total = in.readInt();
        this.mediaIds = in.readString();
        this.pointX =  in.readDouble();
        this.pointY = in.readDouble();
        this.description = in.readString();
        this.locationName = in.readString();
        this.behaviorObjectName = in.readString();
        this.behaviorPointX = in.readDouble();
        this.behaviorPointY = in.readDouble();
    }

    /**
     * Sends each parcel into the private constructor; newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Creator<TerminalDynamicModel> CREATOR = new Creator<TerminalDynamicModel>() {
        @Override
        public TerminalDynamicModel createFromParcel(Parcel source) {
            return new TerminalDynamicModel(source);
        }

        @Override
        public TerminalDynamicModel[] newArray(int size) {
            return new TerminalDynamicModel[size];
        }
    };

}
