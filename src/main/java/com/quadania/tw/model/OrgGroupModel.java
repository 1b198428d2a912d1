/*
 * Describes a group by avatar, id, first-letter key, member count, name, org code, description and
 * an int abandon flag. compareTo sorts groups by the first-letter key. equals and hashCode depend
 * only on id, so sorting and equality look at different fields. The private Parcel constructor
 * reads the eight fields in the order writeToParcel writes them, and CREATOR connects the two.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组模型，按displayNameFirstLetter排序
 */
public class OrgGroupModel implements Parcelable ,Comparable<OrgGroupModel>{

    private String avatar;//头像
    private String id;//id
    private String displayNameFirstLetter;//首字母
    private int memberCount;//总人数
    private String name;//名字
    private String orgCode;//代码
    //私有群组
    private String descript;//描述
    /**
     * This flag is an int, not a boolean. Nothing in this class limits or checks its value.
     */
    private int isAbandon;//私有群组是否废弃
    /**
     * Reachable only through CREATOR. It reads string, string, string, int, string, string,
     * string, int, matching writeToParcel.
     */
    private OrgGroupModel(Parcel in){
        avatar = in.readString();
        id = in.readString();
        displayNameFirstLetter = in.readString();
        memberCount = in.readInt();
        name = in.readString();
        orgCode = in.readString();
        descript = in.readString();
        isAbandon = in.readInt();
    }

    public OrgGroupModel() {
    }
    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getDisplayNameFirstLetter() {
        return displayNameFirstLetter;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayNameFirstLetter(String displayNameFirstLetter) {
        this.displayNameFirstLetter = displayNameFirstLetter;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDescript() {
        return descript;
    }

    public int getIsAbandon() {
        return isAbandon;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setIsAbandon(int isAbandon) {
        this.isAbandon = isAbandon;
    }

    @Override
    public int compareTo(OrgGroupModel another) {

        // String.compareTo compares by UTF-16 code units, so capitals sort before lowercase
        // letters. For example, "B" before "a" gives a negative result because 66 is less than 97.
        // Both keys must be non-null, or NullPointerException is thrown.
        return this.displayNameFirstLetter.compareTo(another.getDisplayNameFirstLetter());
    }

    /**
     * 只比较Id
     */
    @Override
    public boolean equals(Object o) {
        // Equal when ids match; a null id here throws. hashCode follows the id.
        return o instanceof OrgGroupModel ? this.id.equals(((OrgGroupModel) o).getId()) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes by id to match equals. With no id it uses the identity hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the private Parcel constructor. A new field has to go into
        // both at the same position.
        dest.writeString(avatar);
        dest.writeString(id);
        dest.writeString(displayNameFirstLetter);
        dest.writeInt(memberCount);
        dest.writeString(name);
        dest.writeString(orgCode);
        dest.writeString(descript);
        dest.writeInt(isAbandon);
    }

    /**
     * Rebuilds groups from a Parcel through the private constructor; newArray supplies typed
     * arrays.
     */
    public static final Creator<OrgGroupModel> CREATOR = new Creator<OrgGroupModel>() {
        @Override
        public OrgGroupModel[] newArray(int size) {
            return new OrgGroupModel[size];
        }

        @Override
        public OrgGroupModel createFromParcel(Parcel source) {
            return new OrgGroupModel(source);
        }
    };
}
