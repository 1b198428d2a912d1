/*
 * Parcelable holder describing a file linked to a business record: its ids, a JSON payload,
 * business type and name, a date string and a damage flag. The parcel order differs from the field
 * declaration order, with businessDate parcelled after businessName. Only writeToParcel and the
 * Parcel constructor need to agree on that order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssociatedFileModel implements Parcelable {

    private String uuid;
    /**
     * Held as a String, not a numeric timestamp, and parcelled with writeString.
     */
    private String businessDate;
    private String clientId;
    /**
     * Opaque JSON text that is stored and parcelled without being parsed here.
     */
    private String jsonData;
    private String businessType;
    private String businessName;
    /**
     * Int flag, parcelled last.
     */
    private int isFileDamage;
    public AssociatedFileModel(){

    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }


    public String getBusinessDate() {
        return businessDate;
    }

    public void setBusinessDate(String businessDate) {
        this.businessDate = businessDate;
    }

    public int getIsFileDamage() {
        return isFileDamage;
    }

    public void setIsFileDamage(int isFileDamage) {
        this.isFileDamage = isFileDamage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, with businessDate placed after businessName, is what the Parcel
        // constructor below reads back. Changing one side alone would misassign the strings.
        dest.writeString(this.uuid);
        dest.writeString(this.clientId);
        dest.writeString(this.jsonData);
        dest.writeString(this.businessType);
        dest.writeString(this.businessName);
        dest.writeString(this.businessDate);
        dest.writeInt(this.isFileDamage);
    }

    /**
     * The reads mirror writeToParcel exactly, ending with the int flag.
     */
    protected AssociatedFileModel(Parcel in) {
        this.uuid = in.readString();
        this.clientId = in.readString();
        this.jsonData = in.readString();
        this.businessType = in.readString();
        this.businessName = in.readString();
        this.businessDate = in.readString();
        this.isFileDamage = in.readInt();
    }

    public static final Creator<AssociatedFileModel> CREATOR = new Creator<AssociatedFileModel>() {
        @Override
        public AssociatedFileModel createFromParcel(Parcel source) {
            return new AssociatedFileModel(source);
        }

        @Override
        public AssociatedFileModel[] newArray(int size) {
            return new AssociatedFileModel[size];
        }
    };

    @Override
    public String toString() {
        // Prints businessDate first, which differs from the parcel order.
        return "AssociatedFileModel{" +
                "businessDate='" + businessDate + '\'' +
                ", uuid='" + uuid + '\'' +
                ", clientId='" + clientId + '\'' +
                ", jsonData='" + jsonData + '\'' +
                ", businessType='" + businessType + '\'' +
                ", businessName='" + businessName + '\'' +
                ", isFileDamage=" + isFileDamage +
                '}';
    }
}
