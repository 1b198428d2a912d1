/*
 * Formats millisecond timestamps into the app's display patterns, parses those patterns back to
 * millis, and computes the bounds of days, Monday-first weeks and months. It also turns filter
 * labels into date ranges and compares instants by day, week, month or year. Formatting and
 * parsing each build a fresh SimpleDateFormat in the default locale and time zone. Every parse
 * goes through the private parse, which returns 0 on failure. dayStart underlies dayEnd, weekStart
 * and monthStart, and monthEnd is the next month's start less 1 ms.
 */
package com.quadania.tw.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: 格式化、解析, 以及日、周(周一为第一天)、月的起止时间
 */
public class DateUtils {

    /**
     * 86,400,000 ms. Week and range arithmetic adds whole multiples of this value.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 解析失败返回 0 **/
    private static long parse(String str, String pattern) {
        // Null or empty text and any ParseException give 0, so callers treat 0 as failure.
        // Surrounding spaces are trimmed before parsing.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---------------- 格式化 ----------------

    /** yyyy-MM-dd **/
    public static String getFromatDateFromLong(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** yyyy-MM-dd HH:mm **/
    public static String getFromatDateFromLong2(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd HH:mm **/
    public static String getFromatAllDayDateFromLong(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** MM-dd **/
    public static String getFromatMonthAndDay(long time) {
        return format(time, "MM-dd");
    }

    /** HH:mm **/
    public static String getFromatHourAndMinute(long time) {
        return format(time, "HH:mm");
    }

    /** HH:mm:ss **/
    public static String getFromatHourAndMinuteAndSecond(long time) {
        return format(time, "HH:mm:ss");
    }

    /** yyyy-MM-dd HH:mm, 与 getDateToLong 对应 **/
    public static String getFormatData(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd HH:mm:ss **/
    public static String getFormatDataTwo(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy-MM-dd HH:mm:ss, 与 getDateToLongHMS 对应 **/
    public static String getFormatDataThree(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy-MM-dd HH:mm **/
    public static String getFormatDetailDate2(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    public static String getFormatDate(Calendar calendar, String pattern) {
        if (calendar == null || TextUtils.isEmpty(pattern)) {
            return "";
        }
        return format(calendar.getTimeInMillis(), pattern);
    }

    /** 文件名用的当前时间 yyyyMMddHHmmss **/
    public static String getFormatDateFileName() {
        return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /** 今天 yyyyMMdd **/
    public static String getYearMonthDay() {
        return format(System.currentTimeMillis(), "yyyyMMdd");
    }

    /** yyyy年MM月 **/
    public static String getYearAndMonthFromLong(long time) {
        return format(time, "yyyy年MM月");
    }

    /** yyyy年M月 **/
    public static String getYearAndMonthStr(long time) {
        return format(time, "yyyy年M月");
    }

    /** 星期几 **/
    public static String getWeekStr(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the index
        // into WEEKS, which starts with Sunday.
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 一年中的第几周: 第N周 **/
    public static String getWeekOfYearStr(long time) {
        // Monday-first weeks with at least 4 days in week 1 follow ISO 8601 numbering. These rules
        // are set before setTimeInMillis, so the week field is computed with them. In a year that
        // starts on a Friday, its first three days fall in the previous year's last week.
        Calendar c = mondayCalendar();
        c.setTimeInMillis(time);
        return "第" + c.get(Calendar.WEEK_OF_YEAR) + "周";
    }

    /** M月 **/
    public static String getMonthStr(long time) {
        return format(time, "M月");
    }

    /** 所在周周一 MM.dd **/
    public static String getWeekStart(long time) {
        return format(weekStart(time).getTimeInMillis(), "MM.dd");
    }

    /** 所在周周日 MM.dd **/
    public static String getWeekEnd(long time) {
        // Sunday is Monday 00:00 plus six 24-hour days.
        return format(weekStart(time).getTimeInMillis() + 6 * DAY, "MM.dd");
    }

    /** 一周前的时间 yyyyMMddHHmmss(与消息id的时间部分同格式) **/
    public static String getLastWeekStr(long time) {
        // Exactly seven 24-hour days before time.
        return format(time - 7 * DAY, "yyyyMMddHHmmss");
    }

    // ---------------- 解析 ----------------

    /** 日期的分隔符 / 统一为 - **/
    private static String dashed(String str) {
        // Lets a slash-separated date parse with a dash pattern. null stays null, and parse then
        // turns it into 0.
        return str == null ? null : str.replace('/', '-');
    }

    /** 解析 yyyy-MM-dd HH:mm **/
    public static long formatDateToLong(String str) {
        return parse(str, "yyyy-MM-dd HH:mm");
    }

    /** 解析 yyyy-MM-dd(也接受 yyyy/MM/dd) **/
    public static long formatDateToLong2(String str) {
        return parse(dashed(str), "yyyy-MM-dd");
    }

    /** yyyy-MM-dd HH:mm 转为 yyyy-MM-dd HH:mm:ss **/
    public static String formatDateToStr(String str) {
        long time = formatDateToLong(str);
        // Re-formats a parsed yyyy-MM-dd HH:mm value with seconds :00 added. Unparsable input
        // gives an empty string rather than the epoch.
        return time == 0 ? "" : format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** 解析 yyyy-MM-dd HH:mm(也接受界面上显示的 yyyy年MM月dd日 HH:mm) **/
    public static long getDateToLong(String str) {
        // The year and month characters become dashes and the day character is dropped, so
        // yyyy年MM月dd日 HH:mm turns into yyyy-MM-dd HH:mm before parsing.
        return parse(str == null ? null : str.replace('年', '-').replace('月', '-').replace("日", ""), "yyyy-MM-dd HH:mm");
    }

    /** 解析 yyyy-MM-dd HH:mm:ss(也接受 yyyy/MM/dd HH:mm:ss) **/
    public static long getDateToLongHMS(String str) {
        return parse(dashed(str), "yyyy-MM-dd HH:mm:ss");
    }

    /** 解析 yyyy-MM-dd HH:mm:ss **/
    public static long getDateToLongHMS2(String str) {
        return parse(str, "yyyy-MM-dd HH:mm:ss");
    }

    /** 从 HH:mm 中取时(type 为 "hour")或分, 无法解析时取当前时间 **/
    public static Integer getTimeStr(String str, String type) {
        Calendar c = Calendar.getInstance();
        // HH:mm parses to a time on the epoch day, and 0 normally means failure. The exception is
        // the literal 00:00, which in a zone with zero offset lands exactly on 0. On failure c
        // still holds the current time, so its hour or minute is returned. Any type other than
        // "hour", including null, yields the minute.
        long time = parse(str, "HH:mm");
        if (time != 0 || "00:00".equals(str)) {
            c.setTimeInMillis(time);
        }
        return "hour".equals(type) ? c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.MINUTE);
    }

    /** 是否 yyyy-MM-dd 格式的合法日期 **/
    public static boolean isValidDate(String str) {
        // The length check rejects unpadded forms with a single-digit month or day. Non-lenient
        // parsing then rejects values such as month 13 or day 32 instead of rolling them into a
        // later date.
        if (TextUtils.isEmpty(str) || str.length() != 10) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setLenient(false);
        try {
            sdf.parse(str);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---------------- 起止时间 ----------------

    private static Calendar mondayCalendar() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        return c;
    }

    private static Calendar dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar dayEnd(long time) {
        Calendar c = dayStart(time);
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The next day's 00:00 minus 1 ms gives 23:59:59.999 of the same day. Using add keeps
        // month and year rollovers correct.
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    /** 所在周周一 0 点 **/
    private static Calendar weekStart(long time) {
        Calendar c = dayStart(time);
        // Days since Monday are computed as (DAY_OF_WEEK + 5) % 7. Monday gives 0 and Sunday gives
        // 1+5=6, so a Sunday steps back six days to its Monday.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c;
    }

    private static Calendar monthStart(long time, int addMonth) {
        Calendar c = dayStart(time);
        // Sets day 1 first, then shifts by addMonth (negative for earlier months), giving 00:00 on
        // the first day of the target month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, addMonth);
        return c;
    }

    private static Calendar monthEnd(long time, int addMonth) {
        // This is the start of the month after the target, less 1 ms. For addMonth 0 in February
        // it gives 23:59:59.999 on the 28th or 29th.
        Calendar c = monthStart(time, addMonth + 1);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static long getDayStartTime(long time) {
        return dayStart(time).getTimeInMillis();
    }

    public static long getDayEndTime(long time) {
        return dayEnd(time).getTimeInMillis();
    }

    public static long getTodayStartTime() {
        return getDayStartTime(System.currentTimeMillis());
    }

    public static Calendar getToday() {
        return dayStart(System.currentTimeMillis());
    }

    public static Calendar getTomorrow() {
        return dayStart(System.currentTimeMillis() + DAY);
    }

    public static Calendar getWeekStart() {
        return weekStart(System.currentTimeMillis());
    }

    public static Calendar getWeekEnd() {
        // Takes this week's Sunday, then dayEnd moves it to 23:59:59.999.
        return dayEnd(weekStart(System.currentTimeMillis()).getTimeInMillis() + 6 * DAY);
    }

    public static Calendar getNextWeekStart() {
        Calendar c = getWeekStart();
        c.add(Calendar.DAY_OF_MONTH, 7);
        return c;
    }

    public static Calendar getNextWeekEnd() {
        Calendar c = getWeekEnd();
        c.add(Calendar.DAY_OF_MONTH, 7);
        return c;
    }

    public static Calendar getMonthStart() {
        return monthStart(System.currentTimeMillis(), 0);
    }

    public static Calendar getMonthEnd() {
        return monthEnd(System.currentTimeMillis(), 0);
    }

    public static Calendar getNextMonthStart() {
        return monthStart(System.currentTimeMillis(), 1);
    }

    public static Calendar getNextMonthEnd() {
        return monthEnd(System.currentTimeMillis(), 1);
    }

    private static long yearMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() resets the time-of-day fields, so the result is 00:00:00.000 on day 1 rather
        // than the current clock time. month is 0-based, like Calendar.MONTH.
        c.clear();
        c.set(year, month, 1);
        return c.getTimeInMillis();
    }

    /** 某年某月(月份从 0 起, 同 Calendar.MONTH)第一天 0 点 **/
    public static long getCurrentMonthStart(int year, int month) {
        return yearMonth(year, month);
    }

    /** 某年某月最后一刻 **/
    private static long monthEndMillis(int year, int month) {
        // yearMonth gives the month's first instant. monthEnd then steps to the next month's start
        // minus 1 ms.
        return monthEnd(yearMonth(year, month), 0).getTimeInMillis();
    }

    /** 某年某月最后一天 yyyy-MM-dd **/
    public static String getCurrentMonthEnd(int year, int month) {
        // month is 0-based: passing 1 gives February's last day, the 28th or 29th depending on the
        // year.
        return getFromatDateFromLong(monthEndMillis(year, month));
    }

    /**
     * 筛选标签转为起止日期 yyyy-MM-dd: 今天、昨天、前天、本周、上周、本月、上月,
     * 以及销售季度 去年11月-2月、3月-6月、7月-10月、11月-次年2月; 其他标签为空串
     */
    public static String getScreenTypeTime(boolean isStart, String type) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // The seasonal ranges use the current calendar year Y. 去年11月-2月 runs from 1 November of
        // Y-1 to the end of February of Y. 11月-次年2月 runs from 1 November of Y to the end of
        // February of Y+1.
        int year = c.get(Calendar.YEAR);
        long start;
        long end;
        if ("今天".equals(type)) {
            // Single-day labels set start and end to the same instant, so either value of isStart
            // yields that one day's date.
            start = end = now;
        } else if ("昨天".equals(type)) {
            start = end = now - DAY;
        } else if ("前天".equals(type)) {
            start = end = now - 2 * DAY;
        } else if ("本周".equals(type)) {
            start = weekStart(now).getTimeInMillis();
            // Week ranges run from Monday to Sunday. 上周 first steps back seven days from this
            // Monday.
            end = start + 6 * DAY;
        } else if ("上周".equals(type)) {
            start = weekStart(now).getTimeInMillis() - 7 * DAY;
            end = start + 6 * DAY;
        } else if ("本月".equals(type)) {
            start = monthStart(now, 0).getTimeInMillis();
            end = monthEnd(now, 0).getTimeInMillis();
        } else if ("上月".equals(type)) {
            start = monthStart(now, -1).getTimeInMillis();
            end = monthEnd(now, -1).getTimeInMillis();
        } else if ("去年11月-2月".equals(type)) {
            start = yearMonth(year - 1, Calendar.NOVEMBER);
            end = monthEndMillis(year, Calendar.FEBRUARY);
        } else if ("3月-6月".equals(type)) {
            start = yearMonth(year, Calendar.MARCH);
            end = monthEndMillis(year, Calendar.JUNE);
        } else if ("7月-10月".equals(type)) {
            start = yearMonth(year, Calendar.JULY);
            end = monthEndMillis(year, Calendar.OCTOBER);
        } else if ("11月-次年2月".equals(type)) {
            start = yearMonth(year, Calendar.NOVEMBER);
            end = monthEndMillis(year + 1, Calendar.FEBRUARY);
        } else {
            // Any other label, including null, yields an empty string.
            return "";
        }
        return format(isStart ? start : end, "yyyy-MM-dd");
    }

    // ---------------- 比较 ----------------

    public static boolean isSameDay(long t1, long t2) {
        return getDayStartTime(t1) == getDayStartTime(t2);
    }

    public static boolean isSameWeek(long t1, long t2) {
        // Both instants snap to their Monday 00:00, so a Sunday belongs with the Monday before it,
        // not the following week.
        return weekStart(t1).getTimeInMillis() == weekStart(t2).getTimeInMillis();
    }

    public static boolean isSameMonth(long t1, long t2) {
        return monthStart(t1, 0).getTimeInMillis() == monthStart(t2, 0).getTimeInMillis();
    }

    public static boolean isSameYear(long t1, long t2) {
        // Compares calendar years only, so two days in the same ISO week can still differ here
        // across New Year.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isToady(long time) {
        return isToday(time);
    }

    public static boolean isThisWeek(long time) {
        return isSameWeek(time, System.currentTimeMillis());
    }

    public static boolean isThisMonth(long time) {
        return isSameMonth(time, System.currentTimeMillis());
    }
}
