/*
 * Holds one product's display count for a supervised terminal and carries it between components as
 * a Parcelable. All three fields are strings, written and read in the order productUuid,
 * productName, displayNum, so the Parcel constructor and writeToParcel must change together.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Display count of a product found at a supervised terminal.
 */
public class TerminalDisplayNumData implements Parcelable {

    private String productUuid;
    private String productName;
    /**
     * displayNum is a string, not a number, so it is stored and parcelled exactly as received, and
     * any arithmetic on it needs parsing first.
     */
    private String displayNum;

    public TerminalDisplayNumData() {
    }

    protected TerminalDisplayNumData(Parcel in) {
        productUuid = in.readString();
        productName = in.readString();
        displayNum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productUuid);
        dest.writeString(productName);
        dest.writeString(displayNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances and arrays from a Parcel; newArray returns an array of null slots.
     */
    public static final Creator<TerminalDisplayNumData> CREATOR = new Creator<TerminalDisplayNumData>() {
        @Override
        public TerminalDisplayNumData createFromParcel(Parcel in) {
            return new TerminalDisplayNumData(in);
        }

        @Override
        public TerminalDisplayNumData[] newArray(int size) {
            return new TerminalDisplayNumData[size];
        }
    };

    public String getProductUuid() {
        return productUuid;
    }

    public void setProductUuid(String productUuid) {
        this.productUuid = productUuid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDisplayNum() {
        return displayNum;
    }

    public void setDisplayNum(String displayNum) {
        this.displayNum = displayNum;
    }

}
