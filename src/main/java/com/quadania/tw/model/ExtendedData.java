/*
 * Bundles four extra attributes of an item (two int flags and two strings) so they can be written
 * to and rebuilt from an Android Parcel. The Parcel constructor and writeToParcel must keep the
 * same order: isCompensation, longSales, expressAddress, grade.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedData implements Parcelable {

    private int isCompensation;
    private int longSales;//连销
    private String expressAddress;
    private String grade;
    
	/**
	 * Leaves both ints at 0, which the isCompensation comment reads as the gift case, and leaves
	 * both strings null.
	 */
	public ExtendedData() {
		super();
	}

	public ExtendedData(int isCompensation, int longSales,
			String expressAddress, String grade) {
		super();
		this.isCompensation = isCompensation;
		this.longSales = longSales;
		this.expressAddress = expressAddress;
		this.grade = grade;
	}

    /**
     * Protected, so a subclass can also call it. CREATOR uses it for each instance read back from
     * a Parcel.
     */
    protected ExtendedData(Parcel in) {
        isCompensation = in.readInt();
        longSales = in.readInt();
        expressAddress = in.readString();
        grade = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isCompensation);
        dest.writeInt(longSales);
        dest.writeString(expressAddress);
        dest.writeString(grade);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtendedData> CREATOR = new Creator<ExtendedData>() {
        @Override
        public ExtendedData createFromParcel(Parcel in) {
            return new ExtendedData(in);
        }

        @Override
        public ExtendedData[] newArray(int size) {
            return new ExtendedData[size];
        }
    };

    public String getExpressAddress() {
		return expressAddress;
	}

	public void setExpressAddress(String expressAddress) {
		this.expressAddress = expressAddress;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/** 是否赠送 0 赠与，1付费 */
    public int getIsCompensation() {
        return isCompensation;
    }

    /** 是否赠送 0 赠与，1付费 */
    public void setIsCompensation(int isCompensation) {
        // There is no range check here, so values other than 0 and 1 are kept as given.
        this.isCompensation = isCompensation;
    }

    /** 是否连销 */
    public int getLongSales() {
        return longSales;
    }

    /** 是否连销 */
    public void setLongSales(int longSales) {
        this.longSales = longSales;
    }
}
