/*
 * A name and url pair with public fields and no accessors, so callers read and assign them
 * directly. It is Parcelable so that it can go into an Intent or Bundle.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An OA link offered in the terminal menu.
 */
public class OaUrlModel implements Parcelable {

    public String name;
    public String url;

    public OaUrlModel() {
    }

    /**
     * Reads name before url, which is the order of writeToParcel. Swapping either side would swap
     * the two values after a round trip.
     */
    protected OaUrlModel(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild instances, and it calls the protected constructor.
     */
    public static final Creator<OaUrlModel> CREATOR = new Creator<OaUrlModel>() {
        @Override
        public OaUrlModel createFromParcel(Parcel in) {
            return new OaUrlModel(in);
        }

        @Override
        public OaUrlModel[] newArray(int size) {
            return new OaUrlModel[size];
        }
    };
}
