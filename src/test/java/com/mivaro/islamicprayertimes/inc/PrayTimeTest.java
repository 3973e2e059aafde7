package com.mivaro.islamicprayertimes.inc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * Expected times: the almanac sun times (sunrise, sunset, noon) of each place and date, and the
 * methods' angles; they agree with the published Umm al-Qura timetable of Makkah and the almanac's
 * London sunrise 04:43 BST / sunset 21:21 BST at the June solstice and 08:04 / 15:54 GMT at the
 * December one.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {

    private static final int UMM_AL_QURA = 4, MWL = 3;

    private static List<String> times(double lat, double lng, double tz, int method, int asr, int highLat,
                                      int format, int y, int m, int d) {
        return new PrayTime(getApplication(), lat, lng, tz, method, asr, highLat, format)
                .getPrayerTimes(new GregorianCalendar(y, m - 1, d));
    }

    private static List<String> makkah(int asr, int format) {
        return times(21.4225, 39.8262, 3, UMM_AL_QURA, asr, 1, format, 2025, 6, 21);
    }

    private static List<String> londonJune(int method, int highLat, int format) {
        return times(51.5074, -0.1278, 1, method, 0, highLat, format, 2025, 6, 21);
    }

    /** Each "HH:mm" of actual within a minute of expected (minutes compared round the clock). */
    private static void assertNear(List<String> expected, List<String> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            int diff = Math.abs(minutes(expected.get(i)) - minutes(actual.get(i)));
            assertTrue(i + ": " + actual, Math.min(diff, 1440 - diff) <= 1);
        }
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void timesAgreeWithPublishedTimetables() {
        // Makkah, Umm al-Qura (Fajr 18.5 degrees, Isha 90 minutes after Maghrib), GMT+3
        assertNear(Arrays.asList("04:11", "05:39", "12:23", "15:42", "19:06", "19:06", "20:36"), makkah(0, 0));
        // London, Muslim World League (Fajr 18, Isha 17 degrees), GMT, winter solstice
        assertNear(Arrays.asList("06:00", "08:04", "11:59", "13:38", "15:54", "15:54", "17:51"),
                times(51.5074, -0.1278, 0, MWL, 0, 0, 0, 2025, 12, 21));
    }

    @Test
    public void hanafiAsrComesWhenTheShadowIsTwiceAsLong() {
        assertNear(Arrays.asList("15:42"), makkah(0, 0).subList(3, 4));
        assertNear(Arrays.asList("17:02"), makkah(1, 0).subList(3, 4));
    }

    @Test
    public void highLatitudeRulesFillTheMissingTwilightOfALondonSummer() {
        // The sun stays above -15.1 degrees all night: no 18 degree Fajr nor 17 degree Isha.
        List<String> none = londonJune(MWL, 0, 0);
        assertEquals(PrayTime.INVALID_TIME, none.get(0));
        assertEquals(PrayTime.INVALID_TIME, none.get(6));
        assertNear(Arrays.asList("04:43", "13:02", "21:22"), Arrays.asList(none.get(1), none.get(2), none.get(4)));
        // The night (21:22 to 04:43, 441 minutes): its middle, a seventh, and 18/60 and 17/60 of it.
        assertNear(Arrays.asList("01:02", "01:02"), pick(londonJune(MWL, 1, 0), 0, 6));
        assertNear(Arrays.asList("03:40", "22:25"), pick(londonJune(MWL, 2, 0), 0, 6));
        assertNear(Arrays.asList("02:31", "23:27"), pick(londonJune(MWL, 3, 0), 0, 6));
    }

    private static List<String> pick(List<String> list, int a, int b) {
        return Arrays.asList(list.get(a), list.get(b));
    }

    @Test
    public void formatsAreTwentyFourHourAndTwelveHourWithAndWithoutSuffix() {
        PrayTime p = new PrayTime(getApplication(), 21.4225, 39.8262, 3, UMM_AL_QURA, 0, 1, 1);
        GregorianCalendar day = new GregorianCalendar(2025, 5, 21);
        assertEquals(Arrays.asList("4:11 am", "5:39 am", "12:23 pm", "3:42 pm", "7:06 pm", "7:06 pm", "8:36 pm"),
                p.getPrayerTimes(day));
        p.setTimeFormat(2);
        assertEquals(Arrays.asList("4:11", "5:39", "12:23", "3:42", "7:06", "7:06", "8:36"), p.getPrayerTimes(day));
        p.setTimeFormat(0);
        assertEquals(0, p.getTimeFormat());
        assertEquals(Arrays.asList("04:11", "05:39", "12:23", "15:42", "19:06", "19:06", "20:36"), p.getPrayerTimes(day));
        // the hour after midnight: London's middle-of-the-night Fajr at GMT
        assertEquals("12:02 am", times(51.5074, -0.1278, 0, MWL, 0, 1, 1, 2025, 6, 21).get(0));
    }

    @Test
    public void tuneMovesEachTimeByItsOwnMinutes() {
        PrayTime p = new PrayTime(getApplication(), 21.4225, 39.8262, 3, UMM_AL_QURA, 0, 1, 0);
        p.tune(new int[]{1, -2, 3, -4, 5, -6, 7});
        assertEquals(Arrays.asList("04:12", "05:37", "12:26", "15:38", "19:11", "19:00", "20:43"),
                p.getPrayerTimes(new GregorianCalendar(2025, 5, 21)));
    }
}
