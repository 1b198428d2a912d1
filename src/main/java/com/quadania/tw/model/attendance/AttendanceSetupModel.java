/*
 * Holds one attendance setup record: an attendance method code, a check item code, identifiers,
 * the operator, two timestamps and a deletion flag. Callers use it through getters and setters,
 * and it can be passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor, which is reached through CREATOR, must handle the eight fields in the same
 * order, or values land in the wrong fields.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceSetupModel implements Parcelable {
    /**
     * The integer codes are stored and parcelled unchanged; this class gives no meaning to any
     * particular value.
     */
    private int attendanceType;//int	考勤方式
    private int checkItem;//int	签到项
    private String uuid;//String	唯一标识
    private String comUuid;//String	组织ID
    private String userId;//String	操作人
    /**
     * createTime and updateTime are longs handled with writeLong and readLong; if no setter is
     * called they stay 0.
     */
    private long createTime;//Long	创建时间
    /**
     * isDel is an int flag, not a boolean, so it is parcelled with writeInt like the two codes.
     */
    private int isDel;//int		是否删除
    private long updateTime;//Long		更新时间

    public int getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public int getCheckItem() {
        return checkItem;
    }

    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getComUuid() {
        return comUuid;
    }

    public void setComUuid(String comUuid) {
        this.comUuid = comUuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is int, int, three strings, long, int, long; the Parcel constructor
        // below reads exactly this sequence.
        out.writeInt(attendanceType);
        out.writeInt(checkItem);
        out.writeString(uuid);
        out.writeString(comUuid);
        out.writeString(userId);
        out.writeLong(createTime);
        out.writeInt(isDel);
        out.writeLong(updateTime);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances.
     * createFromParcel delegates to the private constructor, and newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Parcelable.Creator<AttendanceSetupModel> CREATOR = new Parcelable.Creator<AttendanceSetupModel>() {
        @Override
        public AttendanceSetupModel createFromParcel(Parcel in) {
            return new AttendanceSetupModel(in);
        }

        @Override
        public AttendanceSetupModel[] newArray(int size) {
            return new AttendanceSetupModel[size];
        }
    };

    /**
     * Private, so the only way to build an instance from a Parcel is through CREATOR. It reads
     * values in the order writeToParcel wrote them, and a string written as null comes back as
     * null.
     */
    private AttendanceSetupModel(Parcel in) {
        this.attendanceType = in.readInt();
        this.checkItem = in.readInt();
        this.uuid = in.readString();
        this.comUuid = in.readString();
        this.userId = in.readString();
        this.createTime = in.readLong();
        this.isDel = in.readInt();
        this.updateTime = in.readLong();
    }
}
