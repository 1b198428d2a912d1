/*
 * Carries a chat member card across Android Parcels: an id, a name, a sign text and an image
 * address. It also derives a thumbnail address from the stored image. All four fields are strings,
 * written and read in the order id, name, sign, imgUrl.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.utils.ImageUtils;

/**
 * Member card sent in a chat.
 */
public class CardMember implements Parcelable {

    private String id;
    private String name;
    private String sign;
    private String imgUrl;

    public CardMember() {
    }

    /**
     * The order must match writeToParcel, and a string written as null comes back as null.
     */
    protected CardMember(Parcel in) {
        id = in.readString();
        name = in.readString();
        sign = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sign);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardMember> CREATOR = new Creator<CardMember>() {
        @Override
        public CardMember createFromParcel(Parcel in) {
            return new CardMember(in);
        }

        @Override
        public CardMember[] newArray(int size) {
            return new CardMember[size];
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Computed on each call by passing imgUrl to ImageUtils.thumUrl. The stored imgUrl is left
     * unchanged and nothing is cached.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }
}
