/*
 * Parcelable holder of a single url string, which is the only value written to and read from the
 * parcel.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app link carried by a collected item; only its url is read.
 */
public class AppInfoModel implements Parcelable {

    private String url;

    public AppInfoModel() {
    }

    /**
     * Reads back the one string that writeToParcel writes. A null url survives the round trip,
     * because Parcel strings may be null.
     */
    protected AppInfoModel(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfoModel> CREATOR = new Creator<AppInfoModel>() {
        @Override
        public AppInfoModel createFromParcel(Parcel in) {
            return new AppInfoModel(in);
        }

        @Override
        public AppInfoModel[] newArray(int size) {
            return new AppInfoModel[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
