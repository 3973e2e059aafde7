package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.TimeZoneUtil;
import com.mivaro.islamicprayertimes.stubs.PlacesServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the job tests share: the stand-in server, a saved location, the launcher start and
 * running the main looper while the app's background tasks finish.
 */
final class Screens {

    private static PlacesServer server;

    private Screens() {
    }

    /** Starts the stand-in server once and points the app at it. */
    static void useServer() throws java.io.IOException {
        if (server == null) {
            server = PlacesServer.start(0);
        }
        System.setProperty("prayertimes.server", server.baseUrl());
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    static MainActivity launch() {
        Context cx = RuntimeEnvironment.getApplication();
        Intent launcher = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper a few rounds, letting background tasks post their results. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        settle();
    }

    static void click(View v) {
        assertTrue(v.performClick());
        settle();
    }

    /** The content view of the dialog fragment shown under the tag. */
    static View dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }

    /** Saves an active location with one time-zone row, as a chosen search result does. */
    static void saveLocation(Context cx, String country, String city, double lat, double lng, String gmt) {
        DataBaseH db = new DataBaseH(cx);
        Map<String, String> row = new HashMap<>();
        row.put(DataBaseH.S_COUNTRY, country);
        row.put(DataBaseH.S_CITY, city);
        row.put(DataBaseH.S_FORMATTED_ADDRESS, city + ", " + country);
        row.put(DataBaseH.S_LAT, String.valueOf(lat));
        row.put(DataBaseH.S_LNG, String.valueOf(lng));
        db.insertSettings(row);
        ArrayList<TimeZoneUtil> zones = new ArrayList<>();
        zones.add(new TimeZoneUtil(18000101, gmt));
        db.fullUpdateTimeZoneTable(zones);
        db.close();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
