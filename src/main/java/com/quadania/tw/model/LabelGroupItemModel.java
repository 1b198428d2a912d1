/*
 * Carries a label's id, name and member count and moves them through a Parcel. The Parcel
 * constructor reads two strings and an int in the order writeToParcel writes them.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One label of a label group, with how many members carry it.
 */
public class LabelGroupItemModel implements Parcelable {

    private String id;
    private String name;
    /**
     * An int that defaults to 0, so an unset amount cannot be told apart from a real count of
     * zero.
     */
    private int amount;

    public LabelGroupItemModel() {
    }

    /**
     * Reads id, name, then amount. Keep this in step with writeToParcel, since a changed order
     * would read the wrong bytes into each field.
     */
    protected LabelGroupItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR the Parcelable contract needs. It calls the Parcel constructor for single
     * items and returns arrays of nulls for newArray.
     */
    public static final Creator<LabelGroupItemModel> CREATOR = new Creator<LabelGroupItemModel>() {
        @Override
        public LabelGroupItemModel createFromParcel(Parcel in) {
            return new LabelGroupItemModel(in);
        }

        @Override
        public LabelGroupItemModel[] newArray(int size) {
            return new LabelGroupItemModel[size];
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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

}
