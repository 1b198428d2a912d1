/*
 * Holds a work shift and makes it Parcelable. uuid, shiftName, goWorkTime and offWorkTime are all
 * strings, written by writeToParcel and read by the Parcel constructor in that order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A work shift.
 */
public class ShiftModel implements Parcelable {

    private String uuid;
    private String shiftName;
    /**
     * The work times are strings; no time format, and no order between the two times, is enforced
     * here.
     */
    private String goWorkTime;
    private String offWorkTime;

    public ShiftModel() {
    }

    /**
     * Every field is a string, so a swapped read would not fail. It would silently put goWorkTime
     * into offWorkTime, for example, so keep this order identical to writeToParcel.
     */
    protected ShiftModel(Parcel in) {
        uuid = in.readString();
        shiftName = in.readString();
        goWorkTime = in.readString();
        offWorkTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(shiftName);
        dest.writeString(goWorkTime);
        dest.writeString(offWorkTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds shifts and shift arrays from a Parcel; the platform finds it by this name.
     */
    public static final Creator<ShiftModel> CREATOR = new Creator<ShiftModel>() {
        @Override
        public ShiftModel createFromParcel(Parcel in) {
            return new ShiftModel(in);
        }

        @Override
        public ShiftModel[] newArray(int size) {
            return new ShiftModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getGoWorkTime() {
        return goWorkTime;
    }

    public void setGoWorkTime(String goWorkTime) {
        this.goWorkTime = goWorkTime;
    }

    public String getOffWorkTime() {
        return offWorkTime;
    }

    public void setOffWorkTime(String offWorkTime) {
        this.offWorkTime = offWorkTime;
    }

}
