/*
 * Holds one location record: company uuid, x and y coordinates, address name, an int valid range,
 * update time and user, uuid and an isDel flag. It passes between Android components as a
 * Parcelable. writeToParcel emits addressName first and then the remaining fields, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The public
 * no-argument constructor plus the setters builds instances in code.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkInfoModel implements Parcelable {
    /**所属公司的uuid*/
    private String comUuid;
    private int isDel;
    /**
     * locationX and locationY are written with writeDouble, so full double precision survives the
     * round trip.
     */
    private double locationX;
    private double locationY;
    /**
     * updateTime is a long here, unlike the String time fields in TerminalSalesReportTypeModel, so
     * it goes through writeLong and readLong.
     */
    private long updateTime;
    private String updateUserId;
    private String uuid;
    /**地址名称*/
    private String addressName ;
    /**有效范围*/
    private int validRange;

    /**
     * Private so outside callers go through CREATOR. The read order starts with addressName, which
     * differs from the field declaration order but matches writeToParcel, and that match is what
     * keeps the values aligned.
     */
    private WorkInfoModel(Parcel in) {
        addressName = in.readString();
        comUuid = in.readString();
        isDel = in.readInt();
        locationX = in.readDouble();
        locationY = in.readDouble();
        updateTime = in.readLong();
        updateUserId = in.readString();
        uuid = in.readString();
        validRange = in.readInt();
    }

    public static final Creator<WorkInfoModel> CREATOR = new Creator<WorkInfoModel>() {
        @Override
        public WorkInfoModel createFromParcel(Parcel in) {
            return new WorkInfoModel(in);
        }

        @Override
        public WorkInfoModel[] newArray(int size) {
            return new WorkInfoModel[size];
        }
    };

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getComUuid() {
        return comUuid;
    }

    public void setComUuid(String comUuid) {
        this.comUuid = comUuid;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getValidRange() {
        return validRange;
    }

    public void setValidRange(int validRange) {
        this.validRange = validRange;
    }

    /**
     * Needed alongside the Parcel constructor because declaring any constructor removes Java's
     * implicit default one. Numbers start at 0 and strings at null until setters run.
     */
    public WorkInfoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added later must be written here and read in the constructor at the same position,
     * with the same Parcel type.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(addressName);
        out.writeString(comUuid);
        out.writeInt(isDel);
        out.writeDouble(locationX);
        out.writeDouble(locationY);
        out.writeLong(updateTime);
        out.writeString(updateUserId);
        out.writeString(uuid);
        out.writeInt(validRange);
    }



}
