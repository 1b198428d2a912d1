/*
 * Holds a department's attendance totals for one month: expected, normal and abnormal attendance
 * counts, absentee, late and early-leave counts, the department id and a month timestamp. Callers
 * set and read the fields through accessors. writeToParcel flattens the eight fields into a Parcel
 * as ints, one long and one string.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class DepAttendanceSummary2Model implements Parcelable {
    private int abnormalAttendanceNum;//	Number	|	异常考勤
    private int absenteeismNum;//	Number	|	旷工人数
    /**
     * Only the year and month of businessTime matter, but this class does not strip the day or
     * time. Whatever the caller sets is stored and parcelled as is.
     */
    private long businessTime;//	Long	|	某个月的日期，只需取年月
    private int lateNum;//	Number	|	迟到人数
    private int leaveEarlyNum;//	Number	|	早退人数
    private int normalAttendanceNum;//	Number	|	正常考勤
    private String orgId;//	String	|	部门id
    private int shouldAttendanceNum;//	Number	|	应考勤人数

    public int getAbnormalAttendanceNum() {
        return abnormalAttendanceNum;
    }

    public void setAbnormalAttendanceNum(int abnormalAttendanceNum) {
        this.abnormalAttendanceNum = abnormalAttendanceNum;
    }

    public int getAbsenteeismNum() {
        return absenteeismNum;
    }

    public void setAbsenteeismNum(int absenteeismNum) {
        this.absenteeismNum = absenteeismNum;
    }

    public long getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(long businessTime) {
        this.businessTime = businessTime;
    }

    public int getLateNum() {
        return lateNum;
    }

    public void setLateNum(int lateNum) {
        this.lateNum = lateNum;
    }

    public int getLeaveEarlyNum() {
        return leaveEarlyNum;
    }

    public void setLeaveEarlyNum(int leaveEarlyNum) {
        this.leaveEarlyNum = leaveEarlyNum;
    }

    public int getNormalAttendanceNum() {
        return normalAttendanceNum;
    }

    public void setNormalAttendanceNum(int normalAttendanceNum) {
        this.normalAttendanceNum = normalAttendanceNum;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getShouldAttendanceNum() {
        return shouldAttendanceNum;
    }

    public void setShouldAttendanceNum(int shouldAttendanceNum) {
        this.shouldAttendanceNum = shouldAttendanceNum;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order: ints, with businessTime as a long in third place
        // and orgId as a string in seventh. Parcel carries no field names, so any reader must
        // consume values in exactly this sequence.
        dest.writeInt(abnormalAttendanceNum);
        dest.writeInt(absenteeismNum);
        dest.writeLong(businessTime);
        dest.writeInt(lateNum);
        dest.writeInt(leaveEarlyNum);
        dest.writeInt(normalAttendanceNum);
        dest.writeString(orgId);
        dest.writeInt(shouldAttendanceNum);

    }
}
