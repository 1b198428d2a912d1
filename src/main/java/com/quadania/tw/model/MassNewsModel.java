/*
 * Holds the title, cover picture url and content source url of a news item, and lets it pass
 * between Android components as a Parcel. The Parcel constructor must read the three strings in
 * the same order that writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The news part of a mass message.
 */
public class MassNewsModel implements Parcelable {

    private String title;
    private String coverPicUrl;
    private String contentSourceUrl;

    public MassNewsModel() {
    }

    /**
     * Reads title, then cover url, then source url, which is the order of writeToParcel. If either
     * side were reordered, for example the cover url could land in title. A null string that was
     * written reads back as null.
     */
    protected MassNewsModel(Parcel in) {
        title = in.readString();
        coverPicUrl = in.readString();
        contentSourceUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(coverPicUrl);
        dest.writeString(contentSourceUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name when it rebuilds the model from a Parcel.
     * createFromParcel hands the work to the protected constructor, and newArray only allocates an
     * array of nulls.
     */
    public static final Creator<MassNewsModel> CREATOR = new Creator<MassNewsModel>() {
        @Override
        public MassNewsModel createFromParcel(Parcel in) {
            return new MassNewsModel(in);
        }

        @Override
        public MassNewsModel[] newArray(int size) {
            return new MassNewsModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public String getContentSourceUrl() {
        return contentSourceUrl;
    }

    public void setContentSourceUrl(String contentSourceUrl) {
        this.contentSourceUrl = contentSourceUrl;
    }

}
