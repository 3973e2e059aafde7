/*
 * Checks how GlobalFunctions.getNextPrayerTime and DataBaseH's zone lookup read the saved
 * settings. save writes one location row and replaces the time-zone table. The next-prayer tests
 * pick offsets from the current UTC time so that the place's clock reads a chosen time. They then
 * compare the next prayer's index, date, text and time left.
 */
package com.mivaro.islamicprayertimes.inc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionsTest {

    /** Saves the active location with its time-zone rows, {yyyyMMdd, "hours"} each. */
    private static DataBaseH save(double lat, double lng, String customOffset, Object[]... zones) {
        // Returned open, so callers close it.
        DataBaseH db = new DataBaseH(getApplication());
        Map<String, String> row = new HashMap<>();
        row.put(DataBaseH.S_COUNTRY, "C");
        row.put(DataBaseH.S_CITY, "City");
        row.put(DataBaseH.S_FORMATTED_ADDRESS, "City, C");
        row.put(DataBaseH.S_LAT, String.valueOf(lat));
        row.put(DataBaseH.S_LNG, String.valueOf(lng));
        row.put(DataBaseH.S_CUSTOM_OFFSET_VALUE, customOffset);
        db.insertSettings(row);
        ArrayList<TimeZoneUtil> list = new ArrayList<>();
        for (Object[] z : zones)
            list.add(new TimeZoneUtil((Integer) z[0], (String) z[1]));
        db.fullUpdateTimeZoneTable(list);
        return db;
    }

    @Test
    public void afterIshaTheNextPrayerIsTomorrowsFajr() {
        // A place on the equator whose offset makes its clock read about 23:30 now.
        Calendar utc = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));
        int nowMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Minutes to add to UTC so the place reads 23:30, in [-720, 720): at UTC 10:00 (600), 810
        // becomes 90 - 720 = -630, that is -10.5 h.
        int offset = ((23 * 60 + 30 - nowMinutes) % 1440 + 1440 + 720) % 1440 - 720;
        double hours = offset / 60.0;
        // Longitude of hours * 15 keeps solar noon at 12:00 on the place's clock.
        save(0, hours * 15, "0", new Object[]{18000101, String.valueOf(hours)}).close();

        NextPrayerTime next = new GlobalFunctions(getApplication()).getNextPrayerTime();

        // Tomorrow by the place's clock, whose date may differ from UTC's.
        Calendar tomorrow = Calendar.getInstance(new SimpleTimeZone(offset * 60000, "Place"));
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(0, next.getIndex());
        assertEquals("Fajr", next.getNextPrayerName());
        assertEquals(tomorrow.get(Calendar.DATE), next.getNextCal().get(Calendar.DATE));
        // Format 1 matches the text the next prayer carries.
        assertEquals(new PrayTime(getApplication(), 0, hours * 15, hours, 4, 0, 1, 1).getPrayerTimes(tomorrow).get(0),
                next.getNextPrayerTimeAsString());
        // From about 23:30 to a Fajr near 05:00 is about 5.5 h, so 4 to 7 h is allowed.
        assertTrue(next.getRestTime() / 60000 + " min", next.getRestTime() > 4 * 3600000 && next.getRestTime() < 7 * 3600000);
    }

    @Test
    public void anIshaPastMidnightIsTheNextPrayerBeforeAndAfterMidnight() {
        // On the equator with a clock 5 h ahead of the sun: Maghrib near 23:00, Isha 90 minutes later.
        DataBaseH db = save(0, 0, "0");
        Calendar utc = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));
        int nowMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        for (int clock : new int[]{23 * 60 + 30, 5}) {
            // Offset in [-420, 1020) minutes: at UTC 10:00 a clock of 00:05 gives 845 min, about
            // 14.08 h.
            double hours = (((clock - nowMinutes) % 1440 + 1440 + 420) % 1440 - 420) / 60.0;
            Map<String, String> lng = new HashMap<>();
            // Putting the longitude 5 h behind the offset moves sunset to about 23:00 on the
            // place's clock.
            lng.put(DataBaseH.S_LNG, String.valueOf((hours - 5) * 15));
            db.updateSettings(lng);
            ArrayList<TimeZoneUtil> zone = new ArrayList<>();
            zone.add(new TimeZoneUtil(18000101, String.valueOf(hours)));
            db.fullUpdateTimeZoneTable(zone);

            NextPrayerTime next = new GlobalFunctions(getApplication()).getNextPrayerTime();
            // At 23:30 Isha, near 00:30, is still ahead, and at 00:05 it is ahead too, so index 6
            // holds on both sides of midnight.
            assertEquals(clock + " local", 6, next.getIndex());
            assertTrue(next.getRestTime() / 60000 + " min", next.getRestTime() < 90 * 60000);
        }
        db.close();
    }

    @Test
    public void daylightSavingSettingShiftsTheOffsetOfEveryDate() {
        DataBaseH db = save(30, 31, "0", new Object[]{18000101, "2.0"}, new Object[]{20250330, "3.0"});
        String[] expected = {"2.0", "3.0", "3.0", "4.0", "1.0", "2.0"};
        for (int custom = 0; custom < 3; custom++) {
            Map<String, String> change = new HashMap<>();
            change.put(DataBaseH.S_CUSTOM_OFFSET_VALUE, String.valueOf(custom));
            db.updateSettings(change);
            // 20250329 still uses the 18000101 row and 20250330 the new one, while custom value 1
            // adds an hour and 2 takes one away.
            assertEquals(expected[custom * 2], db.getClosestDateTimeZone(20250329).getTzgmt());
            assertEquals(expected[custom * 2 + 1], db.getClosestDateTimeZone(20250330).getTzgmt());
        }
        db.close();
    }
}
