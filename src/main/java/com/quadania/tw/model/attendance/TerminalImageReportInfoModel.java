/*
 * Holds one terminal display-image report record (who took it, where, the distance and scope
 * flags, its per-image detail entries and local-storage flags) and passes it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields
 * in the same sequence. That sequence is not the declaration order: the two double coordinates sit
 * between terminalName and terminalUuid, and uploadStatus and reportLocalModel come last.
 * getChildIds derives a list of image child ids from detailList. isLocal, isUpload and
 * reportLocalModel together carry the state of a record kept on the device.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端陈列图上报终端信息
 */

public class TerminalImageReportInfoModel implements Parcelable {

    private String busDate;
    private String clientId;
    private String commId;
    private String avatarUrl;//拍摄人的头像路径
    private String createUserName;
    private String createUserid;
    private String description;
    private String distance;
    private String imageType;
    /**
     * These three flags are Strings in this class, while TerminalImageReportUploadModel keeps
     * isCompensation and isDel as int, so they are written and read with writeString/readString
     * here.
     */
    private String isCompensation;
    private String isDel;
    private String isExceedScope;
    private String locationName;
    /**
     * locationX and locationY are text, kept separately from the double pointX and pointY below;
     * both pairs are parcelled and neither is derived from the other in this class.
     */
    private String locationX;
    private String locationY;
    private String terminalName;
    private String terminalUuid;
    private String uuid;
    private String uploadStatus;
    private double pointX;
    private double pointY;
    /**
     * May be null; getChildIds and the parcel code both accept a null list.
     */
    private List<TerminalImageReportDetailModel> detailList;
    private boolean isLocal; //是否为本地存储的数据
    private boolean isUpload;//本地数据是否上传成功

    /**
     * Parcelled with writeParcelable, which also records the concrete class name, so a null value
     * round-trips as null.
     */
    private TerminalReportLocalModel reportLocalModel;

    /**
     * Leaves every field at its default: null for references, 0.0 for both coordinates and false
     * for both flags.
     */
    public TerminalImageReportInfoModel() {
        super();
    }


    /**
     * Reads in exactly the order writeToParcel writes. A Parcel carries no field names, so moving,
     * adding or removing a line on one side only would shift every later value into the wrong
     * field.
     */
    protected TerminalImageReportInfoModel(Parcel in) {
        busDate = in.readString();
        clientId = in.readString();
        commId = in.readString();
        avatarUrl = in.readString();
        createUserName = in.readString();
        createUserid = in.readString();
        description = in.readString();
        distance = in.readString();
        imageType = in.readString();
        isCompensation = in.readString();
        isDel = in.readString();
        isExceedScope = in.readString();
        locationName = in.readString();
        locationX = in.readString();
        locationY = in.readString();
        terminalName = in.readString();
        // The doubles are read here, between terminalName and terminalUuid, because writeToParcel
        // writes them at that point and not in declaration order.
        pointX = in.readDouble();
        pointY = in.readDouble();
        terminalUuid = in.readString();
        uuid = in.readString();
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a null
        // detailList stays null after a round trip instead of becoming empty.
        detailList = in.createTypedArrayList(TerminalImageReportDetailModel.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isLocal = in.readByte() != 0;
        isUpload = in.readByte() != 0;
        uploadStatus = in.readString();
        // Uses the class loader of TerminalReportLocalModel so that the nested object's recorded
        // class can be found and built.
        reportLocalModel = in.readParcelable(TerminalReportLocalModel.class.getClassLoader());
    }

    /**
     * Android looks up this field by the exact name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<TerminalImageReportInfoModel> CREATOR = new Creator<TerminalImageReportInfoModel>() {
        @Override
        public TerminalImageReportInfoModel createFromParcel(Parcel in) {
            return new TerminalImageReportInfoModel(in);
        }

        @Override
        public TerminalImageReportInfoModel[] newArray(int size) {
            return new TerminalImageReportInfoModel[size];
        }
    };

    /**
     * The sequence written here is the contract the Parcel constructor reads back; any new field
     * must be appended at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busDate);
        dest.writeString(clientId);
        dest.writeString(commId);
        dest.writeString(avatarUrl);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeString(description);
        dest.writeString(distance);
        dest.writeString(imageType);
        dest.writeString(isCompensation);
        dest.writeString(isDel);
        dest.writeString(isExceedScope);
        dest.writeString(locationName);
        dest.writeString(locationX);
        dest.writeString(locationY);
        dest.writeString(terminalName);
        dest.writeDouble(pointX);
        dest.writeDouble(pointY);
        dest.writeString(terminalUuid);
        dest.writeString(uuid);
        // Writes the element count followed by each detail through its own writeToParcel, or -1
        // for a null list.
        dest.writeTypedList(detailList);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeString(uploadStatus);
        // Passes the same flags on so the nested object is written under the same conditions as
        // this one.
        dest.writeParcelable(reportLocalModel, flags);
    }

    /**
     * Returns 0 because no file descriptors are placed in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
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

    public List<TerminalImageReportDetailModel> getDetailList() {
        return detailList;
    }

    /**
     * Builds a new list on every call, in detailList order, so changing the result never touches
     * detailList. It returns an empty list when detailList is null. Duplicates are kept, and a
     * detail whose getImageChildId is null adds a null element. For example, details with child
     * ids "a", "b", "a" give ["a", "b", "a"].
     */
    public List<String> getChildIds(){
        List<String> childIds = new ArrayList<>();
        if(detailList!=null){
            for (TerminalImageReportDetailModel item  : detailList){
                childIds.add(item.getImageChildId());
            }
        }
        return childIds;
    }

    public void setDetailList(List<TerminalImageReportDetailModel> detailList) {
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

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public TerminalReportLocalModel getReportLocalModel() {
        return reportLocalModel;
    }

    public void setReportLocalModel(TerminalReportLocalModel reportLocalModel) {
        this.reportLocalModel = reportLocalModel;
    }

    /**
     * Renders the fields as a single line for logging. detailList appears through the list's own
     * toString, which calls each detail's toString in turn.
     */
    @Override
    public String toString() {
        return "TerminalImageReportInfoModel{" +
                "busDate='" + busDate + '\'' +
                ", clientId='" + clientId + '\'' +
                ", commId='" + commId + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createUserid='" + createUserid + '\'' +
                ", description='" + description + '\'' +
                ", distance='" + distance + '\'' +
                ", imageType='" + imageType + '\'' +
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
