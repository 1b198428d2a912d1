/*
 * Carries one group member's sign-in record: where and when the sign-in happened (address, X and Y
 * coordinates, distance, day string, timestamps), who created and last changed it, and the
 * member's display name, user id and avatar. Every field moves through Android's Parcelable path.
 * writeToParcel writes all twenty-two fields in a fixed order, CREATOR hands a Parcel to the
 * protected constructor, and that constructor reads them back in the same order. Plain getters and
 * setters expose the fields, and getThumbAvatar derives a thumbnail address from avatarUrl through
 * ImageUtils.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * @description  小队总签到  ，某人的具体签到吧
 */
public class GroupMemberSignInfo implements Parcelable {

    /**
     * Sign-in location and record fields; actualSignX and actualSignY are doubles and the two
     * times are longs, each with its own matching Parcel read and write call, so changing a type
     * here means changing both of those calls below.
     */
    private String actualSignAddress;
    private double actualSignX;
    private double actualSignY;
    private String clientId;
    private String content;
    private long createTime;
    private String createUserId;
    private String digest;
    private int effectiveFlag;
    private String groupId;
    private int isDel;
    private String netWorkType;
    private String objId;
    private int signDistance;
    private long updateTime;
    private int updateUserId;
    private String uuid;
    private String yearMonthDay;

    /**
     * Member display fields; they are parcelled after yearMonthDay at the end of the stream, so
     * they keep their place only while both the constructor and writeToParcel keep them last.
     */
    private String createUserName;
    private String userName;
    private String userId;
    private String avatarUrl;

    /**
     * The only declared constructor; it reads fields by position with no tags, so its order must
     * match writeToParcel exactly. Example: if writeToParcel gained a new string after avatarUrl
     * but this constructor read it before avatarUrl, avatarUrl would receive the new value and the
     * new field the avatar address, with no error raised.
     */
    protected GroupMemberSignInfo(Parcel in) {
        actualSignAddress = in.readString();
        actualSignX = in.readDouble();
        actualSignY = in.readDouble();
        clientId = in.readString();
        content = in.readString();
        createTime = in.readLong();
        createUserId = in.readString();
        digest = in.readString();
        effectiveFlag = in.readInt();
        groupId = in.readString();
        isDel = in.readInt();
        netWorkType = in.readString();
        objId = in.readString();
        signDistance = in.readInt();
        updateTime = in.readLong();
        updateUserId = in.readInt();
        uuid = in.readString();
        yearMonthDay = in.readString();
        createUserName = in.readString();
        userName = in.readString();
        userId = in.readString();
        avatarUrl = in.readString();
    }

    /**
     * Writes in the same order the Parcel constructor reads; flags is not used, and a null string
     * is written as a null marker so it comes back as null rather than as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actualSignAddress);
        dest.writeDouble(actualSignX);
        dest.writeDouble(actualSignY);
        dest.writeString(clientId);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeString(createUserId);
        dest.writeString(digest);
        dest.writeInt(effectiveFlag);
        dest.writeString(groupId);
        dest.writeInt(isDel);
        dest.writeString(netWorkType);
        dest.writeString(objId);
        dest.writeInt(signDistance);
        dest.writeLong(updateTime);
        dest.writeInt(updateUserId);
        dest.writeString(uuid);
        dest.writeString(yearMonthDay);
        dest.writeString(createUserName);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(avatarUrl);
    }

    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray supplies
     * the typed array used when a Parcel holds an array of these records.
     */
    public static final Creator<GroupMemberSignInfo> CREATOR = new Creator<GroupMemberSignInfo>() {
        @Override
        public GroupMemberSignInfo createFromParcel(Parcel in) {
            return new GroupMemberSignInfo(in);
        }

        @Override
        public GroupMemberSignInfo[] newArray(int size) {
            return new GroupMemberSignInfo[size];
        }
    };

    public String getCreateUserName() {
        return createUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getActualSignAddress() {
        return actualSignAddress;
    }

    public void setActualSignAddress(String actualSignAddress) {
        this.actualSignAddress = actualSignAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }



    public double getActualSignX() {
        return actualSignX;
    }

    public void setActualSignX(double actualSignX) {
        this.actualSignX = actualSignX;
    }

    public double getActualSignY() {
        return actualSignY;
    }

    public void setActualSignY(double actualSignY) {
        this.actualSignY = actualSignY;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getEffectiveFlag() {
        return effectiveFlag;
    }

    public void setEffectiveFlag(int effectiveFlag) {
        this.effectiveFlag = effectiveFlag;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public int getSignDistance() {
        return signDistance;
    }

    public void setSignDistance(int signDistance) {
        this.signDistance = signDistance;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(int updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
        this.yearMonthDay = yearMonthDay;
    }

    /**
     * Passes avatarUrl unchanged, including a null value, to ImageUtils.thumUrl and returns that
     * result; the stored avatarUrl itself is not modified.
     */
    public String getThumbAvatar(){
        return ImageUtils.thumUrl(avatarUrl);
    }
}
