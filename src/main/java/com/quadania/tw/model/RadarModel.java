/*
 * Holds a found user's id, name, avatar and friend marker as strings, plus public int fields for a
 * type and a drawing rectangle. Only the four strings go through the Parcel. The layout ints are
 * set and read directly by callers and are not carried across a Parcel round trip.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user found by the radar, and where the radar view draws them.
 */
public class RadarModel implements Parcelable {

    private String id;
    private String name;
    private String avatar;
    /**
     * isFriend is a String and not a boolean, so callers compare its text as it arrives.
     */
    private String isFriend;

    public RadarModel() {
    }

    /**
     * Reads id, name, avatar and isFriend in writeToParcel's order. The five public int fields are
     * not read here, so a rebuilt instance has all of them at 0.
     */
    protected RadarModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        isFriend = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(isFriend);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, so only the four string fields
     * are restored.
     */
    public static final Creator<RadarModel> CREATOR = new Creator<RadarModel>() {
        @Override
        public RadarModel createFromParcel(Parcel in) {
            return new RadarModel(in);
        }

        @Override
        public RadarModel[] newArray(int size) {
            return new RadarModel[size];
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * These five fields are outside writeToParcel. After a Parcel round trip type, x, y, width and
     * height are all 0 and must be set again before drawing.
     */
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
}
