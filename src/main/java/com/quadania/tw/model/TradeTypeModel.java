/*
 * Holds one enterprise type for the certification form and moves it through a Parcel: typeId as an
 * int, then typeName and name as strings, read back in that order by the Parcel constructor.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An enterprise type offered in the certification form.
 */
public class TradeTypeModel implements Parcelable {

    /**
     * typeId starts at 0 under the no-argument constructor, so this class cannot tell an id of 0
     * apart from one that was never set.
     */
    private int typeId;
    private String typeName;
    private String name;

    public TradeTypeModel() {
    }

    protected TradeTypeModel(Parcel in) {
        typeId = in.readInt();
        typeName = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this field by name when unparcelling.
     */
    public static final Creator<TradeTypeModel> CREATOR = new Creator<TradeTypeModel>() {
        @Override
        public TradeTypeModel createFromParcel(Parcel in) {
            return new TradeTypeModel(in);
        }

        @Override
        public TradeTypeModel[] newArray(int size) {
            return new TradeTypeModel[size];
        }
    };

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
