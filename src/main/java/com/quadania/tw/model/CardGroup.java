/*
 * Parcelable card data for a group: id, name, image url, member count and share id. The parcel
 * holds three strings, then an int, then a string, and the parcel constructor must read them in
 * exactly that order. getThumbImageUrl derives a thumbnail url from the image url through
 * ImageUtils.thumUrl.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * Group card sent in a chat.
 */
public class CardGroup implements Parcelable {

    private String id;
    private String name;
    private String imgUrl;
    /**
     * 0 until it is set or read from a parcel.
     */
    private int groupMemberNum;
    private String shareId;

    public CardGroup() {
    }

    protected CardGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        imgUrl = in.readString();
        // The member count sits between the image url and the share id. Moving it in only one of
        // the two parcel methods would misread every value after it.
        groupMemberNum = in.readInt();
        shareId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeInt(groupMemberNum);
        dest.writeString(shareId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardGroup> CREATOR = new Creator<CardGroup>() {
        @Override
        public CardGroup createFromParcel(Parcel in) {
            return new CardGroup(in);
        }

        @Override
        public CardGroup[] newArray(int size) {
            return new CardGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getGroupMemberNum() {
        return groupMemberNum;
    }

    public void setGroupMemberNum(int groupMemberNum) {
        this.groupMemberNum = groupMemberNum;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getThumbImageUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }
}
