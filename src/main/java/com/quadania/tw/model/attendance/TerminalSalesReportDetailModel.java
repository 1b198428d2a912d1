/*
 * Holds one product line of a sales report as a product id, a product name and a number, all
 * strings. It passes through Android Parcels by writing and reading those three fields in one
 * fixed order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product line of a sales report.
 */
public class TerminalSalesReportDetailModel implements Parcelable {

    private String productId;
    private String productName;
    private String number;

    public TerminalSalesReportDetailModel() {
    }

    /**
     * Must read productId, productName and number in the order writeToParcel writes them, so a
     * change to one method needs the same change in the other.
     */
    protected TerminalSalesReportDetailModel(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalSalesReportDetailModel> CREATOR = new Creator<TerminalSalesReportDetailModel>() {
        @Override
        public TerminalSalesReportDetailModel createFromParcel(Parcel in) {
            return new TerminalSalesReportDetailModel(in);
        }

        @Override
        public TerminalSalesReportDetailModel[] newArray(int size) {
            return new TerminalSalesReportDetailModel[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Stores the number as given, with no check that it parses as a quantity.
     */
    public void setNumber(String number) {
        this.number = number;
    }

}
