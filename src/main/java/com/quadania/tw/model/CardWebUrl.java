/*
 * Carries a web link card across Parcels as four strings in this order: the link itself, a title,
 * a summary and an image address. The link url and imgUrl are separate fields. Only imgUrl feeds
 * the thumbnail helper, and a fixed drawable id serves as the fallback.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;

/**
 * Web link card sent in a chat.
 */
public class CardWebUrl implements Parcelable {

    private String url;
    private String title;
    private String summary;
    private String imgUrl;

    public CardWebUrl() {
    }

    /**
     * The order matches writeToParcel, with url first and imgUrl last.
     */
    protected CardWebUrl(Parcel in) {
        url = in.readString();
        title = in.readString();
        summary = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this field to be public, static and named CREATOR so that Parcel can find
     * it.
     */
    public static final Creator<CardWebUrl> CREATOR = new Creator<CardWebUrl>() {
        @Override
        public CardWebUrl createFromParcel(Parcel in) {
            return new CardWebUrl(in);
        }

        @Override
        public CardWebUrl[] newArray(int size) {
            return new CardWebUrl[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Derives the thumbnail from imgUrl, not from the link url, by calling ImageUtils.thumUrl on
     * each call.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    /**
     * Returns the type_link drawable resource id as an int.
     */
    public int getDefaultImageUrl() {
        return R.drawable.type_link;
    }
}
