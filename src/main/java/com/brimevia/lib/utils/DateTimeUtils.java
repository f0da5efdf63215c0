/*
 * Converts between milliseconds, day counts and formatted text. Day comparisons go through
 * dayNumber, which shifts a time by its zone and daylight offsets before dividing by DAY. The
 * other differences divide the raw millisecond gap by a unit and truncate toward zero. Every
 * formatter is a new SimpleDateFormat in the default locale.
 */
package com.brimevia.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers in the device's time zone. Day differences count calendar days (midnights
 * passed), not 24-hour periods.
 */
public class DateTimeUtils {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isSameDay(long time1, long time2) {
        return dayNumber(time1) == dayNumber(time2);
    }

    /**
     * The time from start to now as {days, hours, minutes, seconds}, each part the remainder of
     * the larger one: 1d 2h 3m 4s gives {1, 2, 3, 4}.
     */
    public static long[] getTimeArr(long now, long start) {
        long diff = now - start;
        // A start later than now gives negative parts, since Java's / and % keep the sign of the
        // dividend.
        return new long[]{diff / DAY, diff % DAY / HOUR, diff % HOUR / MINUTE, diff % MINUTE / SECOND};
    }

    /**
     * Parses date with pattern into milliseconds; text after the pattern is ignored and text that
     * does not parse gives 0.
     */
    public static long getTimeStr(String date, String pattern) {
        try {
            // parse(String) reads from the start of date and throws ParseException only when
            // nothing there matches.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int getDaysBetween(Date start, Date end) {
        // Counts calendar days: 23:00 on one day to 01:00 the next gives 1, though only two hours
        // pass.
        return (int) (dayNumber(end.getTime()) - dayNumber(start.getTime()));
    }

    /**
     * Calendar days from time2 to time1; the pattern names the stored format of the times, which
     * are already milliseconds here.
     */
    public static long dayDiff(long time1, long time2, String pattern) {
        return dayNumber(time1) - dayNumber(time2);
    }

    /**
     * Whole hours from time2 to time1: 10:00 to 12:30 gives 2.
     */
    public static long hourDiff(long time1, long time2, String pattern) {
        // Division truncates toward zero, so a gap of 2.5 hours backwards gives -2.
        return (time1 - time2) / HOUR;
    }

    /**
     * The date i days before today as "MM/dd/yyyy", the same form getStrTime gives for that day.
     */
    public static String beforeDate(int i) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(beforeDateTime(i)));
    }

    public static long beforeDateTime(int i) {
        Calendar calendar = Calendar.getInstance();
        // Calendar arithmetic keeps the clock time and rolls month and year as needed: 3 days
        // before the 2nd of a month lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -i);
        return calendar.getTimeInMillis();
    }

    public static String getStrTime(String millis, String pattern) {
        // millis must be decimal digits; anything else throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    public static String getTimeFormat(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static String getWeekFormat(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static String getMonthDayFormat(Date date) {
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(date);
    }

    public static String getYearFormat(Date date) {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
    }

    public static long genSecond(long time1, long time2) {
        return (time1 - time2) / SECOND;
    }

    public static long genMinite(long time1, long time2) {
        return (time1 - time2) / MINUTE;
    }

    /**
     * Days since the epoch of the local date of time, so that two times compare by calendar day.
     */
    private static long dayNumber(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Offsets are taken at the instant itself, so the daylight offset of that date applies. In
        // a +08:00 zone, 20:00 UTC counts as 04:00 the next day. floorDiv puts local times before
        // the epoch on day -1 rather than 0.
        return Math.floorDiv(time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), DAY);
    }
}
