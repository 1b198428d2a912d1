/*
 * Produces yyyy/MM/dd strings for the Monday and Sunday of a given calendar's week, plus today's
 * top-of-hour instant.
 */
package com.quadania.tw.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日程用的时间: 周一为一周的第一天, 日期为 yyyy/MM/dd（日程列表用 DateUtils.formatDateToLong2 解析）
 */
public class DateTimeUtils {

    private static String weekDay(Calendar cal, int offsetFromMonday) {
        Calendar c = (Calendar) cal.clone();
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to days since Monday: Monday gives 0,
        // Wednesday 2 and Sunday 6. Working on a clone leaves the caller's calendar untouched.
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, offsetFromMonday - fromMonday);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(c.getTime());
    }

    /** cal 所在周的周一 **/
    public static String getCurrentWeekDayStartTime(Calendar cal) {
        return weekDay(cal, 0);
    }

    /** cal 所在周的周日 **/
    public static String getCurrentWeekDayEndTime(Calendar cal) {
        return weekDay(cal, 6);
    }

    /** 今天当前整点(分秒为 0)的毫秒 **/
    public static long getTodayDateAndNowHour() {
        Calendar c = Calendar.getInstance();
        // Clearing minutes, seconds and millis keeps only the hour, so 14:37:12 becomes
        // 14:00:00.000 today.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
