/*
 * Holds two shared static dates, the selected date and the end date of the visible range, and
 * builds lists of six dates that end at or start from that end date for paged week and month
 * views. getShowCalendar turns a page number into an end date, stores it with setEndCalendar, and
 * then reads it back in getCurrentViewWeeks or getCurrentViewMonths, so the store has to come
 * first. Months are Calendar's zero-based values throughout. The selected date falls back to today
 * when it is first read.
 */
package com.quadania.tw.utils;

import com.fenvelin.cal.data.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述： 日历
 */
public class CalendarUtils {

    /**
     * Shared by every caller in the process; stays null until it is set or first read through
     * getSelectCalendar.
     */
    public static CalendarItem selectCalendarItem;//当前选中时间

    /**
     * Written by getShowCalendar and read by the list builders, which return an empty list while
     * it is null.
     */
    public static CalendarItem endCalendarItem;//结束时间

    /**
     * Uses the default time zone and locale, and the month is zero-based, so a date in January
     * gives month 0.
     */
    public static CalendarItem getCurrentCalendarItem() {
        Calendar cal = Calendar.getInstance();
        return new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    }

    /**
     * The date is cached on first use, so later calls keep returning that same day, even after
     * midnight, until setSelectCalendar replaces it.
     */
    public static CalendarItem getSelectCalendar() {
        if (selectCalendarItem == null) {
            selectCalendarItem = getCurrentCalendarItem();
        }
        return selectCalendarItem;
    }

    //设置选中的时间
    public static void setSelectCalendar(CalendarItem item) {
        // Passing null makes the next getSelectCalendar call fall back to today again.
        selectCalendarItem = item;
    }

    public static CalendarItem getEndCalendar() {
        return endCalendarItem;
    }

    public static void setEndCalendar(CalendarItem item) {
        endCalendarItem = item;
    }

    /**
     * 获取显示的日历（当前）
     */

    public static List<CalendarItem> getShowCalendar(int mPageNumber, String mFlag) {
        // Page 500 is the page for today, and each page away moves the end date by six weeks or
        // six months, matching the six entries per page. Any other flag returns null and leaves
        // the end date unchanged, and a null flag throws.
        List<CalendarItem> items = null;
        if (mFlag.equals("WORK_SUMMARY_WEEK")) {
            if (mPageNumber > 500) {
                Calendar cal = Calendar.getInstance();
                // For example, page 502 adds 12 weeks and page 499 subtracts 6 weeks.
                cal.add(Calendar.WEEK_OF_YEAR, (mPageNumber - 500) * 6);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                setEndCalendar(item);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.WEEK_OF_YEAR, (mPageNumber - 500) * 6);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                setEndCalendar(item);
            }
            // On page 500 the second branch runs with a zero offset, so the end date is today.
            items = getCurrentViewWeeks();
        } else if (mFlag.equals("WORK_SUMMARY_MONTH")) {
            if (mPageNumber > 500) {
                Calendar cal = Calendar.getInstance();
                // Calendar.add on MONTH pins the day to the month's last valid day, so Aug 31 plus
                // 6 months gives Feb 28 (or Feb 29).
                cal.add(Calendar.MONTH, (mPageNumber - 500) * 6);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                setEndCalendar(item);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, (mPageNumber - 500) * 6);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                setEndCalendar(item);
            }
            items = getCurrentViewMonths();
        }
        return items;
    }


    /**
     * Fills a list with 21 dates taken around the week start returned by DateUtils.getWeekStart.
     */
    private void initDayData() {
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        Calendar startCal = DateUtils.getWeekStart();
        Calendar cal = Calendar.getInstance();
        // Copies by millis so that advancing cal leaves startCal, whose day-of-month is read again
        // below, unchanged.
        cal.setTimeInMillis(startCal.getTimeInMillis());
        int i = 0;
        for (i = 0; i < 7; i++) {
            // Skipping the step on the first pass makes the first entry the start day itself.
            if (i != 0) {
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            items.add(item);
        }
        // Calendar is lenient by default, so a day-of-month past the month's end or below 1 rolls
        // into the neighbouring month when it is next read.
        cal.set(Calendar.DATE, startCal.get(Calendar.DATE) + 7);
        for (i = 0; i < 7; i++) {
            if (i != 0) {
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            items.add(item);
        }
        cal.set(Calendar.DATE, startCal.get(Calendar.DATE) - 7);
        for (i = 0; i < 7; i++) {
            if (i != 0) {
                cal.add(Calendar.DATE, 1);
            }
            CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            items.add(item);
        }
    }


    /**
     * 获取当前页周列表
     */
    private static List<CalendarItem> getCurrentViewWeeks() {
        // Returns the dates oldest first, from five weeks before the end date up to the end date
        // itself. For example, an end date of Mar 31 in a non-leap year gives Feb 24, Mar 3, Mar
        // 10, Mar 17, Mar 24 and Mar 31.
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem currentItem = getEndCalendar();
        if (currentItem != null) {
            for (int i = 5; i >= 0; i--) {
                // A fresh instance each pass means every offset is applied to the end date and is
                // not added on top of the previous one. Only the date fields are read, so the
                // current time of day carried over has no effect.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.WEEK_OF_YEAR, -i);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                items.add(item);
            }
        }
        return items;
    }


    /**
     * 获取当前页月列表
     */
    private static List<CalendarItem> getCurrentViewMonths() {
        // The same pattern by month, so an end date of Aug 31 gives Mar 31, Apr 30, May 31, Jun
        // 30, Jul 31 and Aug 31.
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem currentItem = getEndCalendar();
        if (currentItem != null) {
            for (int i = 5; i >= 0; i--) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.MONTH, -i);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 获取下一页月列表
     */
    private static List<CalendarItem> getNextViewMonths() {
        // Starts at the end date and moves forward five months, for example Jan 31, Feb 28, Mar
        // 31, Apr 30, May 31 and Jun 30.
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem currentItem = getEndCalendar();
        if (currentItem != null) {
            for (int i = 0; i < 6; i++) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, currentItem.year);
                cal.set(Calendar.MONTH, currentItem.month);
                cal.set(Calendar.DATE, currentItem.date);
                cal.add(Calendar.MONTH, i);
                CalendarItem item = new CalendarItem(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 获取上一页月列表
     */
    private static List<CalendarItem> getPreviousViewMonths() {
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        CalendarItem currentItem = getEndCalendar();
        if (currentItem != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, currentItem.year);
            cal.set(Calendar.MONTH, currentItem.month);
            cal.set(Calendar.DATE, currentItem.date);
            cal.add(Calendar.MONTH, -11);
            // Each entry adds i months to the end date, so the list runs forward from the end
            // date, as in getNextViewMonths.
            for (int i = 0; i < 6; i++) {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.YEAR, currentItem.year);
                cal1.set(Calendar.MONTH, currentItem.month);
                cal1.set(Calendar.DATE, currentItem.date);
                cal1.add(Calendar.MONTH, i);
                CalendarItem item = new CalendarItem(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE));
                items.add(item);
            }
        }
        return items;
    }


}
