/*
 * Holds the result of a next-prayer lookup: an index, a name and a remaining time, plus, through
 * the longer constructor, the next prayer's calendar, name and formatted time. Fields are set only
 * in the constructors and read through getters.
 */
package com.mivaro.islamicprayertimes.inc;

import java.util.Calendar;

public class NextPrayerTime {
    //0 - 6
    //5 index of maghrib
    int index;
    //Fajr
    String name;
    long restTime;

    Calendar nextCal;
    //Maghrib
    String nextPrayerName;
    //02:47 pm
    String nextPrayerTimeAsString;

    public NextPrayerTime(int index, String name, long restTime, Calendar nextCal, String nextPrayerName, String nextPrayerTimeAsString) {
        this.index = index;
        this.name = name;
        this.restTime = restTime;
        this.nextCal = nextCal;
        this.nextPrayerName = nextPrayerName;
        this.nextPrayerTimeAsString = nextPrayerTimeAsString;
    }

    public Calendar getNextCal() {
        return nextCal;
    }

    public String getNextPrayerName() {
        return nextPrayerName;
    }

    public String getNextPrayerTimeAsString() {
        return nextPrayerTimeAsString;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public long getRestTime() {
        return restTime;
    }

    /**
     * This constructor leaves nextCal, nextPrayerName and nextPrayerTimeAsString null, so their
     * getters return null for objects built here.
     */
    public NextPrayerTime(int index, String name, long restTime) {
        this.index = index;
        this.name = name;
        this.restTime = restTime;
    }
}
