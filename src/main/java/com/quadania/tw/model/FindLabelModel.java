/*
 * Carries a label's id and name and can pass between Android components as a Parcelable. The
 * Parcel constructor reads the two strings in the same order writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label (tag) of a square article or group.
 */
public class FindLabelModel implements Parcelable {

    private String id;
    private String name;

    public FindLabelModel() {
    }

    /**
     * Reads id and then name. This order must stay in step with writeToParcel, since Parcel keeps
     * no field names.
     */
    protected FindLabelModel(Parcel in) {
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
     * The framework finds this field by name to rebuild labels and arrays of labels from a parcel.
     */
    public static final Creator<FindLabelModel> CREATOR = new Creator<FindLabelModel>() {
        @Override
        public FindLabelModel createFromParcel(Parcel in) {
            return new FindLabelModel(in);
        }

        @Override
        public FindLabelModel[] newArray(int size) {
            return new FindLabelModel[size];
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
