/*
 * Holds one promotion entry of uuid, name and description and passes it across Android Parcels. It
 * is built either from the three values or from a Parcel through CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalPromoEditData implements Parcelable {
    private String promoDesc;
    private String promoUuid;
    private String promoName;

    /**
     * Arguments come in the order uuid, name, description. That matches the Parcel order but not
     * the order of the field declarations.
     */
    public TerminalPromoEditData(String promoUuid, String promoName, String promoDesc) {
        this.promoUuid = promoUuid;
        this.promoName = promoName;
        this.promoDesc = promoDesc;
    }

    public String getPromoDesc() {
        return promoDesc;
    }

    public void setPromoDesc(String promoDesc) {
        this.promoDesc = promoDesc;
    }

    public String getPromoName() {
        return promoName;
    }

    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }

    public String getPromoUuid() {
        return promoUuid;
    }

    public void setPromoUuid(String promoUuid) {
        this.promoUuid = promoUuid;
    }

    /**
     * Reads uuid, name, description in the order writeToParcel writes them; the two must change
     * together or values land in the wrong fields.
     */
    protected TerminalPromoEditData(Parcel in) {
        promoUuid = in.readString();
        promoName = in.readString();
        promoDesc = in.readString();
    }

    public static final Creator<TerminalPromoEditData> CREATOR = new Creator<TerminalPromoEditData>() {
        @Override
        public TerminalPromoEditData createFromParcel(Parcel in) {
            return new TerminalPromoEditData(in);
        }

        @Override
        public TerminalPromoEditData[] newArray(int size) {
            return new TerminalPromoEditData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promoUuid);
        dest.writeString(promoName);
        dest.writeString(promoDesc);
    }
    /**
     * Lists the description first, following the field declarations rather than the Parcel order.
     */
    @Override
    public String toString() {
        return "TerminalPromoEditData{" +
                "promoDesc='" + promoDesc + '\'' +
                ", promoUuid='" + promoUuid + '\'' +
                ", promoName='" + promoName + '\'' +
                '}';
    }
}
