/*
 * Holds one sales report record. It covers creator, terminal, a location pair and a second point
 * pair of coordinates, distance and a total. It also holds compensation, deletion and scope values
 * kept as Strings, a list of TerminalSalesReportDetailModel entries, two flags and an optional
 * TerminalReportLocalModel. It moves between Android components as a Parcel, where writeToParcel
 * and the protected constructor share one fixed sequence that differs from the field declarations.
 * The detail list and the nested local model are parcelled by their own code inside the same
 * Parcel, and TerminalSalesReportListModel nests these records in turn.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 销量  模型类
 */

public class TerminalSalesReportInfoModel implements Parcelable {

    private String busDate;
    private String commId;
    private String createTime;
    private String createUserName;
    private String createUserid;
    private String description;
    /**
     * distance and total are ints, written with writeInt, while all coordinates below are doubles.
     */
    private int distance;
    private String isCompensation;
    /**
     * isCompensation and isDel are Strings here, read with readString, unlike the int isDel in
     * TerminalReportTypeModel and the int isCompensation in TerminalReportUploadModel.
     */
    private String isDel;
    private String isExceedScope;
    private int total;
    private String locationName;
    private double locationX;
    private double locationY;
    /**
     * pointX and pointY form a second coordinate pair beside locationX and locationY; in the
     * Parcel they sit after terminalName, not next to the location pair.
     */
    private double pointX;
    private double pointY;
    private String terminalName;
    private String terminalUuid;
    private String uuid;
    private String avatarUrl;
    private List<TerminalSalesReportDetailModel> detailList;
    /**
     * isLocal and isUpload default to false and travel as bytes after the detail list.
     */
    private boolean isLocal;
    private boolean isUpload;
    /**
     * Optional nested object; null is allowed and writeParcelable parcels it as null.
     */
    private TerminalReportLocalModel reportLocalModel;

    /**
     * Leaves references null, numbers at 0 and flags false for the setters to fill.
     */
    public TerminalSalesReportInfoModel() {
    }


    /**
     * Mirrors writeToParcel field for field, but the order differs from the declarations in two
     * places: avatarUrl follows createTime, and terminalName comes before pointX and pointY.
     * Moving a line in one method without the other misreads every later value, e.g. reading a
     * double where a String was written.
     */
    protected TerminalSalesReportInfoModel(Parcel in) {
        busDate = in.readString();
        commId = in.readString();
        createTime = in.readString();
        avatarUrl = in.readString();
        createUserName = in.readString();
        createUserid = in.readString();
        description = in.readString();
        distance = in.readInt();
        isCompensation = in.readString();
        isDel = in.readString();
        isExceedScope = in.readString();
        total = in.readInt();
        locationName = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
        terminalName = in.readString();
        pointX = in.readDouble();
        pointY = in.readDouble();
        terminalUuid = in.readString();
        uuid = in.readString();
        detailList = in.createTypedArrayList(TerminalSalesReportDetailModel.CREATOR);
        isLocal = in.readByte() != 0;
        isUpload = in.readByte() != 0;
        // Needs a class loader to resolve the nested object's CREATOR, so it uses the one that
        // loaded TerminalReportLocalModel. A null written by writeParcelable reads back as null.
        reportLocalModel = in.readParcelable(TerminalReportLocalModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busDate);
        dest.writeString(commId);
        dest.writeString(createTime);
        dest.writeString(avatarUrl);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeString(description);
        dest.writeInt(distance);
        dest.writeString(isCompensation);
        dest.writeString(isDel);
        dest.writeString(isExceedScope);
        dest.writeInt(total);
        dest.writeString(locationName);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
        dest.writeString(terminalName);
        dest.writeDouble(pointX);
        dest.writeDouble(pointY);
        dest.writeString(terminalUuid);
        dest.writeString(uuid);
        // Writes the detail count and then each TerminalSalesReportDetailModel through its own
        // writeToParcel; a null list writes only a null marker.
        dest.writeTypedList(detailList);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isUpload ? 1 : 0));
        // writeParcelable records the nested object's class name before its contents so
        // readParcelable can find its CREATOR; flags are passed through unchanged.
        dest.writeParcelable(reportLocalModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalSalesReportInfoModel> CREATOR = new Creator<TerminalSalesReportInfoModel>() {
        // Android uses createFromParcel to rebuild a record, including its details and local
        // model, and newArray when it needs a typed array.
        @Override
        public TerminalSalesReportInfoModel createFromParcel(Parcel in) {
            return new TerminalSalesReportInfoModel(in);
        }

        @Override
        public TerminalSalesReportInfoModel[] newArray(int size) {
            return new TerminalSalesReportInfoModel[size];
        }
    };

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getBusDate() {
        return busDate;
    }

    public void setBusDate(String busDate) {
        this.busDate = busDate;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(String createUserid) {
        this.createUserid = createUserid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(String isCompensation) {
        this.isCompensation = isCompensation;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getIsExceedScope() {
        return isExceedScope;
    }

    public void setIsExceedScope(String isExceedScope) {
        this.isExceedScope = isExceedScope;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public double getPointX() {
        return pointX;
    }

    public void setPointX(double pointX) {
        this.pointX = pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public void setPointY(double pointY) {
        this.pointY = pointY;
    }

    public String getTerminalUuid() {
        return terminalUuid;
    }

    public void setTerminalUuid(String terminalUuid) {
        this.terminalUuid = terminalUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<TerminalSalesReportDetailModel> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<TerminalSalesReportDetailModel> detailList) {
        this.detailList = detailList;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public TerminalReportLocalModel getReportLocalModel() {
        return reportLocalModel;
    }

    public void setReportLocalModel(TerminalReportLocalModel reportLocalModel) {
        this.reportLocalModel = reportLocalModel;
    }

    @Override
    public String toString() {
        return "TerminalSalesReportInfoModel{" +
                "busDate='" + busDate + '\'' +
                ", commId='" + commId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createUserid='" + createUserid + '\'' +
                ", description='" + description + '\'' +
                ", distance='" + distance + '\'' +
                ", isCompensation='" + isCompensation + '\'' +
                ", isDel='" + isDel + '\'' +
                ", isExceedScope='" + isExceedScope + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationX='" + locationX + '\'' +
                ", locationY='" + locationY + '\'' +
                ", terminalName='" + terminalName + '\'' +
                ", terminalUuid='" + terminalUuid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", detailList=" + detailList +
                ", isLocal=" + isLocal +
                ", isUpload=" + isUpload +
                '}';
    }
}
