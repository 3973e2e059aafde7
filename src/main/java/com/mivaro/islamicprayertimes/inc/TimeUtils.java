package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Maps the day pager's positions to days: one page per day, DAYS_OF_TIME pages starting a year
 * before the day this class was loaded, so today sits at position 365.
 */
public class TimeUtils {

    public static final int DAYS_OF_TIME = 730;

    /** Local midnight of the day at position 0. */
    private static final Calendar START = Calendar.getInstance();

    static {
        START.set(Calendar.HOUR_OF_DAY, 0);
        START.set(Calendar.MINUTE, 0);
        START.set(Calendar.SECOND, 0);
        START.set(Calendar.MILLISECOND, 0);
        START.add(Calendar.DATE, -365);
    }

    /**
     * The position of the calendar's date.
     */
    public static int getPositionForDay(Calendar day) {
        return (int) (dayNumber(day) - dayNumber(START));
    }

    /**
     * A new calendar at local midnight of the day at this position.
     */
    public static Calendar getDayForPosition(int position) {
        Calendar day = (Calendar) START.clone();
        day.add(Calendar.DATE, position);
        return day;
    }

    /**
     * A short date, e.g. "Thu, Dec 17", as the page title.
     */
    public static String getFormattedDate(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Days since 1970-01-01 of the calendar's own date fields, so daylight saving can't shift it.
     */
    private static long dayNumber(Calendar day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        return utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
    }
}
