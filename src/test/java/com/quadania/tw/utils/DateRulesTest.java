/*
 * Pins DateUtils and TimeUtils behaviour relative to the current clock. Filter labels turn into
 * start or end dates in yyyy-MM-dd, date strings round-trip and invalid ones are rejected, and
 * chat ids or stamps turn into times and list headers. Expected values are built with Calendar in
 * the default time zone, so the checks hold on whatever day they run.
 */
package com.quadania.tw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The date rules that filters, attendance navigation and chat time headers rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateRulesTest {

    /**
     * Formats a calendar date with the same DateUtils formatter the code under test uses. clear()
     * drops the time of day, so only the date matters, and month is 0-based as with Calendar
     * constants.
     */
    private static String day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date);
        return DateUtils.getFormatDate(c, "yyyy-MM-dd");
    }

    @Test
    public void filterLabelsBecomeStartAndEndDates() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The February end date depends on whether the current year is a leap year.
        boolean leap = new java.util.GregorianCalendar().isLeapYear(year);
        // true asks for the start date and false for the end. A label spanning from last November
        // gives last year's November 1 as the start and the last day of this year's February as
        // the end.
        assertEquals(day(year - 1, Calendar.NOVEMBER, 1), DateUtils.getScreenTypeTime(true, "去年11月-2月"));
        assertEquals(day(year, Calendar.FEBRUARY, leap ? 29 : 28), DateUtils.getScreenTypeTime(false, "去年11月-2月"));
        assertEquals(day(year, Calendar.JUNE, 30), DateUtils.getScreenTypeTime(false, "3月-6月"));
        // 次年 marks the next year for the end month, so the start date stays in the current year.
        assertEquals(day(year, Calendar.NOVEMBER, 1), DateUtils.getScreenTypeTime(true, "11月-次年2月"));

        // A week runs Monday to Sunday, last week ends the day before this week starts.
        String monday = DateUtils.getScreenTypeTime(true, "本周");
        long mondayMs = DateUtils.formatDateToLong(monday + " 00:00");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mondayMs);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertTrue(DateUtils.isThisWeek(System.currentTimeMillis()));
        // One day before this week's Monday is the end of last week.
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateUtils.getFormatDate(c, "yyyy-MM-dd"), DateUtils.getScreenTypeTime(false, "上周"));
        assertEquals("", DateUtils.getScreenTypeTime(true, "未知"));
    }

    @Test
    public void datesRoundTripAndInvalidOnesAreRejected() {
        long now = System.currentTimeMillis();
        String shown = DateUtils.getFromatDateFromLong(now);
        assertTrue(DateUtils.isSameDay(now, DateUtils.formatDateToLong2(shown)));
        String full = DateUtils.getFormatDataThree(now);
        // The times are compared to the second, so the full format must carry seconds.
        assertEquals(now / 1000, DateUtils.getDateToLongHMS(full) / 1000);
        assertEquals(0, DateUtils.formatDateToLong("not a date"));

        assertTrue(DateUtils.isValidDate("2024-02-29"));
        assertFalse(DateUtils.isValidDate("2023-02-29"));
        assertFalse(DateUtils.isValidDate("本月"));
    }

    @Test
    public void chatIdsAndStampsGiveTheMessageTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 31, 23, 59, 58);
        // A chat id's first fourteen digits are read as yyyyMMddHHmmss, and the digits after them
        // do not affect the time.
        assertEquals(c.getTimeInMillis(), TimeUtils.getTimeStampByChatId("20240131235958" + "0000012345"));
        // A thirteen-digit id is taken as a millisecond stamp as it is.
        assertEquals(1500000000000L, TimeUtils.getTimeStampByChatId("1500000000000"));
        assertEquals(0, TimeUtils.getTimeStampByChatId("abc"));
        // A ten-digit seconds stamp is scaled up by 1000.
        assertEquals(1500000000000L, TimeUtils.checkMillTimeStamp(1500000000L));

        long now = System.currentTimeMillis();
        // A time on the same day shows as HH:mm, the previous day as 昨天, and an older day as the
        // full date.
        assertEquals(TimeUtils.genDateFormatByFormatStr(now, "HH:mm"), TimeUtils.genTimeList(now, now));
        assertEquals("昨天", TimeUtils.genTimeList(now - 24L * 3600 * 1000, now));
        c.set(2001, Calendar.MARCH, 4, 5, 6, 7);
        assertEquals("2001-03-04", TimeUtils.genTimeList(c.getTimeInMillis(), now));
        // 65000 ms is one minute and five seconds, shown as mm:ss.
        assertEquals("01:05", TimeUtils.convertMilliSecondToMinute2(65000));
    }
}
