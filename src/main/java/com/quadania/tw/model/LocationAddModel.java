/*
 * Holds a location's uuid, name, address and two double coordinates and passes them between
 * Android components as a Parcelable. The Parcel constructor reads three strings and then two
 * doubles in the same order writeToParcel writes them. Any added field therefore has to go into
 * both methods at the same position.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location attached to an article or report.
 */
public class LocationAddModel implements Parcelable {

    private String uuid;
    private String locationName;
    private String locationAddress;
    /**
     * locationX and locationY are plain doubles with no range check here. Both default to 0.0
     * until set, which cannot be told apart from a real coordinate of 0.0.
     */
    private double locationX;
    private double locationY;

    public LocationAddModel() {
    }

    protected LocationAddModel(Parcel in) {
        uuid = in.readString();
        locationName = in.readString();
        locationAddress = in.readString();
        // Read with readDouble to match writeDouble. Reading these slots as any other type would
        // not give back the values that were written.
        locationX = in.readDouble();
        locationY = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(locationName);
        dest.writeString(locationAddress);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by name to rebuild a location or an array of locations from a
     * parcel.
     */
    public static final Creator<LocationAddModel> CREATOR = new Creator<LocationAddModel>() {
        @Override
        public LocationAddModel createFromParcel(Parcel in) {
            return new LocationAddModel(in);
        }

        @Override
        public LocationAddModel[] newArray(int size) {
            return new LocationAddModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public double getLocationX() {
        return locationX;
    }

    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

}
