/*
 * Parcelable pair of id and name strings. The parcel constructor reads them back in the order
 * writeToParcel writes them, id first.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and a name; base of the models that only need those two.
 */
public class BaseModel implements Parcelable {

    private String id;
    private String name;

    public BaseModel() {
    }

    /**
     * Protected, so a subclass constructor can call it to read the id and name before reading any
     * fields of its own.
     */
    protected BaseModel(Parcel in) {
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

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel in) {
            return new BaseModel(in);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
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
