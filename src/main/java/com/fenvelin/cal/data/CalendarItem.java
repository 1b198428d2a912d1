package com.fenvelin.cal.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the calendar. Month is zero-based as in {@link java.util.Calendar}. Items are used
 * as map keys, so equality is by year, month and date alone.
 */
public class CalendarItem implements Parcelable {

    public int year;
    public int month;
    public int date;

    /**
     * Text colour the calendar children draw the day in; a colour map may overwrite it.
     */
    public int nomalTextColor = Color.BLACK;

    /**
     * Cell index of the day in the calendar page that shows it, set by callers that seed a selection.
     */
    public int position;

    public CalendarItem(int year, int month, int date) {
        this.year = year;
        this.month = month;
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    protected CalendarItem(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        date = in.readInt();
        nomalTextColor = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(date);
        dest.writeInt(nomalTextColor);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CalendarItem> CREATOR = new Creator<CalendarItem>() {
        @Override
        public CalendarItem createFromParcel(Parcel in) {
            return new CalendarItem(in);
        }

        @Override
        public CalendarItem[] newArray(int size) {
            return new CalendarItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarItem)) {
            return false;
        }
        CalendarItem other = (CalendarItem) o;
        return year == other.year && month == other.month && date == other.date;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + date;
    }

    @Override
    public String toString() {
        return year + "-" + (month + 1) + "-" + date;
    }
}
