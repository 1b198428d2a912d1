/*
 * Holds one person's row in a department attendance summary. It covers sign counts for starting
 * and leaving work, late, early-leave, missed-sign and missed-post counts, expected, normal and
 * total attendance, missed time and total worked duration. It also carries the person's id and
 * name. It is a plain accessor class plus writeToParcel, which flattens all fourteen fields into a
 * Parcel in declaration order.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

public class DepAttendanceSummaryModel implements Parcelable {
    private int absenceFromDuty;//	Number	|	缺岗
    private int goWorkSignCount;//	Number	|	上班打卡次数
    /**
     * lackTime is an int, so this duration can only hold whole units, unlike the float
     * totalWorkDuration.
     */
    private int lackTime;//	Number	|	缺勤时长
    private int late;//	Number	|	迟到(次)
    private int leaveEarly;//	Number	|	早退(次)
    private int missingCard;//	Number	|	未打卡(次)
    private int offWorkSignCount;//	Number	|	下班打卡次数
    private int shouldSignUserCount;//	Number	|	应打卡人数
    private String userId;//	String	|	人员id
    private String userName;//	String	|	人员名称
    private int shouldWork;//	Number	|	应出勤
    private int normalWork;//	Number	|	正常出勤
    private int workDayNum;//	Number	|	总出勤
    /**
     * totalWorkDuration is the only float field and is written last with writeFloat.
     */
    private float totalWorkDuration;//	Number	|	总出勤时长

    public int getAbsenceFromDuty() {
        return absenceFromDuty;
    }

    public void setAbsenceFromDuty(int absenceFromDuty) {
        this.absenceFromDuty = absenceFromDuty;
    }

    public int getGoWorkSignCount() {
        return goWorkSignCount;
    }

    public void setGoWorkSignCount(int goWorkSignCount) {
        this.goWorkSignCount = goWorkSignCount;
    }

    public int getLackTime() {
        return lackTime;
    }

    public void setLackTime(int lackTime) {
        this.lackTime = lackTime;
    }

    public int getLate() {
        return late;
    }

    public void setLate(int late) {
        this.late = late;
    }

    public int getLeaveEarly() {
        return leaveEarly;
    }

    public void setLeaveEarly(int leaveEarly) {
        this.leaveEarly = leaveEarly;
    }

    public int getMissingCard() {
        return missingCard;
    }

    public void setMissingCard(int missingCard) {
        this.missingCard = missingCard;
    }

    public int getOffWorkSignCount() {
        return offWorkSignCount;
    }

    public void setOffWorkSignCount(int offWorkSignCount) {
        this.offWorkSignCount = offWorkSignCount;
    }

    public int getShouldSignUserCount() {
        return shouldSignUserCount;
    }

    public void setShouldSignUserCount(int shouldSignUserCount) {
        this.shouldSignUserCount = shouldSignUserCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getShouldWork() {
        return shouldWork;
    }

    public void setShouldWork(int shouldWork) {
        this.shouldWork = shouldWork;
    }

    public int getNormalWork() {
        return normalWork;
    }

    public void setNormalWork(int normalWork) {
        this.normalWork = normalWork;
    }

    public int getWorkDayNum() {
        return workDayNum;
    }

    public void setWorkDayNum(int workDayNum) {
        this.workDayNum = workDayNum;
    }

    public float getTotalWorkDuration() {
        return totalWorkDuration;
    }

    public void setTotalWorkDuration(float totalWorkDuration) {
        this.totalWorkDuration = totalWorkDuration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight ints, then the two strings userId and userName, then three ints and finally
        // the float. Parcel carries no field names, so anything reading this stream must follow
        // that exact sequence and those value types.
        dest.writeInt(absenceFromDuty);
        dest.writeInt(goWorkSignCount);
        dest.writeInt(lackTime);
        dest.writeInt(late);
        dest.writeInt(leaveEarly);
        dest.writeInt(missingCard);
        dest.writeInt(offWorkSignCount);
        dest.writeInt(shouldSignUserCount);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(shouldWork);
        dest.writeInt(normalWork);
        dest.writeInt(workDayNum);
        dest.writeFloat(totalWorkDuration);
    }
}
