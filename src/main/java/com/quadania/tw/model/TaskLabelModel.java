/*
 * Holds a task label's id and name and makes it Parcelable so it can be handed between components.
 * writeToParcel writes id and then name, and the Parcel constructor reads them back in that order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task label.
 */
public class TaskLabelModel implements Parcelable {

    private String id;
    private String name;

    public TaskLabelModel() {
    }

    protected TaskLabelModel(Parcel in) {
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
     * The platform finds this field by name to recreate labels and label arrays from a Parcel.
     */
    public static final Creator<TaskLabelModel> CREATOR = new Creator<TaskLabelModel>() {
        @Override
        public TaskLabelModel createFromParcel(Parcel in) {
            return new TaskLabelModel(in);
        }

        @Override
        public TaskLabelModel[] newArray(int size) {
            return new TaskLabelModel[size];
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
