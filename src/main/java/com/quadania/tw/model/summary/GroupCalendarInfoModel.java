/*
 * Holds one calendar entry of a group's summary state, with day, week and month keys, a count and
 * a ratio string, and carries it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR hands
 * that constructor to the framework, so adding or reordering a field means changing both methods
 * together.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group's summary state on one day, week or month of the calendar.
 */
public class GroupCalendarInfoModel implements Parcelable {

    private String uuid;
    private String yearMonthDay;
    private String yearWeek;
    private String yearMonth;
    /**
     * A plain int, so an instance built with the empty constructor, or one whose count was never
     * set, holds 0 rather than null.
     */
    private int invalidNumber;
    /**
     * Kept as text rather than a number; the class neither parses nor checks its format.
     */
    private String ratio;

    public GroupCalendarInfoModel() {
    }

    /**
     * Reads uuid, the three date keys, the count and the ratio in that order; any mismatch with
     * writeToParcel shifts every later field.
     */
    protected GroupCalendarInfoModel(Parcel in) {
        uuid = in.readString();
        yearMonthDay = in.readString();
        yearWeek = in.readString();
        yearMonth = in.readString();
        invalidNumber = in.readInt();
        ratio = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(yearMonthDay);
        dest.writeString(yearWeek);
        dest.writeString(yearMonth);
        dest.writeInt(invalidNumber);
        dest.writeString(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupCalendarInfoModel> CREATOR = new Creator<GroupCalendarInfoModel>() {
        @Override
        public GroupCalendarInfoModel createFromParcel(Parcel in) {
            return new GroupCalendarInfoModel(in);
        }

        @Override
        public GroupCalendarInfoModel[] newArray(int size) {
            return new GroupCalendarInfoModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
        this.yearMonthDay = yearMonthDay;
    }

    public String getYearWeek() {
        return yearWeek;
    }

    public void setYearWeek(String yearWeek) {
        this.yearWeek = yearWeek;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public int getInvalidNumber() {
        return invalidNumber;
    }

    public void setInvalidNumber(int invalidNumber) {
        this.invalidNumber = invalidNumber;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

}
