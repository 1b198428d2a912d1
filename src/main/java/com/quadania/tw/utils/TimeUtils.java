/*
 * Formats timestamps as display strings whose detail depends on how close they are to a reference
 * time, and extracts times from chat ids. Most public methods first pass their input through
 * checkMillTimeStamp, so callers may give seconds or milliseconds. The day and year tests come
 * from DateUtils. Each call formats with a fresh SimpleDateFormat in the default locale, so no
 * formatter is shared between threads.
 */
package com.quadania.tw.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具: 按与当前时间的远近给出不同的格式; 消息 id 的前 14 位为 yyyyMMddHHmmss
 */
public class TimeUtils {

    /**
     * One day in milliseconds, used to shift a time forward for the yesterday test.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static String genDateFormatByFormatStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 秒级时间戳(10 位)转毫秒 **/
    public static long checkMillTimeStamp(long time) {
        // Counts the decimal digits of the absolute value: ten digits or fewer are treated as
        // seconds and multiplied by 1000, and longer values pass through unchanged; 0 stays 0, and
        // a small negative value is scaled too.
        return String.valueOf(Math.abs(time)).length() <= 10 ? time * 1000 : time;
    }

    private static boolean isYesterday(long time, long now) {
        // If time lands on now's calendar day after being moved forward one day, it lies on the
        // day before now, however many hours apart the two are.
        return DateUtils.isSameDay(time + DAY, now);
    }

    /**
     * 列表时间: 当天 HH:mm, 昨天 "昨天", 同年 MM-dd, 其他 yyyy-MM-dd
     */
    public static String genTimeList(long time, long now) {
        // Today is tested before yesterday, and yesterday before the same-year test, because a
        // time from yesterday usually also falls in the same year.
        time = checkMillTimeStamp(time);
        if (DateUtils.isSameDay(time, now)) {
            return genDateFormatByFormatStr(time, "HH:mm");
        } else if (isYesterday(time, now)) {
            return "昨天";
        } else if (DateUtils.isSameYear(time, now)) {
            return genDateFormatByFormatStr(time, "MM-dd");
        }
        return genDateFormatByFormatStr(time, "yyyy-MM-dd");
    }

    /**
     * 详细时间: 当天 HH:mm, 昨天 "昨天 HH:mm", 同年 MM-dd HH:mm, 其他 yyyy-MM-dd HH:mm
     */
    public static String genTimeDetail(long time, long now) {
        time = checkMillTimeStamp(time);
        if (DateUtils.isSameDay(time, now)) {
            return genDateFormatByFormatStr(time, "HH:mm");
        } else if (isYesterday(time, now)) {
            return "昨天 " + genDateFormatByFormatStr(time, "HH:mm");
        } else if (DateUtils.isSameYear(time, now)) {
            return genDateFormatByFormatStr(time, "MM-dd HH:mm");
        }
        return genDateFormatByFormatStr(time, "yyyy-MM-dd HH:mm");
    }

    public static String genTimeDetail(long time) {
        return genTimeDetail(time, System.currentTimeMillis());
    }

    /** 同年 MM-dd HH:mm, 其他 yyyy-MM-dd HH:mm **/
    public static String genTimeData(long time, long now) {
        time = checkMillTimeStamp(time);
        return genDateFormatByFormatStr(time, DateUtils.isSameYear(time, now) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd **/
    public static String genTimeData3(long time, long now) {
        return genDateFormatByFormatStr(checkMillTimeStamp(time), "yyyy-MM-dd");
    }

    /** 默认文件名用的时间 yyyyMMdd_HHmmss **/
    public static String genTimeDataName(long time, long now) {
        return genDateFormatByFormatStr(time, "yyyyMMdd_HHmmss");
    }

    /** 同年 MM-dd, 其他 yyyy-MM-dd **/
    public static String getTimeByYear(long time) {
        time = checkMillTimeStamp(time);
        return genDateFormatByFormatStr(time, DateUtils.isSameYear(time, System.currentTimeMillis()) ? "MM-dd" : "yyyy-MM-dd");
    }

    /** 同年 MM-dd HH:mm, 其他 yyyy-MM-dd HH:mm **/
    public static String getTimeByYear2(long time) {
        return genTimeData(time, System.currentTimeMillis());
    }

    public static String genTimeYearDayMonthHourMinute(long time) {
        return genDateFormatByFormatStr(checkMillTimeStamp(time), "yyyy-MM-dd HH:mm");
    }

    /** 今天、昨天的标签, 其他为 null **/
    public static String getTimeData(long time) {
        time = checkMillTimeStamp(time);
        long now = System.currentTimeMillis();
        if (DateUtils.isSameDay(time, now)) {
            return "今天";
        } else if (isYesterday(time, now)) {
            return "昨天";
        }
        // A time older than yesterday, or later than today, gives null, so callers must handle a
        // missing label.
        return null;
    }

    public static String getYear(long time) {
        return genDateFormatByFormatStr(checkMillTimeStamp(time), "yyyy");
    }

    public static String getMonth(long time) {
        return genDateFormatByFormatStr(checkMillTimeStamp(time), "M月");
    }

    public static String getDay(long time) {
        return genDateFormatByFormatStr(checkMillTimeStamp(time), "dd");
    }

    public static boolean isSameYear(long t1, long t2) {
        return DateUtils.isSameYear(checkMillTimeStamp(t1), checkMillTimeStamp(t2));
    }

    public static boolean isSameDay(long t1, long t2) {
        return DateUtils.isSameDay(checkMillTimeStamp(t1), checkMillTimeStamp(t2));
    }

    /** 毫秒转 mm:ss **/
    public static String convertMilliSecondToMinute2(long millis) {
        // Only whole seconds count: 125999 ms gives 125 s, shown as "02:05". Minutes are not
        // wrapped into hours, so 6000 s shows as "100:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 消息 id 的时间: 前 14 位 yyyyMMddHHmmss; 纯数字的短 id 当作时间戳; 无法解析为 0 **/
    public static long getTimeStampByChatId(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return 0;
        }
        // Ids of at least 14 characters are first tried as a yyyyMMddHHmmss prefix; if that parse
        // fails, the whole id is then tried as a number below.
        if (chatId.length() >= 14) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                        .parse(chatId.substring(0, 14)).getTime();
            } catch (ParseException e) {
                // 不是时间前缀
            }
        }
        try {
            // A numeric id is scaled by checkMillTimeStamp like other times; an id that is neither
            // a date prefix nor a number yields 0.
            return checkMillTimeStamp(Long.parseLong(chatId));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getTimeListByChatId(String chatId, long now) {
        long time = getTimeStampByChatId(chatId);
        // 0 marks an id with no readable time, and it is shown as an empty string instead of a
        // date.
        return time == 0 ? "" : genTimeList(time, now);
    }
}
