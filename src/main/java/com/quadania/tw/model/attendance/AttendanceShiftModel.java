/*
 * Carries one shift as assigned to a user: shift and user-shift identifiers, effective and end
 * dates, a name and type, and the earliest, work start/end and break start/end times. It also
 * holds planned work hours and a deletion flag. Times are kept as strings and dates as longs, and
 * nothing in this class parses or checks them. writeToParcel and the private Parcel constructor
 * walk the fields in one shared order, which is not the declaration order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceShiftModel implements Parcelable {
    private String userShiftId;
    private String shiftUuid;
    /**
     * effectDate and endDate are longs; if no setter is called they stay 0.
     */
    private long effectDate;
    private long endDate;
    private String comUuid;
    private String shiftName;
    private int shiftType;
    /**
     * These time values are plain strings that are never parsed or validated in this class.
     */
    private String earliestTime;
    private String workStartTime;
    private String workEndTime;
    private String breakStartTime;
    private String breakEndTime;
    /**
     * workHours is a float so that fractional hours fit, and it is the only float in the parcel
     * stream.
     */
    private float workHours;
    private String uuid;
    private int isDel;


    public String getBreakEndTime() {
        return breakEndTime;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public String getComUuid() {
        return comUuid;
    }

    public void setComUuid(String comUuid) {
        this.comUuid = comUuid;
    }

    public String getEarliestTime() {
        return earliestTime;
    }

    public void setEarliestTime(String earliestTime) {
        this.earliestTime = earliestTime;
    }

    public long getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(long effectDate) {
        this.effectDate = effectDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public int getShiftType() {
        return shiftType;
    }

    public void setShiftType(int shiftType) {
        this.shiftType = shiftType;
    }

    public String getUserShiftId() {
        return userShiftId;
    }

    public void setUserShiftId(String userShiftId) {
        this.userShiftId = userShiftId;
    }

    /**
     * There are two setWorkHours overloads. An int argument such as 8 binds to the int version at
     * compile time, while a float argument such as 7.5f uses this one and keeps its fraction.
     */
    public void setWorkHours(float workHours) {
        this.workHours = workHours;
    }

    public String getShiftUuid() {
        return shiftUuid;
    }

    public void setShiftUuid(String shiftUuid) {
        this.shiftUuid = shiftUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(String workEndTime) {
        this.workEndTime = workEndTime;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
    }

    public float getWorkHours() {
        return workHours;
    }

    /**
     * The int value widens to float, so setWorkHours(8) and setWorkHours(8f) store the same 8.0f.
     */
    public void setWorkHours(int workHours) {
        this.workHours = workHours;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here differs from the declaration order. The Parcel constructor at the bottom
        // mirrors it exactly, so a new field must be added at the same position in both.
        out.writeString(breakEndTime);
        out.writeString(breakStartTime);
        out.writeString(comUuid);
        out.writeString(earliestTime);
        out.writeLong(effectDate);
        out.writeLong(endDate);
        out.writeInt(isDel);
        out.writeString(shiftName);
        out.writeInt(shiftType);
        out.writeString(userShiftId);
        out.writeString(shiftUuid);
        out.writeString(uuid);
        out.writeString(workEndTime);
        out.writeString(workStartTime);
        out.writeFloat(workHours);
    }

    /**
     * CREATOR is the static hook Android uses to recreate instances, and it always goes through
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<AttendanceShiftModel> CREATOR = new Parcelable.Creator<AttendanceShiftModel>() {
        @Override
        public AttendanceShiftModel createFromParcel(Parcel in) {
            return new AttendanceShiftModel(in);
        }

        @Override
        public AttendanceShiftModel[] newArray(int size) {
            return new AttendanceShiftModel[size];
        }
    };

    /**
     * Reads ten strings, two longs, two ints and one float in the writer's order. Swapping two
     * reads of the same type silently mixes up fields, and a type mismatch shifts every value read
     * after it.
     */
    private AttendanceShiftModel(Parcel in) {
        this.breakEndTime = in.readString();
        this.breakStartTime = in.readString();
        this.comUuid = in.readString();
        this.earliestTime = in.readString();
        this.effectDate = in.readLong();
        this.endDate = in.readLong();
        this.isDel = in.readInt();
        this.shiftName = in.readString();
        this.shiftType = in.readInt();
        this.userShiftId = in.readString();
        this.shiftUuid = in.readString();
        this.uuid = in.readString();
        this.workEndTime = in.readString();
        this.workStartTime = in.readString();
        this.workHours = in.readFloat();
    }
}
