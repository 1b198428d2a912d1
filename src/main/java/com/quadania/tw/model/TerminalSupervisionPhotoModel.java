/*
 * Holds one supervision photo record as strings, a nested ExtendedData and an int distance, passes
 * it across Android Parcels, and converts it into a LocationActionModel. The Parcel constructor
 * and writeToParcel share one field order, which differs from the declaration order. The
 * conversion parses the stored time and coordinate strings into the types LocationActionModel
 * takes, and it copies only part of the fields.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.signin.LocationActionModel;
import com.quadania.tw.utils.DateUtils;

public class TerminalSupervisionPhotoModel implements Parcelable {
    /**
     * Declared first but sent fifth in the Parcel order, after the two coordinates. On conversion
     * it is copied to both the address description and the location name.
     */
    private String actualAddressDesc;

    private String startTime;
    private String endTime;
    /**
     * Coordinates are kept as text and parsed with Double.parseDouble on conversion, so they must
     * hold a number such as "121.47"; null or non-numeric text makes the conversion throw.
     */
    private String actualAddressX;
    private String actualAddressY;

    private String behaviorObjectId;
    private String behaviorObjectName;
    /**
     * The behavior object's coordinates travel through the Parcel but are not copied by the
     * conversion.
     */
    private String behaviorObjectX;
    private String behaviorObjectY;
    private String behaviorObjectAddress;
    private String netWorkType;
    private String remark;
    /**
     * Nested Parcelable, written and read in the middle of the string fields, between remark and
     * secondStepStatus.
     */
    private ExtendedData extendedData;
    /**
     * The three step statuses are parceled and printed but not copied into the converted model.
     */
    private String secondStepStatus;
    private String thirdStepStatus;
    private String fourthStepStatus;
    private String uploadStatus;
    private String companyId;

    /**
     * Int distance, last in the Parcel and copied unchanged into the converted model.
     */
    private int distance;

    /**
     * Empty instance with every field null or 0, filled afterwards through the setters.
     */
    public TerminalSupervisionPhotoModel() {
    }

    /**
     * Reads twelve strings, then the nested ExtendedData, then five more strings and finally the
     * int, mirroring writeToParcel one for one. Inserting a field in one method only shifts every
     * later read.
     */
    protected TerminalSupervisionPhotoModel(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        actualAddressX = in.readString();
        actualAddressY = in.readString();
        actualAddressDesc = in.readString();
        behaviorObjectId = in.readString();
        behaviorObjectName = in.readString();
        behaviorObjectX = in.readString();
        behaviorObjectY = in.readString();
        behaviorObjectAddress = in.readString();
        netWorkType = in.readString();
        remark = in.readString();
        // The class loader of ExtendedData lets the Parcel find that class when rebuilding the
        // nested object; a null written by writeParcelable reads back as null.
        extendedData = in.readParcelable(ExtendedData.class.getClassLoader());
        secondStepStatus = in.readString();
        thirdStepStatus = in.readString();
        fourthStepStatus = in.readString();
        uploadStatus = in.readString();
        companyId = in.readString();
        distance = in.readInt();
    }

    /**
     * Android looks this factory up by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<TerminalSupervisionPhotoModel> CREATOR = new Creator<TerminalSupervisionPhotoModel>() {
        @Override
        public TerminalSupervisionPhotoModel createFromParcel(Parcel in) {
            return new TerminalSupervisionPhotoModel(in);
        }

        @Override
        public TerminalSupervisionPhotoModel[] newArray(int size) {
            return new TerminalSupervisionPhotoModel[size];
        }
    };

    public String getBehaviorObjectY() {
        return behaviorObjectY;
    }

    public void setBehaviorObjectY(String behaviorObjectY) {
        this.behaviorObjectY = behaviorObjectY;
    }

    public String getActualAddressDesc() {
        return actualAddressDesc;
    }

    public void setActualAddressDesc(String actualAddressDesc) {
        this.actualAddressDesc = actualAddressDesc;
    }

    public String getActualAddressX() {
        return actualAddressX;
    }

    public void setActualAddressX(String actualAddressX) {
        this.actualAddressX = actualAddressX;
    }

    public String getActualAddressY() {
        return actualAddressY;
    }

    public void setActualAddressY(String actualAddressY) {
        this.actualAddressY = actualAddressY;
    }

    public String getBehaviorObjectAddress() {
        return behaviorObjectAddress;
    }

    public void setBehaviorObjectAddress(String behaviorObjectAddress) {
        this.behaviorObjectAddress = behaviorObjectAddress;
    }

    public String getBehaviorObjectId() {
        return behaviorObjectId;
    }

    public void setBehaviorObjectId(String behaviorObjectId) {
        this.behaviorObjectId = behaviorObjectId;
    }

    public String getBehaviorObjectName() {
        return behaviorObjectName;
    }

    public void setBehaviorObjectName(String behaviorObjectName) {
        this.behaviorObjectName = behaviorObjectName;
    }

    public String getBehaviorObjectX() {
        return behaviorObjectX;
    }

    public void setBehaviorObjectX(String behaviorObjectX) {
        this.behaviorObjectX = behaviorObjectX;
    }

    public String getThirdStepStatus() {
        return thirdStepStatus;
    }

    public void setThirdStepStatus(String thirdStepStatus) {
        this.thirdStepStatus = thirdStepStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSecondStepStatus() {
        return secondStepStatus;
    }

    public void setSecondStepStatus(String secondStepStatus) {
        this.secondStepStatus = secondStepStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getFourthStepStatus() {
        return fourthStepStatus;
    }

    public void setFourthStepStatus(String fourthStepStatus) {
        this.fourthStepStatus = fourthStepStatus;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ExtendedData getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(ExtendedData extendedData) {
        this.extendedData = extendedData;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Lists fields in declaration order, with extendedData printed through its own toString.
     */
    @Override
    public String toString() {
        return "TerminalSupervisionPhotoModel{" +
                "actualAddressDesc='" + actualAddressDesc + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", actualAddressX='" + actualAddressX + '\'' +
                ", actualAddressY='" + actualAddressY + '\'' +
                ", behaviorObjectId='" + behaviorObjectId + '\'' +
                ", behaviorObjectName='" + behaviorObjectName + '\'' +
                ", behaviorObjectX='" + behaviorObjectX + '\'' +
                ", behaviorObjectY='" + behaviorObjectY + '\'' +
                ", behaviorObjectAddress='" + behaviorObjectAddress + '\'' +
                ", netWorkType='" + netWorkType + '\'' +
                ", remark='" + remark + '\'' +
                ", extendedData=" + extendedData +
                ", secondStepStatus='" + secondStepStatus + '\'' +
                ", thirdStepStatus='" + thirdStepStatus + '\'' +
                ", fourthStepStatus='" + fourthStepStatus + '\'' +
                ", uploadStatus='" + uploadStatus + '\'' +
                ", companyId='" + companyId + '\'' +
                ", distance=" + distance +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence the Parcel constructor reads; check that constructor before
     * changing either.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(actualAddressX);
        dest.writeString(actualAddressY);
        dest.writeString(actualAddressDesc);
        dest.writeString(behaviorObjectId);
        dest.writeString(behaviorObjectName);
        dest.writeString(behaviorObjectX);
        dest.writeString(behaviorObjectY);
        dest.writeString(behaviorObjectAddress);
        dest.writeString(netWorkType);
        dest.writeString(remark);
        // The flags received are handed on to the nested ExtendedData.
        dest.writeParcelable(extendedData, flags);
        dest.writeString(secondStepStatus);
        dest.writeString(thirdStepStatus);
        dest.writeString(fourthStepStatus);
        dest.writeString(uploadStatus);
        dest.writeString(companyId);
        dest.writeInt(distance);
    }

    /**
     * Builds a new local LocationActionModel from the argument, or returns null when the argument
     * is null. Nothing is read from this instance, so any instance can convert any record. The
     * behavior object coordinates, extendedData and the step statuses are left out, and the client
     * id comes from the caller.
     */
    public LocationActionModel convertToLocationActionModel(String clientId,TerminalSupervisionPhotoModel terminalSupervisionPhotoModel) {
        LocationActionModel actionModel = null;
        if(terminalSupervisionPhotoModel != null)
        {
            actionModel = new LocationActionModel();

            actionModel.setUploadStatus(terminalSupervisionPhotoModel.getUploadStatus());
            // Start and end times are stored as text and converted through
            // DateUtils.getDateToLongHMS, so their format has to suit that method.
            actionModel.setStartTime(DateUtils.getDateToLongHMS(terminalSupervisionPhotoModel.getStartTime()));
            actionModel.setEndTime(DateUtils.getDateToLongHMS(terminalSupervisionPhotoModel.getEndTime()));
            // Double.parseDouble throws NullPointerException for null and NumberFormatException
            // for text such as "abc"; either exception leaves this method without returning a
            // model.
            actionModel.setActualAddressX(Double.parseDouble(terminalSupervisionPhotoModel.getActualAddressX()));
            actionModel.setActualAddressY(Double.parseDouble(terminalSupervisionPhotoModel.getActualAddressY()));
            actionModel.setActualAddressDesc(terminalSupervisionPhotoModel.getActualAddressDesc());
            actionModel.setBehaviorObjectId(terminalSupervisionPhotoModel.getBehaviorObjectId());
            actionModel.setBehaviorObjectName(terminalSupervisionPhotoModel.getBehaviorObjectName());
            actionModel.setBehaviorObjectAddress(terminalSupervisionPhotoModel.getBehaviorObjectAddress());
            actionModel.setNetWorkType(terminalSupervisionPhotoModel.getNetWorkType());
            actionModel.setRemark(terminalSupervisionPhotoModel.getRemark());

            actionModel.setCompanyId(terminalSupervisionPhotoModel.getCompanyId());

            // The client id is not stored in this model, so the caller supplies it.
            actionModel.setClientId(clientId);
            // The location name reuses the address description, so both fields of the result hold
            // the same text.
            actionModel.setLocationName(terminalSupervisionPhotoModel.getActualAddressDesc());
            // Sets the local flag, as the patrol conversion also does.
            actionModel.setLocal(true);
            actionModel.setDistance(terminalSupervisionPhotoModel.getDistance());
        }

        return actionModel;
    }
}
