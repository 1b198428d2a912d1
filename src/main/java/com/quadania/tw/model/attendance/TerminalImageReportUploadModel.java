/*
 * Assembles the body of one terminal image upload: business date, client and company ids,
 * description, image type, location text, distance, flags, upload status and a list of
 * ImageReportUploadModel details. It parcels all of this for transfer between Android components.
 * Unlike TerminalImageReportInfoModel, isCompensation and isDel are int here, so they travel
 * through writeInt/readInt and default to 0. The Parcel constructor and writeToParcel both walk
 * the fields in declaration order and end with detail. Both sides must change together or later
 * values land in the wrong fields.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 终端图片上传model
 */

public class TerminalImageReportUploadModel implements Parcelable{

    private String businessDate;
    private String clientId;
    private String companyId;
    private String description;
    private String imageType;
    /**
     * Both int flags default to 0 when the no-arg constructor is used and never set.
     */
    private int isCompensation;
    private int isDel;
    private String terminalId;
    private String locationName;
    /**
     * Coordinates and distance are kept as text here and parcelled with writeString.
     */
    private String locationX;
    private String locationY;
    private String distance;
    private String isExceedScope;
    private String uploadStatus;
    /**
     * May be null; parcelling keeps a null list as null rather than turning it into an empty one.
     */
    private List<ImageReportUploadModel> detail;

    /**
     * Leaves the strings and detail null and both int flags at 0.
     */
    public TerminalImageReportUploadModel() {
        super();
    }


    /**
     * Reads the fields in the same sequence writeToParcel writes them. Parcel stores values by
     * position only, so the two lists of calls must stay aligned one for one.
     */
    protected TerminalImageReportUploadModel(Parcel in) {
        businessDate = in.readString();
        clientId = in.readString();
        companyId = in.readString();
        description = in.readString();
        imageType = in.readString();
        // readInt pairs with writeInt. Turning either flag into a String, as in
        // TerminalImageReportInfoModel, requires changing both sides.
        isCompensation = in.readInt();
        isDel = in.readInt();
        terminalId = in.readString();
        locationName = in.readString();
        locationX = in.readString();
        locationY = in.readString();
        distance = in.readString();
        isExceedScope = in.readString();
        uploadStatus = in.readString();
        // createTypedArrayList rebuilds each element through ImageReportUploadModel.CREATOR and
        // returns null when a null list was written.
        detail = in.createTypedArrayList(ImageReportUploadModel.CREATOR);
    }

    /**
     * Android finds this by the exact name CREATOR when rebuilding instances from a Parcel.
     */
    public static final Creator<TerminalImageReportUploadModel> CREATOR = new Creator<TerminalImageReportUploadModel>() {
        @Override
        public TerminalImageReportUploadModel createFromParcel(Parcel in) {
            return new TerminalImageReportUploadModel(in);
        }

        @Override
        public TerminalImageReportUploadModel[] newArray(int size) {
            return new TerminalImageReportUploadModel[size];
        }
    };

    /**
     * The order here is the contract read back by the Parcel constructor; new fields belong at the
     * end on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessDate);
        dest.writeString(clientId);
        dest.writeString(companyId);
        dest.writeString(description);
        dest.writeString(imageType);
        dest.writeInt(isCompensation);
        dest.writeInt(isDel);
        dest.writeString(terminalId);
        dest.writeString(locationName);
        dest.writeString(locationX);
        dest.writeString(locationY);
        dest.writeString(distance);
        dest.writeString(isExceedScope);
        dest.writeString(uploadStatus);
        // Writes the element count and then each element through its own writeToParcel, or -1 when
        // detail is null.
        dest.writeTypedList(detail);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public int getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(int isCompensation) {
        this.isCompensation = isCompensation;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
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

    public String getLocationX() {
        return locationX;
    }

    public void setLocationX(String locationX) {
        this.locationX = locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public void setLocationY(String locationY) {
        this.locationY = locationY;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIsExceedScope() {
        return isExceedScope;
    }

    public void setIsExceedScope(String isExceedScope) {
        this.isExceedScope = isExceedScope;
    }

    public List<ImageReportUploadModel> getDetail() {
        return detail;
    }

    public void setDetail(List<ImageReportUploadModel> detail) {
        this.detail = detail;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Builds a one-line text of the fields for logging. detail is rendered through the list's
     * toString, which calls each element's toString.
     */
    @Override
    public String toString() {
        return "TerminalImageReportUploadModel{" +
                "businessDate='" + businessDate + '\'' +
                ", clientId='" + clientId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", description='" + description + '\'' +
                ", imageType='" + imageType + '\'' +
                ", isCompensation=" + isCompensation +
                ", isDel=" + isDel +
                ", terminalId='" + terminalId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationX='" + locationX + '\'' +
                ", locationY='" + locationY + '\'' +
                ", distance='" + distance + '\'' +
                ", isExceedScope='" + isExceedScope + '\'' +
                ", detail=" + detail +
                '}';
    }
}
