/*
 * Carries three strings, a type id, a type value and an amount, between Android components as a
 * Parcelable, with writeToParcel and the Parcel constructor using the same three-string order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网点上报上传
 */
public class ReportUploadModel implements Parcelable {

    private String sdataTypeId;
    private String sdataType ;
    /**
     * Kept as a String, so no numeric parsing or checking happens in this class.
     */
    private String amount ;

    /**
     * Lets callers build an empty instance and fill it through the setters before parcelling.
     */
    public ReportUploadModel()
    {

    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected ReportUploadModel(Parcel in) {
        sdataTypeId = in.readString();
        sdataType = in.readString();
        amount = in.readString();
    }

    public static final Creator<ReportUploadModel> CREATOR = new Creator<ReportUploadModel>() {
        @Override
        public ReportUploadModel createFromParcel(Parcel in) {
            return new ReportUploadModel(in);
        }

        @Override
        public ReportUploadModel[] newArray(int size) {
            return new ReportUploadModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdataTypeId);
        dest.writeString(sdataType);
        dest.writeString(amount);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSdataTypeId() {
        return sdataTypeId;
    }

    public void setSdataTypeId(String sdataTypeId) {
        this.sdataTypeId = sdataTypeId;
    }

    public String getSdataType() {
        return sdataType;
    }

    public void setSdataType(String sdataType) {
        this.sdataType = sdataType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes; a null field prints as 'null'.
        return "ReportUploadModel{" +
                "sdataTypeId='" + sdataTypeId + '\'' +
                ", sdataType='" + sdataType + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
