package com.mivaro.islamicprayertimes.inc;

import android.content.Context;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The seven daily times of one place, in this order: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
 * Isha. Dhuhr is solar noon; every other time is the moment before or after noon at which the sun
 * reaches a given altitude, found from the sun's declination and the equation of time.
 */
public class PrayTime {

    /** Text of a time that can't be computed, e.g. Isha in a polar summer without adjustment. */
    public static final String INVALID_TIME = "-----";

    /**
     * One row per calculation method, in listCalculationMethods order: Fajr angle, Maghrib angle
     * (0 means Maghrib is sunset), Isha angle, Isha minutes after Maghrib (0 means by angle).
     */
    private static final double[][] METHODS = {
            {16, 4, 14, 0},      // Jafari
            {18, 0, 18, 0},      // Karachi
            {15, 0, 15, 0},      // ISNA
            {18, 0, 17, 0},      // Muslim World League
            {18.5, 0, 0, 90},    // Umm al-Qura, Makkah
            {19.5, 0, 17.5, 0},  // Egypt
            {17.7, 4.5, 14, 0}}; // Tehran

    /** Sun's centre below the horizon at sunrise and sunset: refraction plus the sun's radius. */
    private static final double HORIZON = -0.833;

    private Context context;
    private double lat, lng, timeZone;
    private int calcMethod, asrMethod, highLatMethod, timeFormat;
    private int[] offsets = new int[7];

    /**
     * timeZone is the GMT offset in hours; asrMethod 0 takes a shadow factor of 1, 1 a factor of 2;
     * highLatMethod 0 none, 1 middle of the night, 2 one seventh, 3 angle-based; timeFormat 0 is
     * 24-hour, 1 12-hour with am/pm, 2 12-hour without it.
     */
    public PrayTime(Context context, double lat, double lng, double timeZone, int calcMethod,
                    int asrMethod, int highLatMethod, int timeFormat) {
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        this.timeZone = timeZone;
        this.calcMethod = calcMethod;
        this.asrMethod = asrMethod;
        this.highLatMethod = highLatMethod;
        this.timeFormat = timeFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Minutes added to each of the seven times, in the same order. The array is copied.
     */
    public void tune(int[] offsets) {
        this.offsets = offsets.clone();
    }

    /**
     * The seven names in the app's language.
     */
    public ArrayList<String> getTimeNames() {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.prayerTimesNames)));
    }

    /**
     * The seven times of the calendar's date (its own YEAR, MONTH and DATE fields) as text in the
     * current format.
     */
    public ArrayList<String> getPrayerTimes(Calendar date) {
        // Julian day of the local midnight that starts this date.
        double jd = julianDayNumber(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE))
                - 0.5 - timeZone / 24;
        double[] m = METHODS[calcMethod];
        double[] t = new double[7];
        t[0] = sunTime(jd, 5, -m[0], 0, true);
        t[1] = sunTime(jd, 6, HORIZON, 0, true);
        t[2] = noon(jd + 0.5);
        t[3] = sunTime(jd, 15, 0, asrMethod + 1, false);
        t[4] = sunTime(jd, 18, HORIZON, 0, false);
        t[5] = m[1] > 0 ? sunTime(jd, 18, -m[1], 0, false) : t[4];
        t[6] = m[3] > 0 ? t[5] + m[3] / 60 : sunTime(jd, 19, -m[2], 0, false);

        if (highLatMethod > 0) {
            // The night runs from sunset to sunrise; a twilight time may lie no further from it
            // than its portion of the night.
            double night = t[1] + 24 - t[4];
            t[0] = limit(t[0], t[1], m[0], night, -1);
            if (m[1] > 0)
                t[5] = limit(t[5], t[4], m[1], night, 1);
            if (m[3] == 0)
                t[6] = limit(t[6], t[4], m[2], night, 1);
        }

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            result.add(format(t[i] + offsets[i] / 60.0));
        }
        return result;
    }

    /**
     * Local hour at which the sun's centre is at altitude alt (degrees) before noon (morning) or
     * after it. With asrFactor above 0 the altitude is instead the one at which a stick's shadow is
     * asrFactor times its length plus its noon shadow. NaN when the sun never gets there that day.
     */
    private double sunTime(double jd, double guess, double alt, double asrFactor, boolean morning) {
        double t = guess;
        // The sun is taken at the guessed time, then once more at the time found.
        for (int i = 0; i < 2 && !Double.isNaN(t); i++) {
            double[] sun = sunPosition(jd + t / 24);
            double decl = Math.toRadians(sun[0]), phi = Math.toRadians(lat);
            double a = asrFactor > 0 ? Math.atan(1 / (asrFactor + Math.tan(Math.abs(phi - decl)))) : Math.toRadians(alt);
            double cosH = (Math.sin(a) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
            double hours = Math.toDegrees(Math.acos(cosH)) / 15;
            t = 12 + timeZone - lng / 15 - sun[1] + (morning ? -hours : hours);
        }
        return t;
    }

    /**
     * Local hour of solar noon, with the sun taken at Julian day jd.
     */
    private double noon(double jd) {
        return 12 + timeZone - lng / 15 - sunPosition(jd)[1];
    }

    /**
     * High-latitude rule: moves time to base plus or minus (sign) its portion of the night when it is
     * further away or can't be computed.
     */
    private double limit(double time, double base, double angle, double night, int sign) {
        double portion = (highLatMethod == 1 ? 0.5 : highLatMethod == 2 ? 1.0 / 7 : angle / 60) * night;
        if (Double.isNaN(time) || (time - base) * sign > portion)
            time = base + sign * portion;
        return time;
    }

    /**
     * The sun's declination (degrees) and the equation of time (hours) at Julian day jd, from the
     * low-precision almanac series for the sun's mean anomaly, mean longitude and the obliquity.
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - rightAscension;
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    /**
     * Julian day number (the day that starts at the noon after midnight) of a Gregorian date.
     */
    static int julianDayNumber(int year, int month, int day) {
        // Years are counted from March, so the leap day falls at the end of the counted year.
        int a = (14 - month) / 12, y = year + 4800 - a, m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /**
     * Text of a local hour in the current format, rounded to the minute.
     */
    String format(double time) {
        if (Double.isNaN(time))
            return INVALID_TIME;
        int minutes = (int) Math.floor(time * 60 + 0.5);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int h = minutes / 60, min = minutes % 60;
        if (timeFormat == 0)
            return String.format(Locale.ENGLISH, "%02d:%02d", h, min);
        String text = String.format(Locale.ENGLISH, "%d:%02d", (h + 11) % 12 + 1, min);
        return timeFormat == 1 ? text + (h < 12 ? " am" : " pm") : text;
    }
}
