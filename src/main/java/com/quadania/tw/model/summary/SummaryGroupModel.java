/*
 * Describes one group: its ids, name, image URLs, creation time, admin flag and admin ids, enable
 * state and reminder flag. It is passed between Android components as a Parcelable, with the same
 * ten-value order on write and read. Its only constructor is protected and reads from a Parcel, so
 * code outside the package and its subclasses gets instances through CREATOR. equals and hashCode
 * both use only id, so two instances with the same id count as one key in sets and maps, whatever
 * their other fields hold.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryGroupModel implements Parcelable {
    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<SummaryGroupModel> CREATOR = new Creator<SummaryGroupModel>() {
        @Override
        public SummaryGroupModel createFromParcel(Parcel in) {
            return new SummaryGroupModel(in);
        }

        @Override
        public SummaryGroupModel[] newArray(int size) {
            return new SummaryGroupModel[size];
        }
    };
    private String avatarUrl;
    private String id; //具体分组的编号
    private long createTime; //创建时间
    private String name;  //分组名称
    private String url;  //分组头像
    private int flag; //是否为超管
    private String groupAdminUserIds; //超管ids
    private int enable;
    private int remindFlag; //OA提醒
    private String groupId;

    /**
     * Reads ten values in the order writeToParcel writes them: two strings, a long, two strings,
     * an int, a string, two ints and a string. Any change to the order must be made on both sides.
     */
    protected SummaryGroupModel(Parcel in) {
        avatarUrl = in.readString();
        id = in.readString();
        createTime = in.readLong();
        name = in.readString();
        url = in.readString();
        flag = in.readInt();
        groupAdminUserIds = in.readString();
        enable = in.readInt();
        remindFlag = in.readInt();
        groupId = in.readString();
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them. Note that id and
     * groupId are written and read as separate strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(id);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(flag);
        dest.writeString(groupAdminUserIds);
        dest.writeInt(enable);
        dest.writeInt(remindFlag);
        dest.writeString(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRemindFlag() {
        return remindFlag;
    }

    public void setRemindFlag(int remindFlag) {
        this.remindFlag = remindFlag;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupAdminUserIds() {
        return groupAdminUserIds;
    }

    public void setGroupAdminUserIds(String groupAdminUserIds) {
        this.groupAdminUserIds = groupAdminUserIds;
    }

    @Override
    public String toString() {
        return "SummaryGroupModel{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", id='" + id + '\'' +
                ", createTime=" + createTime +
                ", name='" + name + '\'' +
                ", groupAdminUserIds='" + groupAdminUserIds + '\'' +
                ", url='" + url + '\'' +
                ", flag=" + flag +
                '}';
    }

    /**
     * Two groups are equal when their id values are equal, or when both ids are null. For example,
     * two instances with id "7" but different names are equal. Because the check is instanceof, an
     * instance of a subclass can equal a plain SummaryGroupModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SummaryGroupModel)) return false;
        SummaryGroupModel m = (SummaryGroupModel) o;
        return this.id == null ? m.getId() == null : this.id.equals(m.getId());
    }

    /**
     * Agrees with equals: a null id gives 0 and any other id gives the id's own hash code, so
     * equal groups always share a hash. Changing id while the object sits in a HashSet or as a
     * HashMap key would leave it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
