/*
 * Holds one check item as four strings (type, uuid, name, state) and passes it across Android
 * Parcels. It is built either from values through the public constructor or from a Parcel through
 * CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalCheckData implements Parcelable {
    private String checkItemType;
    private String checkItemUuid;
    private String checkItemName;
    private String checkItemState;

    public TerminalCheckData(String checkItemType, String checkItemUuid, String checkItemName, String checkItemState) {
        this.checkItemType = checkItemType;
        this.checkItemUuid = checkItemUuid;
        this.checkItemName = checkItemName;
        this.checkItemState = checkItemState;
    }

    /**
     * Reads the four strings in the order type, uuid, name, state, which writeToParcel must keep
     * writing in the same order. A change to one method without the other hands each value to the
     * wrong field.
     */
    protected TerminalCheckData(Parcel in) {
        checkItemType = in.readString();
        checkItemUuid = in.readString();
        checkItemName = in.readString();
        checkItemState = in.readString();
    }

    /**
     * Android finds this factory by its field name CREATOR when rebuilding items, or arrays of
     * them, from a Parcel.
     */
    public static final Creator<TerminalCheckData> CREATOR = new Creator<TerminalCheckData>() {
        @Override
        public TerminalCheckData createFromParcel(Parcel in) {
            return new TerminalCheckData(in);
        }

        @Override
        public TerminalCheckData[] newArray(int size) {
            return new TerminalCheckData[size];
        }
    };

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getCheckItemState() {
        return checkItemState;
    }

    public void setCheckItemState(String checkItemState) {
        this.checkItemState = checkItemState;
    }

    public String getCheckItemType() {
        return checkItemType;
    }

    public void setCheckItemType(String checkItemType) {
        this.checkItemType = checkItemType;
    }

    public String getCheckItemUuid() {
        return checkItemUuid;
    }

    public void setCheckItemUuid(String checkItemUuid) {
        this.checkItemUuid = checkItemUuid;
    }

    /**
     * 0 marks that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkItemType);
        dest.writeString(checkItemUuid);
        dest.writeString(checkItemName);
        dest.writeString(checkItemState);
    }
}
