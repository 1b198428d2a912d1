/*
 * Represents one comment on a customer follow-up: author id, name and avatar, text, timestamp,
 * storey, an offset, the parent objId, and two deletion markers. The Parcel constructor and
 * writeToParcel use their own field order, starting with content and dtstamp rather than the
 * declaration order, and agree on it so the object can be parceled between Android components. The
 * boolean isDeleted has no Parcel write method of its own, so it travels as a single byte.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户跟进评论
 * */

public class FollowUpCommentModel implements Parcelable {
    /**
     * avatarUrl : String 评论者头像
     * content : String 内容
     * dtstamp : long 评论时间
     * isDel : int
     * objId : String 跟进动态主信息ID
     * offset : String
     * storey : String 楼层
     * userId : String 用户id
     * userName : String 用户名
     * uuid : String 主键
     */

    private String avatarUrl;
    private String content;
    private long dtstamp;
    private int isDel;
    /**
     * isDeleted is separate from the int isDel. No getter or setter links the two, so each must be
     * set on its own.
     */
    private boolean isDeleted;
    private String objId;
    private String offset;
    private String storey;
    private String userId;
    private String userName;
    private String uuid;

    public FollowUpCommentModel() {
    }

    /**
     * The read order (content, dtstamp, uuid, objId, avatarUrl, userId, userName, offset, storey,
     * isDel, isDeleted) differs from the field declarations but must match writeToParcel exactly.
     */
    protected FollowUpCommentModel(Parcel in) {
        content = in.readString();
        dtstamp = in.readLong();
        uuid = in.readString();
        objId = in.readString();
        avatarUrl = in.readString();
        userId = in.readString();
        userName = in.readString();
        offset = in.readString();
        storey = in.readString();
        isDel = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        isDeleted = in.readByte() != 0;
    }
    public static final Creator<FollowUpCommentModel> CREATOR = new Creator<FollowUpCommentModel>() {
        @Override
        public FollowUpCommentModel createFromParcel(Parcel in) {
            return new FollowUpCommentModel(in);
        }

        @Override
        public FollowUpCommentModel[] newArray(int size) {
            return new FollowUpCommentModel[size];
        }
    };

    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the same static CREATOR instance the field holds.
     */
    public static Creator<FollowUpCommentModel> getCREATOR() {
        return CREATOR;
    }

    public long getDtstamp() {
        return dtstamp;
    }

    public void setDtstamp(long dtstamp) {
        this.dtstamp = dtstamp;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Writes isDeleted without a this qualifier because the parameter is named deleted, so the two
     * names don't clash.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getStorey() {
        return storey;
    }

    public void setStorey(String storey) {
        this.storey = storey;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(dtstamp);
        dest.writeString(uuid);
        dest.writeString(objId);
        dest.writeString(avatarUrl);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(offset);
        dest.writeString(storey);
        dest.writeInt(isDel);
        // Writes 1 for true and 0 for false. This final byte is the last value the constructor
        // reads.
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }
}
