/*
 * Describes one terminal: its code, name and address parts, coordinates and area code, type,
 * grade, organisation, state, contacts, media items, scan scope and several int flags. It parcels
 * all of this for transfer between Android components. writeToParcel and the private Parcel
 * constructor share a fixed sequence that starts with the address strings, places contactsList and
 * mediaList among the other fields, and ends with the province, city, district and street strings;
 * it does not follow declaration order. Identity is the uuid alone: equals and hashCode look only
 * at it. Two instances with the same uuid therefore count as one in sets and maps, whatever their
 * other fields hold.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端信息
 */
public class TerminalInfoModel implements Parcelable {

    private String terminalCode;
    private String name;
    private String addressTitle;
    private String addressInitial;
    private String address;
    private String expressAddress;
    private String commId;
    /**
     * A long, so it is parcelled with writeLong/readLong and keeps its full range.
     */
    private long updateTime;
    private int terminalType;
    private String grade;
    private String orgId;
    /**
     * The only field used by equals and hashCode.
     */
    private String uuid;
    /**
     * Doubles parcelled with writeDouble/readDouble between orgId and pointAreaCode.
     */
    private double pointX;
    private double pointY;
    private String pointAreaCode;
    private int state;
    private int isDel;
    private String contactName;
    private String contactTel;
    private String remarks;
    private float distance;
    private int validScope;     //有效扫码距离(米)
    private int sampleFlag; //样本点标记 1-是 0-不是
    private int isCompensation;//是否为铺货网点
    private int longSales; //长销售
    private int archiveFlag;//是否订奶店
    private int promoteFlag;//是否铺货网点

    private String createUserid;
    private String province;
    private String city;
    private String district;
    private String street;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getAddressInitial() {
        return addressInitial;
    }

    public void setAddressInitial(String addressInitial) {
        this.addressInitial = addressInitial;
    }

    public String getExpressAddress() {
        return expressAddress;
    }

    public void setExpressAddress(String expressAddress) {
        this.expressAddress = expressAddress;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPointAreaCode() {
        return pointAreaCode;
    }

    public void setPointAreaCode(String pointAreaCode) {
        this.pointAreaCode = pointAreaCode;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Changing the uuid of an instance already held in a HashSet or used as a HashMap key changes
     * its hash, so the collection can no longer find it; remove it first and add it again
     * afterwards.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Declared here rather than with the other fields, but parcelled directly after contactTel.
     */
    private List<TerminalContactModel> contactsList;

    public List<TerminalContactModel> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<TerminalContactModel> contactsList) {
        this.contactsList = contactsList;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public List<AudioModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AudioModel> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Parcelled directly after isDel, between the two string fields grade and name.
     */
    private List<AudioModel> mediaList;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getValidScope() {
        return validScope;
    }

    public void setValidScope(int validScope) {
        this.validScope = validScope;
    }

    public String getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(String createUserid) {
        this.createUserid = createUserid;
    }

    public int getSampleFlag() {
        return sampleFlag;
    }

    public void setSampleFlag(int sampleFlag) {
        this.sampleFlag = sampleFlag;
    }

    public int getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(int isCompensation) {
        this.isCompensation = isCompensation;
    }

    public int getLongSales() {
        return longSales;
    }

    public void setLongSales(int longSales) {
        this.longSales = longSales;
    }

    public int getPromoteFlag() {
        return promoteFlag;
    }

    public void setPromoteFlag(int promoteFlag) {
        this.promoteFlag = promoteFlag;
    }

    public int getArchiveFlag() {
        return archiveFlag;
    }

    public void setArchiveFlag(int archiveFlag) {
        this.archiveFlag = archiveFlag;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here must mirror the private Parcel constructor line for line, since
     * values are read back by position only.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.address);
        out.writeString(this.addressTitle);
        out.writeString(this.addressInitial);
        out.writeString(this.expressAddress);
        out.writeString(this.commId);
        out.writeString(this.contactName);
        out.writeString(this.contactTel);
        // writeTypedList writes the count and then each contact through its own writeToParcel, or
        // -1 when the list is null.
        out.writeTypedList(this.contactsList);
        out.writeString(this.grade);
        out.writeInt(this.isDel);
        out.writeTypedList(this.mediaList);
        out.writeString(this.name);
        out.writeString(this.orgId);
        out.writeDouble(this.pointX);
        out.writeDouble(this.pointY);
        out.writeString(this.pointAreaCode);
        out.writeInt(this.state);
        out.writeString(this.terminalCode);
        out.writeInt(this.terminalType);
        out.writeLong(this.updateTime);
        out.writeString(this.uuid);
        out.writeString(this.remarks);
        out.writeInt(this.validScope);
        out.writeInt(this.sampleFlag);
        // These four flags are written without the this prefix but still follow sampleFlag in the
        // agreed sequence.
        out.writeInt(isCompensation);
        out.writeInt(longSales);
        out.writeInt(archiveFlag);
        out.writeInt(promoteFlag);
        out.writeString(createUserid);

        // The four region strings close the sequence; the constructor reads them last in the same
        // order.
        out.writeString(province);
        out.writeString(city);
        out.writeString(district);
        out.writeString(street);

    }

    /**
     * Leaves references null and numbers at zero, so a fresh instance has a null uuid.
     */
    public TerminalInfoModel() {
    }

    /**
     * Private, so it is reached only through CREATOR.
     */
    private TerminalInfoModel(Parcel in) {
        this.address = in.readString();
        this.addressTitle = in.readString();
        this.addressInitial = in.readString();
        this.expressAddress = in.readString();
        this.commId = in.readString();
        this.contactName = in.readString();
        this.contactTel = in.readString();
        // The list is created before readTypedList fills it in place. Because of that,
        // contactsList is never null after unparcelling, even if it was null when written.
        this.contactsList = new ArrayList<TerminalContactModel>();
        in.readTypedList(this.contactsList, TerminalContactModel.CREATOR);
        this.grade = in.readString();
        this.isDel = in.readInt();
        // Same pattern as contactsList: mediaList is a non-null list after unparcelling.
        this.mediaList = new ArrayList<AudioModel>();
        in.readTypedList(this.mediaList, AudioModel.CREATOR);
        this.name = in.readString();
        this.orgId = in.readString();
        this.pointX = in.readDouble();
        this.pointY = in.readDouble();
        this.pointAreaCode = in.readString();
        this.state = in.readInt();
        this.terminalCode = in.readString();
        this.terminalType = in.readInt();
        this.updateTime = in.readLong();
        this.uuid = in.readString();
        this.remarks = in.readString();
        this.validScope = in.readInt();
        this.sampleFlag = in.readInt();
        this.isCompensation = in.readInt();
        this.longSales = in.readInt();
        this.archiveFlag = in.readInt();
        this.promoteFlag = in.readInt();
        this.createUserid = in.readString();

        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.street = in.readString();
    }

    /**
     * Android locates this by the exact name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<TerminalInfoModel> CREATOR = new Parcelable.Creator<TerminalInfoModel>() {
        @Override
        public TerminalInfoModel createFromParcel(Parcel source) {
            return new TerminalInfoModel(source);
        }

        @Override
        public TerminalInfoModel[] newArray(int size) {
            // Math.max clamps a negative size to 0, so an empty array is returned instead of a
            // NegativeArraySizeException being thrown.
            return new TerminalInfoModel[Math.max(size, 0)];
        }
    };

    /**
     * instanceof yields false for null and for unrelated types, so no separate null check is
     * needed, and subclasses can compare equal. For example, two models with uuid "u1" but
     * different names are equal, and two models with null uuid are also equal.
     */
    @Override
    public boolean equals(Object anObject) {
        if (!(anObject instanceof TerminalInfoModel)) {
            return false;
        }
        TerminalInfoModel other = (TerminalInfoModel) anObject;
        return uuid == null ? other.getUuid() == null : uuid.equals(other.getUuid());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null uuid. This keeps hashCode consistent with equals, which treats two
        // null uuids as equal.
        return uuid == null ? 0 : uuid.hashCode();
    }
}
