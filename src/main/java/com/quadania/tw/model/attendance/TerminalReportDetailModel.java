/*
 * Holds one line of a report as a data type code, its display name and a number, all kept as
 * strings. It moves between Android components as a Parcel by writing and reading these three
 * fields in one fixed order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One data line of a promoter report: its data type and number.
 */
public class TerminalReportDetailModel implements Parcelable {

    private String dataTypeCode;
    private String dataTypeName;
    private String number;

    public TerminalReportDetailModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later value into the wrong field.
     */
    protected TerminalReportDetailModel(Parcel in) {
        dataTypeCode = in.readString();
        dataTypeName = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataTypeCode);
        dest.writeString(dataTypeName);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalReportDetailModel> CREATOR = new Creator<TerminalReportDetailModel>() {
        @Override
        public TerminalReportDetailModel createFromParcel(Parcel in) {
            return new TerminalReportDetailModel(in);
        }

        @Override
        public TerminalReportDetailModel[] newArray(int size) {
            return new TerminalReportDetailModel[size];
        }
    };

    public String getDataTypeCode() {
        return dataTypeCode;
    }

    public void setDataTypeCode(String dataTypeCode) {
        this.dataTypeCode = dataTypeCode;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    /**
     * number is a string, so callers parse it themselves before doing any arithmetic with it.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
