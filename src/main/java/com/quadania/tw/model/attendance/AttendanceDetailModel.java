/*
 * Represents one attendance record: behavior type and result, actual and target coordinates,
 * times, shift, uploader and target object. It is Parcelable, and Comparable so a list of records
 * can be sorted into groups. The Parcel form extends BaseModel's: the parent's fields go first,
 * then each field here in a fixed order that the Parcel constructor reads back identically. The
 * show* ints and headerId are stored and parcelled as plain numbers, and nothing here interprets
 * them. The two nested lists live only in memory and are not part of the Parcel form.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AttendanceDetailModel extends BaseModel implements Parcelable, Comparable<AttendanceDetailModel> {


    private String uuid;
    private int behaviorType;
    private double actualAddressX;
    private double actualAddressY;
    private String actualAddressDesc;
    private String attendanceAddress;
    private int locationInterval;
    private String remark;
    private String behaviorResult;
    /**
     * Media identifiers. setMedias rebuilds this list from a comma-separated string, and the
     * Parcel stores it as a string list.
     */
    private ArrayList<String> associatedMedias;
    private long signTime;
    /**
     * The only time field used by compareTo, where a larger value sorts earlier. signTime,
     * startTime and createTime play no part in ordering.
     */
    private long businessTime;
    private long startTime;
    private String shiftId;
    private String shiftMame;
    private int headerId;
    private String uploadStatus;
    private String avatarUrl;
    private String createUserName;
    private String createUserid;
    /**
     * The second sort key in compareTo. A higher value sorts earlier, so among records with the
     * same businessTime, busType 1 comes before 0.
     */
    private int busType;
    private String locationName;
    private int distance;
    private long createTime;
    private String behaviorObjectId;
    private String behaviorObjectName;
    private double behaviorObjectX;
    private double behaviorObjectY;
    private String behaviorObjectAddress;
    private String clientId;
    private int showHeader;
    private int showFooter;
    /**
     * Like showHeader and showFooter, this is a plain int copied through the Parcel. Its setter is
     * setShowMuMultiHeader.
     */
    private int showMultiHeader;

    /**
     * Neither this list nor imageChildArray is written by writeToParcel, so a copy rebuilt from a
     * Parcel has both set to null.
     */
    private List<AttendanceActiveModel> activityList;
    private List<AttendanceImageChildModel> imageChildArray;

    /**
     * Orders as the list is grouped: newest businessTime first, busType 1 before 0, then shiftId
     * (null or empty first) and behaviorType ascending. The result is 0 only when all four match.
     * For example, the same shift and time with behaviorTypes 1 and 2 gives a negative result.
     */
    @Override
    public int compareTo(AttendanceDetailModel another) {

        // Mapping null or empty to "" keeps String.compareTo from meeting a null, which would
        // throw NullPointerException. A null and an empty shiftId therefore compare equal.
        String mine = TextUtils.isEmpty(shiftId) ? "" : shiftId;
        String theirs = TextUtils.isEmpty(another.getShiftId()) ? "" : another.getShiftId();
        // The arguments are reversed to give descending order. With this at 200 and another at
        // 100, Long.compare(100, 200) is -1, so this record sorts first.
        int result = Long.compare(another.getBusinessTime(), businessTime);
        // Reversed in the same way: this busType 1 against another busType 0 gives
        // Integer.compare(0, 1) = -1, so busType 1 comes first.
        if (result == 0) result = Integer.compare(another.busType, busType);
        if (result == 0) result = mine.compareTo(theirs);
        // Uses Integer.compare rather than subtraction, so extreme behaviorType values cannot
        // overflow into the wrong sign.
        if (result == 0) result = Integer.compare(behaviorType, another.behaviorType);
        return result;
    }


    /**
     * A non-static inner class, so every instance is bound to an enclosing AttendanceDetailModel.
     * Creating one with new needs an outer instance, as in outer.new AttendanceActiveModel().
     */
    public class AttendanceActiveModel{
        private String activityId;
        private String activityName;

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }
    }

    /**
     * Also a non-static inner class bound to an outer instance. It holds a child image id, the
     * imageChileName label and a mediaIds string.
     */
    public class AttendanceImageChildModel{
        private String imageChildId;
        private String imageChileName;
        private String mediaIds;
        public String getImageChildId() {
            return imageChildId;
        }

        public void setImageChildId(String imageChildId) {
            this.imageChildId = imageChildId;
        }

        public String getImageChileName() {
            return imageChileName;
        }

        public void setImageChileName(String imageChileName) {
            this.imageChileName = imageChileName;
        }

        public String getMediaIds() {
            return mediaIds;
        }

        public void setMediaIds(String mediaIds) {
            this.mediaIds = mediaIds;
        }
    }

    /**
     * Android looks up this static field by name when unparcelling. createFromParcel passes the
     * Parcel to the protected constructor.
     */
    public static final Creator<AttendanceDetailModel> CREATOR = new Creator<AttendanceDetailModel>(){
        @Override
        public AttendanceDetailModel createFromParcel(Parcel in) {
            return new AttendanceDetailModel(in);
        }

        @Override
        public AttendanceDetailModel[] newArray(int size) {
            return new AttendanceDetailModel[size];
        }
    };

    /**
     * super(in) must run first because writeToParcel writes BaseModel's fields before these. The
     * reads below then follow the write order one for one, so a new field has to be added at the
     * same position in both methods.
     */
    protected AttendanceDetailModel(Parcel in) {
        super(in);
        uuid = in.readString();
        behaviorType = in.readInt();
        actualAddressX = in.readDouble();
        actualAddressY = in.readDouble();
        actualAddressDesc = in.readString();
        attendanceAddress = in.readString();
        locationInterval = in.readInt();
        remark = in.readString();
        behaviorResult = in.readString();
        // Pairs with writeStringList in writeToParcel. A list written as null comes back as null
        // rather than an empty list.
        associatedMedias = in.createStringArrayList();
        signTime = in.readLong();
        businessTime = in.readLong();
        startTime = in.readLong();
        shiftId = in.readString();
        shiftMame = in.readString();
        headerId = in.readInt();
        uploadStatus = in.readString();
        avatarUrl = in.readString();
        createUserName = in.readString();
        createUserid = in.readString();
        busType = in.readInt();
        locationName = in.readString();
        distance = in.readInt();
        createTime = in.readLong();
        behaviorObjectId = in.readString();
        behaviorObjectName = in.readString();
        behaviorObjectX = in.readDouble();
        behaviorObjectY = in.readDouble();
        behaviorObjectAddress = in.readString();
        clientId = in.readString();
        showHeader = in.readInt();
        showFooter = in.readInt();
        showMultiHeader = in.readInt();
    }

    /**
     * Leaves every field at its Java default, including null lists, for code that fills the record
     * through setters.
     */
    public AttendanceDetailModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first so the Parcel constructor's super(in) reads them
        // before the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
        dest.writeInt(behaviorType);
        dest.writeDouble(actualAddressX);
        dest.writeDouble(actualAddressY);
        dest.writeString(actualAddressDesc);
        dest.writeString(attendanceAddress);
        dest.writeInt(locationInterval);
        dest.writeString(remark);
        dest.writeString(behaviorResult);
        dest.writeStringList(associatedMedias);
        dest.writeLong(signTime);
        dest.writeLong(businessTime);
        dest.writeLong(startTime);
        dest.writeString(shiftId);
        dest.writeString(shiftMame);
        dest.writeInt(headerId);
        dest.writeString(uploadStatus);
        dest.writeString(avatarUrl);
        dest.writeString(createUserName);
        dest.writeString(createUserid);
        dest.writeInt(busType);
        dest.writeString(locationName);
        dest.writeInt(distance);
        dest.writeLong(createTime);
        dest.writeString(behaviorObjectId);
        dest.writeString(behaviorObjectName);
        dest.writeDouble(behaviorObjectX);
        dest.writeDouble(behaviorObjectY);
        dest.writeString(behaviorObjectAddress);
        dest.writeString(clientId);
        dest.writeInt(showHeader);
        dest.writeInt(showFooter);
        dest.writeInt(showMultiHeader);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(int behaviorType) {
        this.behaviorType = behaviorType;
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

    public String getActualAddressDesc() {
        return actualAddressDesc;
    }

    public void setActualAddressDesc(String actualAddressDesc) {
        this.actualAddressDesc = actualAddressDesc;
    }

    public String getAttendanceAddress() {
        return attendanceAddress;
    }

    public void setAttendanceAddress(String attendanceAddress) {
        this.attendanceAddress = attendanceAddress;
    }

    public int getLocationInterval() {
        return locationInterval;
    }

    public void setLocationInterval(int locationInterval) {
        this.locationInterval = locationInterval;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBehaviorResult() {
        return behaviorResult;
    }

    public void setBehaviorResult(String behaviorResult) {
        this.behaviorResult = behaviorResult;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * record. The value may be null.
     */
    public ArrayList<String> getAssociatedMedias() {
        return associatedMedias;
    }

    public void setAssociatedMedias(ArrayList<String> associatedMedias) {
        this.associatedMedias = associatedMedias;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Always replaces associatedMedias with a fresh list and drops the old one. Null or empty
     * input yields an empty list, not null. String.split keeps inner empty parts but drops
     * trailing ones: "a,b,,c" gives a, b, "", c, while "a,b," gives a, b.
     */
    public void setMedias(String medias){
        associatedMedias = new ArrayList<>();
        if (!TextUtils.isEmpty(medias)){
            String[] arrayStr = medias.split(",");
            int i = 0;
            for (i = 0; i < arrayStr.length; i ++){
                associatedMedias.add(arrayStr[i]);
            }
        }
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public long getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(long businessTime) {
        this.businessTime = businessTime;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftMame() {
        return shiftMame;
    }

    public void setShiftMame(String shiftMame) {
        this.shiftMame = shiftMame;
    }

    public int getHeaderId() {
        return headerId;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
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

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public double getBehaviorObjectX() {
        return behaviorObjectX;
    }

    public void setBehaviorObjectX(double behaviorObjectX) {
        this.behaviorObjectX = behaviorObjectX;
    }

    public double getBehaviorObjectY() {
        return behaviorObjectY;
    }

    public void setBehaviorObjectY(double behaviorObjectY) {
        this.behaviorObjectY = behaviorObjectY;
    }

    public String getBehaviorObjectAddress() {
        return behaviorObjectAddress;
    }

    public void setBehaviorObjectAddress(String behaviorObjectAddress) {
        this.behaviorObjectAddress = behaviorObjectAddress;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(int showHeader) {
        this.showHeader = showHeader;
    }

    public int getShowFooter() {
        return showFooter;
    }

    public void setShowFooter(int showFooter) {
        this.showFooter = showFooter;
    }

    public int getShowMultiHeader() {
        return showMultiHeader;
    }

    /**
     * The setter for the field that getShowMultiHeader returns.
     */
    public void setShowMuMultiHeader(int showMultiHeader) {
        this.showMultiHeader = showMultiHeader;
    }

    /**
     * Returns the stored list itself, which is null unless set, and after unparcelling is always
     * null.
     */
    public List<AttendanceActiveModel> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<AttendanceActiveModel> activityList) {
        this.activityList = activityList;
    }

    public List<AttendanceImageChildModel> getImageChildArray() {
        return imageChildArray;
    }

    public void setImageChildArray(List<AttendanceImageChildModel> imageChildArray) {
        this.imageChildArray = imageChildArray;
    }
}
