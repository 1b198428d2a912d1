/*
 * Holds a named place with its area code, longitude, latitude and an integer zoom level, and
 * passes it between Android components through a Parcel. The protected Parcel constructor and
 * writeToParcel must touch the fields in the same order: three strings, two doubles, then an int.
 * Parcel rebuilds instances through CREATOR, so that field has to stay public, static and named
 * CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: name, title, coordinates and map zoom.
 */
public class CardLocation implements Parcelable {

    private String locationName;
    private String locationTitle;
    private String areaCode;
    private double longitude;
    private double latitude;
    private int zoom;

    public CardLocation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later value is read from the wrong bytes.
     */
    protected CardLocation(Parcel in) {
        locationName = in.readString();
        locationTitle = in.readString();
        areaCode = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        zoom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(locationTitle);
        dest.writeString(areaCode);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(zoom);
    }

    /**
     * Zero means the parcelled content carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardLocation> CREATOR = new Creator<CardLocation>() {
        @Override
        public CardLocation createFromParcel(Parcel in) {
            return new CardLocation(in);
        }

        @Override
        public CardLocation[] newArray(int size) {
            return new CardLocation[size];
        }
    };

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

}
