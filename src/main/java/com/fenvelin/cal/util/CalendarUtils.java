/*
 * Static date helpers for a calendar with day, week and month modes, keyed by the
 * WORK_SUMMARY_DAY, WORK_SUMMARY_WEEK and WORK_SUMMARY_MONTH strings. Dates travel as CalendarItem
 * values built from the java.util.Calendar year, zero-based month and day-of-month fields. Static
 * fields hold one selected item per mode, filled with today on first read. A further end item is
 * written by getShowCalendar and then read by the private view builders, which return six items,
 * oldest first, ending at it. getCalendarViewDates instead lays out a grid of days, or a row of
 * weeks or months, around a date the caller passes in.
 */
package com.fenvelin.cal.util;

import android.text.TextUtils;

import com.fenvelin.cal.data.CalendarItem;
import com.fenvelin.cal.widget.DayCalendarChild;
import com.fenvelin.cal.widget.MonthCalendarChild;
import com.fenvelin.cal.widget.WeekCalendarChild;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarUtils {

    /**
     * SimpleDateFormat patterns: yyyyw is the year plus week-in-year, and yyyyM is the year plus
     * an unpadded month number.
     */
    public static final String WORK_SUMMARY_DAY_FORMAT = "yyyyMMdd";
    public static final String WORK_SUMMARY_WEEK_FORMAT = "yyyyw";
    public static final String WORK_SUMMARY_MONTH_FORMAT = "yyyyM";

    /**
     * Uses the default time zone, and MONTH is zero-based as Calendar reports it, so a March day
     * yields month 2.
     */
    public static CalendarItem getCurrentCalendarItem(){
        Calendar instance = Calendar.getInstance();
        return new CalendarItem(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE));
    }

    /**
     * Compares at the granularity of the given mode, and a null or unknown type returns false. Day
     * mode relies on CalendarItem.equals, while month mode compares only the year and month
     * fields. A null first item throws in every mode.
     */
    public static boolean equals(CalendarItem calendarItem, CalendarItem calendarItem2, String type){
        boolean result = false;
        if(WORK_SUMMARY_DAY.equals(type)){
            result = calendarItem.equals(calendarItem2);
        } else if(WORK_SUMMARY_WEEK.equals(type)){
            // getInstance keeps the current time of day and only the date fields are replaced.
            // WEEK_OF_YEAR follows the default locale's first day of week and its minimal days in
            // the first week.
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendarItem.getYear(), calendarItem.getMonth(), calendarItem.getDate());
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(calendarItem2.getYear(), calendarItem2.getMonth(), calendarItem2.getDate());
            // Dates in the same week compare equal even across calendar years, e.g. 31 Dec and 1 Jan
            // in one week.
            result = (getWeekBasedYear(calendar) == getWeekBasedYear(calendar2)) && (calendar.get(Calendar
                    .WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR));
        } else if(WORK_SUMMARY_MONTH.equals(type)){
            result = calendarItem.year == calendarItem2.year && calendarItem.month == calendarItem2.month;
        }
        return result;
    }

    /**
     * Returns the year that owns the calendar's WEEK_OF_YEAR. A December day counted in week 1
     * belongs to the next year, and a January day in week 51 or later belongs to the previous one.
     * For example, a January day reported as week 53 returns year - 1.
     */
    private static int getWeekBasedYear(Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if(month == Calendar.DECEMBER && week == 1){
            return year + 1;
        }
        if(month == Calendar.JANUARY && week > 50){
            return year - 1;
        }
        return year;
    }

    /**
     * These are the mode keys read by equals, getTypeValue, getTypeValue2, getShowCalendar and
     * getCalendarViewDates.
     */
    public static final String WORK_SUMMARY_DAY = "WORK_SUMMARY_DAY";
    public static final String WORK_SUMMARY_WEEK = "WORK_SUMMARY_WEEK";
    public static final String WORK_SUMMARY_MONTH = "WORK_SUMMARY_MONTH";


    /**
     * One selected item per mode, shared by all callers; each stays null until it is set or first
     * read through its getter.
     */
    public static CalendarItem selectDayCalendarItem;

    public static CalendarItem selectWeekCalendarItem;

    public static CalendarItem selectMonthCalendarItem;

    /**
     * Lazily starts the day selection at today. The same item is returned until
     * setDaySelectCalendar replaces it; setting null makes the next read reset to today.
     */
    public static CalendarItem getDaySelectCalendar(){
        if(selectDayCalendarItem == null){
            selectDayCalendarItem = getCurrentCalendarItem();
        }
        return selectDayCalendarItem;
    }

    /**
     * Follows the same lazy rule as getDaySelectCalendar, for the week selection.
     */
    public static CalendarItem getWeekSelectCalendar(){
        if(selectWeekCalendarItem == null){
            selectWeekCalendarItem = getCurrentCalendarItem();
        }
        return selectWeekCalendarItem;
    }

    /**
     * Follows the same lazy rule as getDaySelectCalendar, for the month selection.
     */
    public static CalendarItem getMonthSelectCalendar(){
        if(selectMonthCalendarItem == null){
            selectMonthCalendarItem = getCurrentCalendarItem();
        }
        return selectMonthCalendarItem;
    }

    /**
     * Maps a mode key to a short label; a null, empty or unrecognised key returns null.
     */
    public static String getTypeValue(String type){
        if(!TextUtils.isEmpty(type)){
            if(WORK_SUMMARY_DAY.equals(type)){
                return "DAY";
            } else if(WORK_SUMMARY_WEEK.equals(type)){
                return "WEEK";
            } else if(WORK_SUMMARY_MONTH.equals(type)){
                return "MONTH";
            }
        }
        return null;
    }

    /**
     * Uses the same matching as getTypeValue but returns the DAILY, WEEKLY or MONTHLY labels;
     * unmatched input also returns null.
     */
    public static String getTypeValue2(String type){
        if(!TextUtils.isEmpty(type)){
            if(WORK_SUMMARY_DAY.equals(type)){
                return "DAILY";
            } else if(WORK_SUMMARY_WEEK.equals(type)){
                return "WEEKLY";
            } else if(WORK_SUMMARY_MONTH.equals(type)){
                return "MONTHLY";
            }
        }
        return null;
    }

    public static void setDaySelectCalendar(CalendarItem calendarItem){
        selectDayCalendarItem = calendarItem;
    }

    public static void setWeekSelectCalendar(CalendarItem calendarItem){
        selectWeekCalendarItem = calendarItem;
    }

    public static void setMonthSelectCalendar(CalendarItem calendarItem){
        selectMonthCalendarItem = calendarItem;
    }

    /**
     * Parses dateStr with a new SimpleDateFormat in the default locale and keeps only the year,
     * zero-based month and day. A ParseException is printed and null is returned, while a null
     * format or dateStr throws instead. With WORK_SUMMARY_DAY_FORMAT, a string for a March date
     * yields month 2, and DateFormat.parse ignores any text after the matched part.
     */
    public static CalendarItem getCalendarItemByDateStr(String dateStr, String format){
        DateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try{
            date = df.parse(dateStr);
        } catch(ParseException e){
            e.printStackTrace();
        }
        CalendarItem result = null;
        if(date != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            result = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
        return result;
    }

    /**
     * End of the current six-item window. getShowCalendar writes it, and the view builders read
     * it, returning an empty list while it is null.
     */
    public static CalendarItem endCalendarItem;

    public static CalendarItem getEndCalendar(){
        return endCalendarItem;
    }

    public static void setEndCalendar(CalendarItem calendarItem){
        endCalendarItem = calendarItem;
    }

    /**
     * Page 500 is the anchor, and each page away shifts 6 weeks or 6 months from now. For example,
     * page 502 in month mode ends 12 months ahead. At exactly 500 the end item is today.
     * A null type throws; DAY or any other type returns null.
     */
    public static List<CalendarItem> getShowCalendar(int mPageNumber, String type){

        List<CalendarItem> result = null;
        // The end item must be stored before getCurrentViewWeeks runs, because that builder reads
        // it back through getEndCalendar rather than taking a parameter.
        if(type.equals(WORK_SUMMARY_WEEK)){
            if(mPageNumber > 500){
                Calendar calendar = Calendar.getInstance();
                // For example, page 498 moves 12 weeks back, so the window covers weeks -17
                // through -12 relative to today.
                calendar.add(Calendar.WEEK_OF_YEAR, (mPageNumber - 500) * 6);
                CalendarItem calendarItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                setEndCalendar(calendarItem);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.WEEK_OF_YEAR, (mPageNumber - 500) * 6);
                CalendarItem calendarItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                setEndCalendar(calendarItem);
            }
            result = getCurrentViewWeeks();
        } else if(type.equals(WORK_SUMMARY_MONTH)){
            if(mPageNumber > 500){
                Calendar calendar = Calendar.getInstance();
                // For example, page 499 moves 6 months back, so the window spans months -11
                // through -6 from today.
                calendar.add(Calendar.MONTH, (mPageNumber - 500) * 6);
                CalendarItem calendarItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                setEndCalendar(calendarItem);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, (mPageNumber - 500) * 6);
                CalendarItem calendarItem = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                setEndCalendar(calendarItem);
            }
            result = getCurrentViewMonths();
        }
        return result;
    }

    /**
     * Collects three seven-day runs into a local list, starting from the Monday given by
     * getWeekStart; the first run covers that Monday through Sunday.
     */
    private void initDayData(){
        List<CalendarItem> calendarItems = new ArrayList<>();
        Calendar startCal = getWeekStart();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startCal.getTimeInMillis());
        for(int index = 0; index < 7; index++){
            // The first pass keeps the start day itself, and each later pass advances one day
            // before reading, giving seven consecutive days.
            if(index != 0){
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar
                    .DATE));
            calendarItems.add(item);
        }
        cal.set(Calendar.DATE, startCal.get(Calendar.DATE) + 7);
        for(int index = 0; index < 7; index++){
            if(index != 0){
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar
                    .DATE));
            calendarItems.add(item);
        }
        cal.set(Calendar.DATE, startCal.get(Calendar.DATE) - 7);
        for(int index = 0; index < 7; index++){
            if(index != 0){
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar
                    .DATE));
            calendarItems.add(item);
        }
    }

    /**
     * Returns six items, oldest first and one week apart, ending at the end item. For example, an
     * end item on a Friday gives the Fridays from five weeks back through that Friday. The list is
     * empty when no end item is set.
     */
    private static List<CalendarItem> getCurrentViewWeeks(){
        List<CalendarItem> result = new ArrayList<>();
        CalendarItem currentItem = getEndCalendar();
        if(currentItem != null){
            for(int index = 5; index >= 0; index--){
                // A fresh instance per step keeps the current time of day, and each offset is
                // taken from the end item rather than chained from the previous step.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.WEEK_OF_YEAR, -1 * index);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get
                        (Calendar.DATE));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Monthly counterpart of getCurrentViewWeeks. Calendar.add clamps the day, so an end item on
     * the 31st gives the 30th in a 30-day month and the last day of February.
     */
    private static List<CalendarItem> getCurrentViewMonths(){
        List<CalendarItem> result = new ArrayList<>();
        CalendarItem currentItem = getEndCalendar();
        if(currentItem != null){
            for(int index = 5; index >= 0; index--){
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.MONTH, -1 * index);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get
                        (Calendar.DATE));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns six items from the end item's month forward, with the end item first and the same
     * day clamping as the other builders. The list is empty when no end item is set.
     */
    private static List<CalendarItem> getNextViewMonths(){
        List<CalendarItem> result = new ArrayList<>();
        CalendarItem currentItem = getEndCalendar();
        if(currentItem != null){
            for(int index = 0; index < 6; index++){
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.MONTH, index);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get
                        (Calendar.DATE));
                result.add(item);
            }
        }
        return result;
    }

    private static List<CalendarItem> getPreviousViewMonths(){
        List<CalendarItem> result = new ArrayList<>();
        CalendarItem currentItem = getEndCalendar();
        if(currentItem != null){
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, currentItem.year);
            calendar.set(Calendar.MONTH, currentItem.month);
            calendar.set(Calendar.DATE, currentItem.date);
            calendar.add(Calendar.MONTH, -11);
            for(int index = 0; index < 6; index++){
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.MONTH, index);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get
                        (Calendar.DATE));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the Monday of the current week at the current time of day. DAY_OF_WEEK is 1 for
     * Sunday, so a Sunday gives 0 and steps back six days. Other days set DAY_OF_WEEK to MONDAY
     * (2) within the week as the default locale defines it.
     */
    public static Calendar getWeekStart() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            c.add(Calendar.DATE, -6);
        } else {
            c.set(Calendar.DAY_OF_WEEK, 2);
        }
        return c;
    }

    /**
     * Builds the items a view shows for the given year, zero-based month and day. Day mode fills a
     * COLUMN_COUNT by MONTH_ROW_COUNT grid of consecutive days. Week and month modes fill one row
     * of COLUMN_COUNT items spaced a week or a month apart, ending at the given date. Any type
     * other than the day and week keys, null included, takes the month branch.
     */
    public static CalendarItem[] getCalendarViewDates(int year, int month, int date, String type){
        CalendarItem[] result;
        if(WORK_SUMMARY_DAY.equals(type)){
            result = new CalendarItem[DayCalendarChild.COLUMN_COUNT * DayCalendarChild.MONTH_ROW_COUNT];
            Calendar cal = new GregorianCalendar(year, month, date);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Counts the days before the given date in its row, so the date lands in column
            // dayOfWeek - 1 with Sunday in column 0. For example, a Wednesday has DAY_OF_WEEK 4,
            // so slots 0-2 hold the three prior days and slot 3 holds the date.
            int beforeCount = dayOfWeek - 1;
            int i = 0;
            for(; i < beforeCount; i++){
                Calendar calendar = new GregorianCalendar(year, month, date);
                calendar.add(Calendar.DAY_OF_MONTH, i - beforeCount);
                result[i] = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
            }

            // cal still holds the given date here because only the separate loop instances were
            // shifted; it then advances one day per slot until the grid is full.
            for(int j = i; j < result.length; j++){
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE));
                result[j] = item;
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if(WORK_SUMMARY_WEEK.equals(type)){
            int columnCnt = WeekCalendarChild.COLUMN_COUNT;
            result = new CalendarItem[columnCnt];
            // Counting i down writes index 0 with the date columnCnt - 1 weeks back, and the last
            // index with the given date itself.
            for(int i = columnCnt - 1; i >= 0; i--){
                Calendar calendar = new GregorianCalendar(year, month, date);
                calendar.add(Calendar.WEEK_OF_YEAR, -i);
                result[columnCnt - 1 - i] = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar
                        .DATE));
            }
        } else {
            int columnCnt = MonthCalendarChild.COLUMN_COUNT;
            result = new CalendarItem[columnCnt];
            // Uses the same layout in months; a negative month offset clamps the day, so the 31st
            // maps to the last day of shorter months.
            for(int i = columnCnt - 1; i >= 0; i--){
                Calendar calendar = new GregorianCalendar(year, month, date);
                calendar.add(Calendar.MONTH, -i);
                result[columnCnt - 1 - i] = new CalendarItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar
                        .DATE));
            }
        }

        return result;
    }
}
