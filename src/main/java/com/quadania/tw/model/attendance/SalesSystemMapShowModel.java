/*
 * Holds two named locations, a terminal point and an actual address point, each as an X/Y pair,
 * along with an integer distance and type, and passes them between components as a Parcelable. The
 * public Parcel constructor and writeToParcel handle the eight fields in declaration order, and
 * CREATOR routes parcels into that constructor. The no-argument constructor leaves everything null
 * or zero for the setters to fill.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesSystemMapShowModel implements Parcelable {

    private String terminalLocationName;
    private String actualAddressName;
    private double terminalX;
    private double terminalY;
    private double actualAddressX;
    private double actualAddressY;
    private int distance;
    private int type;

    /**
     * Public, so other code may also call it directly on a Parcel, which must be positioned at the
     * start of data written by writeToParcel; starting anywhere else misaligns every field.
     */
    public SalesSystemMapShowModel(Parcel parcel)
    {
        terminalLocationName = parcel.readString();
        actualAddressName = parcel.readString();
        terminalX = parcel.readDouble();
        terminalY = parcel.readDouble();
        actualAddressX = parcel.readDouble();
        actualAddressY = parcel.readDouble();
        distance = parcel.readInt();
        type = parcel.readInt();
    }

    /**
     * createFromParcel does all the reading; newArray only allocates an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<SalesSystemMapShowModel> CREATOR = new Parcelable.Creator<SalesSystemMapShowModel>() {
        @Override public SalesSystemMapShowModel[] newArray(int size) {
            return new SalesSystemMapShowModel[size];
        }

        @Override public SalesSystemMapShowModel createFromParcel(Parcel source) {
            return new SalesSystemMapShowModel(source);
        }
    };

    /**
     * Leaves the strings null and the numbers zero until the setters run.
     */
    public SalesSystemMapShowModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is two strings, four doubles, then two ints; the Parcel constructor must read
        // this same sequence.
        dest.writeString(terminalLocationName);
        dest.writeString(actualAddressName);
        dest.writeDouble(terminalX);
        dest.writeDouble(terminalY);
        dest.writeDouble(actualAddressX);
        dest.writeDouble(actualAddressY);
        dest.writeInt(distance);
        dest.writeInt(type);
    }

    public String getTerminalLocationName() {
        return terminalLocationName;
    }

    public void setTerminalLocationName(String terminalLocationName) {
        this.terminalLocationName = terminalLocationName;
    }

    public String getActualAddressName() {
        return actualAddressName;
    }

    public void setActualAddressName(String actualAddressName) {
        this.actualAddressName = actualAddressName;
    }

    public double getTerminalX() {
        return terminalX;
    }

    public void setTerminalX(double terminalX) {
        this.terminalX = terminalX;
    }

    public double getTerminalY() {
        return terminalY;
    }

    public void setTerminalY(double terminalY) {
        this.terminalY = terminalY;
    }

    public double getActualAddressX() {
        return actualAddressX;
    }

    public void setActualAddressX(double actualAddressX) {
        this.actualAddressX = actualAddressX;
    }

    public double getActualAddressY() {
        return actualAddressY;
    }

    public void setActualAddressY(double actualAddressY) {
        this.actualAddressY = actualAddressY;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override public String toString() {
        // Shows the two names and the four coordinates only.
        return "SalesSystemMapShowModel [terminalLocationName=" + terminalLocationName + " ,actualAddressName="
                + actualAddressName + ", terminalX=" + terminalX + ", terminalY=" + terminalY + ", actualAddressX="
                + actualAddressX + " ,actualAddressY=" + actualAddressY + "]";
    }
}
