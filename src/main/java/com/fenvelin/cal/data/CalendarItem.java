package com.fenvelin.cal.data;

import android.graphics.Color;

/**
 * One day of the calendar. Month is zero-based as in {@link java.util.Calendar}. Items are used
 * as map keys, so equality is by year, month and date alone.
 */
public class CalendarItem {

    public int year;
    public int month;
    public int date;

    /**
     * Text colour the calendar children draw the day in; a colour map may overwrite it.
     */
    public int nomalTextColor = Color.BLACK;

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
