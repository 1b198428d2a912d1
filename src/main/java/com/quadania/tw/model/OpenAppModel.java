/*
 * Carries an app id, an open id and a url for a web app, with accessors, and can be sent between
 * components as a Parcel. The Parcel constructor restores the three strings in the order
 * writeToParcel wrote them, and the no-arg constructor leaves all three null.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web app opened from discover: its id, the user's open id and its url.
 */
public class OpenAppModel implements Parcelable {

    private String appId;
    private String openId;
    private String url;

    public OpenAppModel() {
    }

    /**
     * The order is appId, openId, url, as in writeToParcel. A change to one side without the other
     * silently puts each value into the wrong field.
     */
    protected OpenAppModel(Parcel in) {
        appId = in.readString();
        openId = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(openId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor. newArray returns an
     * array of nulls of the given size.
     */
    public static final Creator<OpenAppModel> CREATOR = new Creator<OpenAppModel>() {
        @Override
        public OpenAppModel createFromParcel(Parcel in) {
            return new OpenAppModel(in);
        }

        @Override
        public OpenAppModel[] newArray(int size) {
            return new OpenAppModel[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
