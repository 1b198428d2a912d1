/*
 * Holds one member's entry against a group report demand: the member's id, name and avatar, the
 * report's id and time, and a numeric create time. It travels through Android Parcels in one fixed
 * field order. getThumbAvatar turns the avatar into a thumbnail URL through ImageUtils.thumUrl
 * each time it is called.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * A member's report against a group report demand.
 */
public class GroupMemberReportInfo implements Parcelable {

    private String userId;
    private String name;
    private String avatar;
    private String reportId;
    /**
     * reportTime is a string while createTime is a long. They are separate fields, and this class
     * never derives one from the other.
     */
    private String reportTime;
    private long createTime;

    public GroupMemberReportInfo() {
    }

    /**
     * The field order here must match writeToParcel exactly, with createTime last and read by
     * readLong to match writeLong.
     */
    protected GroupMemberReportInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        avatar = in.readString();
        reportId = in.readString();
        reportTime = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(reportId);
        dest.writeString(reportTime);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMemberReportInfo> CREATOR = new Creator<GroupMemberReportInfo>() {
        @Override
        public GroupMemberReportInfo createFromParcel(Parcel in) {
            return new GroupMemberReportInfo(in);
        }

        @Override
        public GroupMemberReportInfo[] newArray(int size) {
            return new GroupMemberReportInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns a derived value and stores nothing, so it follows the current avatar. If avatar is
     * null, it passes null on to ImageUtils.thumUrl.
     */
    public String getThumbAvatar() {
        return ImageUtils.thumUrl(avatar);
    }
}
