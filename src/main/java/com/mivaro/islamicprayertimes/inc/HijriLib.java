package com.mivaro.islamicprayertimes.inc;

import java.util.ArrayList;

/**
 * Converts Gregorian dates to the arithmetical Islamic calendar: months of 30 and 29 days in
 * turn, and in each 30-year cycle 11 leap years whose last month gets a 30th day.
 */
public class HijriLib {

    /** Julian day number of 1 Muharram 1 AH (16 July 622 in the Julian calendar). */
    private static final int EPOCH = 1948440;

    /**
     * Takes a Gregorian day, month 1-12 and year; returns the Hijri day, month 1-12 and year.
     */
    public ArrayList<Integer> GregToHijri(int day, int month, int year) {
        int jdn = PrayTime.julianDayNumber(year, month, day);
        // A 30-year cycle has 10631 days; the constant puts each year's start on its first day.
        int hYear = (30 * (jdn - EPOCH) + 10646) / 10631;
        int hMonth = (11 * (jdn - firstDay(hYear, 1)) + 330) / 325;
        int hDay = jdn - firstDay(hYear, hMonth) + 1;
        ArrayList<Integer> result = new ArrayList<>();
        result.add(hDay);
        result.add(hMonth);
        result.add(hYear);
        return result;
    }

    /**
     * Julian day number of the first day of a Hijri month.
     */
    private static int firstDay(int year, int month) {
        // (3 + 11 * year) / 30 counts the leap days of the years before this one.
        return EPOCH + (year - 1) * 354 + (3 + 11 * year) / 30 + 29 * (month - 1) + month / 2;
    }
}
