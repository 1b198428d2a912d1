/*
 * Parcelable card data holding id, title, content and image url, written and read as four strings
 * in the same order. Besides plain accessors, it gives a thumbnail url built from the image url by
 * ImageUtils.thumUrl and a fixed drawable resource id.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;

/**
 * Achievement (diary) card sent in a chat.
 */
public class CardAchievement implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String imgUrl;

    public CardAchievement() {
    }

    /**
     * Must read in the order writeToParcel writes. All four values are strings, so a mismatch
     * would silently swap them instead of failing.
     */
    protected CardAchievement(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardAchievement> CREATOR = new Creator<CardAchievement>() {
        @Override
        public CardAchievement createFromParcel(Parcel in) {
            return new CardAchievement(in);
        }

        @Override
        public CardAchievement[] newArray(int size) {
            return new CardAchievement[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    /**
     * Returns a drawable resource id, not a url, and the same one for every card.
     */
    public int getDefaultImageUrl() {
        return R.drawable.default_logo;
    }
}
