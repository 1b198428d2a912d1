/*
 * Holds one report record: terminal, creator, location, distance, compensation and scope markers,
 * and a list of TerminalReportDetailModel entries. It moves between Android components as a
 * Parcel. writeToParcel and the protected Parcel constructor work as a pair: the constructor reads
 * back exactly what writeToParcel wrote, in the same order and with the same types. CREATOR is how
 * Android reaches that constructor. The details are parcelled by their own code inside the same
 * Parcel, and TerminalReportListModel nests these records the same way in turn.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 影像 模型类
 */

public class TerminalReportInfoModel implements Parcelable {

    private String busDate;
    private String clientId;
    private String commId;
    private String createTime;
    private String createUserName;
    private String createUserid;
    private String dataType;
    private String dataTypeId;
    private int distance;
    /**
     * Kept as a String rather than a boolean, so it is copied with writeString/readString and
     * keeps whatever text it was given, null included; isExceedScope below is handled the same
     * way.
     */
    private String isCompensation;
    private String isExceedScope;
    private String locationName;
    private double locationX;
    private double locationY;
    private String terminalName;
    private String terminalUuid;
    private String uuid;
    private String avatarUrl;
    /**
     * May be null: writeTypedList records a null list as a marker and createTypedArrayList returns
     * null for it, so a null list comes back as null rather than as an empty list.
     */
    private List<TerminalReportDetailModel> detailList;
    /**
     * isLocal and isUpload default to false and travel as single bytes at the very end of the
     * Parcel.
     */
    private boolean isLocal;
    private boolean isUpload;


    /**
     * Leaves every reference field null, numbers at 0 and both flags false until the setters fill
     * them.
     */
    public TerminalReportInfoModel(){}


    /**
     * Reads fields in the exact order writeToParcel writes them, which is not the declaration
     * order: avatarUrl comes right after createTime. Reordering one method without the other
     * shifts every later read onto the wrong value, for example reading a String where distance's
     * int was written.
     */
    protected TerminalReportInfoModel(Parcel in) {
        busDate = in.readString();
        clientId = in.readString();
        commId = in.readString();
        createTime = in.readString();
        avatarUrl = in.readString();
        createUserName = in.readString();
        createUserid = in.readString();
        dataType = in.readString();
        dataTypeId = in.readString();
        distance = in.readInt();
        isCompensation = in.readString();
        isExceedScope = in.readString();
        locationName = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
        terminalName = in.readString();
        terminalUuid = in.readString();
        uuid = in.readString();
        detailList = in.createTypedArrayList(TerminalReportDetailModel.CREATOR);
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 for true and 0
        // for false.
        isLocal = in.readByte() != 0;
        isUpload = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busDate);
        dest.writeString(clientId);
        dest.writeString(commId);
        dest.writeString(createTime);
        dest.writeString(avatarUrl);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeString(dataType);
        dest.writeString(dataTypeId);
        dest.writeInt(distance);
        dest.writeString(isCompensation);
        dest.writeString(isExceedScope);
        dest.writeString(locationName);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
        dest.writeString(terminalName);
        dest.writeString(terminalUuid);
        dest.writeString(uuid);
        // Writes the element count and then each detail through its own writeToParcel.
        dest.writeTypedList(detailList);
        // true becomes 1 and false becomes 0; for example, isLocal=true with isUpload=false writes
        // the bytes 1 then 0.
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isUpload ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance, details included, and newArray when
     * it needs a typed array of this class.
     */
    public static final Creator<TerminalReportInfoModel> CREATOR = new Creator<TerminalReportInfoModel>() {
        @Override
        public TerminalReportInfoModel createFromParcel(Parcel in) {
            return new TerminalReportInfoModel(in);
        }

        @Override
        public TerminalReportInfoModel[] newArray(int size) {
            return new TerminalReportInfoModel[size];
        }
    };

    public String getBusDate() {
        return busDate;
    }

    public void setBusDate(String busDate) {
        this.busDate = busDate;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(String dataTypeId) {
        this.dataTypeId = dataTypeId;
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

    public String getIsExceedScope() {
        return isExceedScope;
    }

    public void setIsExceedScope(String isExceedScope) {
        this.isExceedScope = isExceedScope;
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

    public List<TerminalReportDetailModel> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<TerminalReportDetailModel> detailList) {
        this.detailList = detailList;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }


    @Override
    public String toString() {
        return "TerminalReportInfoModel{" +
                "busDate='" + busDate + '\'' +
                ", clientId='" + clientId + '\'' +
                ", commId='" + commId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createUserid='" + createUserid + '\'' +
                ", dataType='" + dataType + '\'' +
                ", dataTypeId='" + dataTypeId + '\'' +
                ", distance='" + distance + '\'' +
                ", isCompensation='" + isCompensation + '\'' +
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
