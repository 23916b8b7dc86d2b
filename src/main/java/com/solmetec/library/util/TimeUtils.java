package com.solmetec.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具 (local time zone)
 */
public final class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Calendar currentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Callers read only date fields (day of year) from it.
     */
    public static Calendar today() {
        return currentCalendar();
    }

    public static Calendar calendarOf(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static boolean isToday(long timeInMillis) {
        Calendar day = calendarOf(timeInMillis);
        Calendar today = today();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static SimpleDateFormat dateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * @param date "yyyy-MM-dd", e.g. "2005-07-01"
     */
    public static Date parseDate(String date) {
        try {
            return dateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /**
     * Whole years from then to now, i.e. the age for a birthday.
     */
    public static int yearsSince(long timeInMillis) {
        Calendar then = calendarOf(timeInMillis);
        Calendar now = currentCalendar();
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < then.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }
}
