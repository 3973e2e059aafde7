/*
 * Holds one prayer row as PrayerAdapter reads it: a display name and time, a 24-hour time string
 * that drives the analog clock, a next-prayer flag and three icon colours. Values are set only in
 * the constructor.
 */
package com.mivaro.islamicprayertimes.inc;

/**
 * Prayer Times Custome Class is for store several info of every prayer
 */
public class PrayerTimesCustomeClass {
    public PrayerTimesCustomeClass(String name, String time, String time24, Boolean isNextPray, int[] iconMode) {
        this.name = name;
        this.time = time;
        this.time24 = time24;
        this.isNextPray = isNextPray;
        this.iconMode = iconMode;
    }

    private String name;
    private String time;
    private String time24;
    private Boolean isNextPray;
    /**
     * Returned as the same array, not a copy, so a caller's change to it alters this object.
     */
    private int[] iconMode;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getTime24() {
        return time24;
    }

    public Boolean getIsNextPray() {
        return isNextPray;
    }

    public int[] getIconMode() {
        return iconMode;
    }
}
