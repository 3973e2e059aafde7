/*
 * Tests the home-screen widget under Robolectric. Built through the shadow AppWidgetManager, it
 * must show the next prayer with a countdown, the other five prayers and both dates, and open the
 * app on a click. Once enabled, it must schedule a broadcast a minute ahead whose receiver pushes
 * refreshed views. Each case shifts the saved location and the JVM default zone together so that a
 * chosen local hour holds now, and the phone's zone is put back after every test.
 */
package com.mivaro.islamicprayertimes;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.HijriLib;
import com.mivaro.islamicprayertimes.inc.PrayTime;
import com.mivaro.islamicprayertimes.inc.TimeZoneUtil;
import com.mivaro.islamicprayertimes.inc.widget.AlarmManagerBroadcastReceiver;
import com.mivaro.islamicprayertimes.inc.widget.NewAppWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is made, before any test changes the default zone.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();

    @After
    public void restorePhoneZone() {
        // setDefault is JVM-wide, so a shifted zone would otherwise carry into later tests.
        TimeZone.setDefault(phoneZone);
    }

    /** Makes the active location a place on the equator (Fajr ~5:00, Dhuhr 12:00, Asr 15:15, Maghrib 18:05,
     *  Isha 19:35) whose clock reads hour:00 +-30 min now, the phone in its zone. */
    private void placeWhereClockReads(int hour) {
        // Whole-hour UTC offset giving the wanted hour: at UTC 14:20 and hour 9, 9 - 14.33 rounds
        // to -5, floorMod gives 19, and the next line turns it into -5, so the clock reads 09:20.
        int gmt = Math.floorMod((int) Math.round(hour - System.currentTimeMillis() / 3600000.0), 24);
        // Maps 13..23 to -11..-1, keeping the offset within -11..12.
        gmt = gmt > 12 ? gmt - 24 : gmt;
        DataBaseH db = new DataBaseH(app);
        // The first call saves an equator location; later calls only move it.
        if (!db.isThereSettings())
            Screens.saveLocation(app, "Gabon", "Equator", 0, 0, "0.0");
        // 15 degrees of longitude per hour keeps local solar noon near 12:00 whatever the offset.
        db.updateSettings(Collections.singletonMap(DataBaseH.S_LNG, String.valueOf(15 * gmt)));
        // A single zone row dated 18000101 (yyyyMMdd) makes this offset apply to every date.
        db.fullUpdateTimeZoneTable(new ArrayList<>(Collections.singletonList(new TimeZoneUtil(18000101, gmt + ".0"))));
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(gmt)));
    }

    private String text(View widget, String id) {
        // Looks the id up by name so slot ids can be built as strings such as
        // "appwidget_prayername_3".
        return ((TextView) widget.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
    }

    /** Next prayer in its views, the other five in slots 1..5 (never Sunset), both dates. */
    private void assertFilled(View widget, int next) {
        // Times are recomputed from the saved settings through GlobalFunctions, in the format
        // those settings give.
        List<String> times = new GlobalFunctions(app).loadPrayerTimes().getPrayerTimes(Calendar.getInstance());
        Resources res = app.getResources();
        String[] names = res.getStringArray(R.array.prayerTimesNames);
        assertEquals(names[next], text(widget, "appwidget_nextprayer_name"));
        assertEquals(times.get(next), text(widget, "appwidget_nextprayer_time"));
        // Slots fill in order, skipping the next prayer: with next 2, prayers 0, 1, 3, 5 and 6 go
        // to slots 1 to 5.
        int slot = 1;
        for (int prayer : new int[]{0, 1, 2, 3, 5, 6}) {
            if (prayer != next) {
                assertEquals(names[prayer], text(widget, "appwidget_prayername_" + slot));
                assertEquals(times.get(prayer), text(widget, "appwidget_prayertime_" + slot++));
            }
        }
        LocalDate today = LocalDate.now();
        // getValue is 1 for Monday through 7 for Sunday, so % 7 puts Sunday at index 0 of
        // week_days.
        assertEquals(res.getStringArray(R.array.week_days)[today.getDayOfWeek().getValue() % 7] + " "
                + String.format("%02d ", today.getDayOfMonth()) + res.getStringArray(R.array.gre_months)[today.getMonthValue() - 1]
                + " " + today.getYear(), text(widget, "appwidget_gerij_date"));
        List<Integer> hijri = new HijriLib().GregToHijri(today.getDayOfMonth(), today.getMonthValue(), today.getYear());
        assertEquals(hijri.get(0) + " " + res.getStringArray(R.array.hijri_months)[hijri.get(1) - 1]
                + " " + hijri.get(2), text(widget, "appwidget_hijri_date"));
    }

    private static String countdown(long millis) {
        // Hours, then minutes, both truncated: 3725000 ms gives "-01:02".
        return String.format("-%02d:%02d", millis / 3600000, millis / 60000 % 60);
    }

    @Test
    public void widgetShowsNextPrayerCountdownOtherPrayersAndDatesAndOpensTheApp() {
        // With the clock near 09:00, the next prayer is Dhuhr (near 12:00), index 2.
        placeWhereClockReads(9);
        PrayTime prayTime = new GlobalFunctions(app).loadPrayerTimes();
        // Format 0 gives "HH:mm", which LocalTime.parse accepts.
        prayTime.setTimeFormat(0);
        // Today's Dhuhr in the default zone, which placeWhereClockReads set to the place's offset.
        long dhuhr = LocalDate.now().atTime(LocalTime.parse(prayTime.getPrayerTimes(Calendar.getInstance()).get(2)))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // before and after bracket widget creation, so the shown countdown must equal one of them.
        long before = dhuhr - System.currentTimeMillis();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(NewAppWidget.class, R.layout.new_app_widget));
        long after = dhuhr - System.currentTimeMillis();

        assertFilled(widget, 2);
        assertTrue(Arrays.asList(countdown(before), countdown(after)).contains(text(widget, "appwidget_rest_time")));

        // performClick returns true only when a click listener is set, which here starts the
        // activity checked next.
        assertTrue(widget.findViewById(R.id.prayerTimeWidget1).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enabledWidgetIsRefreshedByTheReceiverWithIshaAndNeverSunset() throws Exception {
        placeWhereClockReads(9);
        new NewAppWidget().onEnabled(app);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm must fire about a minute from now, within 5 s.
        assertEquals(System.currentTimeMillis() + 60000, alarms.get(0).getTriggerAtMs(), 5000);
        assertTrue(shadowOf(alarms.get(0).operation).isBroadcast());
        Intent broadcast = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Catch what the receiver hands the widget service.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Swaps the manager's service for a proxy that keeps the RemoteViews passed as args[1] of
        // updateAppWidgetProvider and returns null for every call.
        Field service = AppWidgetManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        Class<?> serviceClass = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        final RemoteViews[] pushed = new RemoteViews[1];
        service.set(manager, Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[]{serviceClass},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider"))
                        pushed[0] = (RemoteViews) args[1];
                    return null;
                }));

        // Next prayer Dhuhr, Asr, Maghrib, then tomorrow's Fajr.
        for (int[] c : new int[][]{{9, 2}, {13, 3}, {17, 5}, {22, 0}}) {
            // Each hour is within 30 minutes: 09:00 comes before Dhuhr, 13:00 before Asr 15:15,
            // 17:00 before Maghrib 18:05 and 22:00 after Isha 19:35.
            placeWhereClockReads(c[0]);
            // Cleared so that views from the previous round cannot pass this one.
            pushed[0] = null;
            app.sendBroadcast(broadcast);
            // Lets the receiver's work run before the pushed views are read.
            Screens.settle();
            // apply inflates the pushed RemoteViews into a view tree that assertFilled can search.
            assertFilled(pushed[0].apply(app, null), c[1]);
        }
    }
}
