/*
 * An id and name pair for a range, with accessors, that can travel as a Parcel of two strings. The
 * Parcel constructor reads id then name, as writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group's visible range (an organisation unit).
 */
public class RangeModel implements Parcelable {

    private String id;
    private String name;

    public RangeModel() {
    }

    /**
     * Reads id before name, which is writeToParcel's order. Swapping one side would swap the two
     * values.
     */
    protected RangeModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild instances, and it calls the protected constructor.
     * newArray returns an array of nulls.
     */
    public static final Creator<RangeModel> CREATOR = new Creator<RangeModel>() {
        @Override
        public RangeModel createFromParcel(Parcel in) {
            return new RangeModel(in);
        }

        @Override
        public RangeModel[] newArray(int size) {
            return new RangeModel[size];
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

}
