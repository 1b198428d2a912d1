/*
 * Carries a group chat sign-in demand card across Parcels: an id, a title, content and an image
 * address, parcelled as four strings in that order. It has the same shape as the report demand
 * card without the report id. It adds a thumbnail helper and a fixed fallback drawable.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;

/**
 * Sign-in demand card sent in a group chat.
 */
public class CardSignDemand implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String imgUrl;

    public CardSignDemand() {
    }

    /**
     * The order must mirror writeToParcel exactly, because the Parcel holds no field names.
     */
    protected CardSignDemand(Parcel in) {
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

    public static final Creator<CardSignDemand> CREATOR = new Creator<CardSignDemand>() {
        @Override
        public CardSignDemand createFromParcel(Parcel in) {
            return new CardSignDemand(in);
        }

        @Override
        public CardSignDemand[] newArray(int size) {
            return new CardSignDemand[size];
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

    /**
     * Delegates to ImageUtils.thumUrl on each call and stores no value.
     */
    public String getThumbImgUrl() {
        return ImageUtils.thumUrl(imgUrl);
    }

    /**
     * Gives the int resource id of the default_logo drawable, which is the same for every
     * instance.
     */
    public int getDefaultImageUrl() {
        return R.drawable.default_logo;
    }
}
