/*
 * Holds one report's business date, client, company, terminal, description, data type, location,
 * distance, scope and compensation markers, and a list of ReportUploadModel details. It is
 * Parcelable, so the whole object, details included, can be handed between Android components.
 * writeToParcel and the Parcel constructor must keep the same order. Its fields differ from
 * TerminalReportInfoModel in name and type: isCompensation is an int here but a String there, so
 * values need converting when moving between the two.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 影像上传 模型类
 */

public class TerminalReportUploadModel implements Parcelable {

    private String businessDate;
    private String clientId;
    private String companyId;
    private String description;
    private String dataType;
    private String terminalId;
    private String locationName;
    private double locationX;
    private double locationY;
    /**
     * distance is an int, so any fractional distance must be rounded or cut before it is set.
     */
    private int distance;
    private String isExceedScope;
    /**
     * isCompensation is an int written with writeInt, while isExceedScope beside it stays a
     * String.
     */
    private int isCompensation;
    /**
     * May be null; a null list is parcelled as a marker and read back as null, not as an empty
     * list.
     */
    private List<ReportUploadModel> detail;

    /**
     * Leaves strings and detail null and numbers at 0, so an instance parcelled before the setters
     * run carries nulls and zeros.
     */
    public TerminalReportUploadModel() {
    }

    /**
     * Reads in declaration order, the same order writeToParcel uses, and ends by rebuilding the
     * detail list through ReportUploadModel.CREATOR.
     */
    protected TerminalReportUploadModel(Parcel in) {
        businessDate = in.readString();
        clientId = in.readString();
        companyId = in.readString();
        description = in.readString();
        dataType = in.readString();
        terminalId = in.readString();
        locationName = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
        distance = in.readInt();
        isExceedScope = in.readString();
        isCompensation = in.readInt();
        detail = in.createTypedArrayList(ReportUploadModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessDate);
        dest.writeString(clientId);
        dest.writeString(companyId);
        dest.writeString(description);
        dest.writeString(dataType);
        dest.writeString(terminalId);
        dest.writeString(locationName);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
        dest.writeInt(distance);
        dest.writeString(isExceedScope);
        dest.writeInt(isCompensation);
        // Writes the detail count followed by each ReportUploadModel through its own
        // writeToParcel.
        dest.writeTypedList(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalReportUploadModel> CREATOR = new Creator<TerminalReportUploadModel>() {
        @Override
        public TerminalReportUploadModel createFromParcel(Parcel in) {
            return new TerminalReportUploadModel(in);
        }

        @Override
        public TerminalReportUploadModel[] newArray(int size) {
            return new TerminalReportUploadModel[size];
        }
    };

    public String getBusinessDate() {
        return businessDate;
    }

    public void setBusinessDate(String businessDate) {
        this.businessDate = businessDate;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getIsExceedScope() {
        return isExceedScope;
    }

    public void setIsExceedScope(String isExceedScope) {
        this.isExceedScope = isExceedScope;
    }

    public int getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(int isCompensation) {
        this.isCompensation = isCompensation;
    }

    public List<ReportUploadModel> getDetail() {
        return detail;
    }

    public void setDetail(List<ReportUploadModel> detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "TerminalReportUploadModel{" +
                "businessDate='" + businessDate + '\'' +
                ", clientId='" + clientId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", description='" + description + '\'' +
                ", dataType='" + dataType + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationX='" + locationX + '\'' +
                ", locationY='" + locationY + '\'' +
                ", distance='" + distance + '\'' +
                ", isExceedScope='" + isExceedScope + '\'' +
                ", isCompensation=" + isCompensation +
                ", detail=" + detail +
                '}';
    }
}
