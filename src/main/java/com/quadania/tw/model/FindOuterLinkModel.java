/*
 * Holds an outer link's uuid, title, url and img as four strings and moves them through a Parcel.
 * The Parcel constructor reads them in the same order writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An outside link attached to an article or report.
 */
public class FindOuterLinkModel implements Parcelable {

    private String uuid;
    private String title;
    private String url;
    private String img;

    public FindOuterLinkModel() {
    }

    /**
     * The order uuid, title, url, img must match writeToParcel. Parcel keeps no field names, so
     * changing one method without the other puts values into the wrong fields instead of raising
     * an error.
     */
    protected FindOuterLinkModel(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        url = in.readString();
        img = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by name to rebuild a single link or an array of links;
     * newArray returns only nulls for the framework to fill.
     */
    public static final Creator<FindOuterLinkModel> CREATOR = new Creator<FindOuterLinkModel>() {
        @Override
        public FindOuterLinkModel createFromParcel(Parcel in) {
            return new FindOuterLinkModel(in);
        }

        @Override
        public FindOuterLinkModel[] newArray(int size) {
            return new FindOuterLinkModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
