/*
 * Checks the Qibla and About screens opened from the drawer. For Qibla, the test sends orientation
 * events through the SensorManager shadow. It then reads the heading text, the compass face's
 * rotation animation and the shown bearing, which must match known bearings from London, New York
 * and Jakarta. An orientation sensor is added before each test. The lifecycle part checks that
 * pause removes the screen's listener and resume adds it back.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.AboutFragment;
import com.mivaro.islamicprayertimes.inc.DataBaseH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Qibla and About screens. */
@RunWith(RobolectricTestRunner.class)
public class QiblaAboutTest {

    private final Context cx = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) cx.getSystemService(Context.SENSOR_SERVICE);
    /**
     * One sensor instance is shared by setup, the events sent and the listener checks, so
     * hasListener can be asked about this exact sensor.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    @Test
    public void qiblaShowsLocationAndBearingAndTurnsWithTheOrientationSensor() throws Exception {
        Screens.saveLocation(cx, "United Kingdom", "London", 51.5074, -0.1278, "0.0");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        MainActivity a = openQibla(app.get());
        assertEquals("51.5074", text(a, R.id.textViewQibalLat));
        // The coordinates are shown as stored, including the minus sign of a western longitude.
        assertEquals("-0.1278", text(a, R.id.textViewQibalLong));

        turnPhone(90);
        assertEquals("Heading from north: 90.0\u00b0", text(a, R.id.textViewHead));
        // the face turns back by the heading, so its north stays north
        Object turn = a.findViewById(R.id.rL_Compass).getAnimation();
        // Reads the animation's end angle by reflection. A heading of 90 gives -90.
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0f);
        assertBearing(a, 118.99);

        // leaving the app stops the sensor, coming back starts it again
        QiblaFragment qibla = (QiblaFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        app.pause();
        assertFalse(shadowOf(sensors).hasListener(qibla));
        app.resume();
        // Resuming registers the same fragment again, for the orientation sensor in particular.
        assertTrue(shadowOf(sensors).hasListener(qibla, orientation));
    }

    @Test
    public void qiblaBearingFromNewYorkAndJakarta() throws Exception {
        Screens.saveLocation(cx, "United States", "New York", 40.7128, -74.0060, "-5.0");
        MainActivity a = openQibla(Screens.launch());
        turnPhone(0);
        assertBearing(a, 58.48);

        DataBaseH db = new DataBaseH(cx);
        Map<String, String> row = db.getOneRowSettingActive();
        row.put(DataBaseH.S_LAT, "-6.2088");
        row.put(DataBaseH.S_LNG, "106.8456");
        // Changing the active row's coordinates and then opening Qibla again makes the new screen
        // read Jakarta without saving a second location.
        db.updateSettings(row);
        // open waits for a different fragment instance, so reopening Qibla from Qibla still waits
        // for a fresh screen that has read the updated row.
        openQibla(a);
        assertEquals("-6.2088", text(a, R.id.textViewQibalLat));
        turnPhone(0);
        assertBearing(a, 295.15); // west of north: 360 - 64.85
    }

    @Test
    public void aboutShowsNameVersionAndDescription() throws Exception {
        MainActivity a = Screens.launch();
        open(a, 5, AboutFragment.class);
        assertEquals("Islamic Prayer Times", text(a, R.id.textViewAboutAppName));
        assertEquals("Version 1.0", text(a, R.id.textViewAboutVersion));
        assertEquals("Prayer times, Qibla direction and athan alerts for any place in the world.",
                text(a, R.id.textViewAboutDescription));
    }

    /**
     * JUnit runs this before each test wherever it is declared, so every test starts with the
     * orientation sensor present.
     */
    @Before
    public void phoneHasAnOrientationSensor() {
        shadowOf(sensors).addSensor(orientation);
    }

    private MainActivity openQibla(MainActivity a) throws Exception {
        open(a, 2, QiblaFragment.class);
        return a;
    }

    /** Taps a drawer row and waits for a new screen of that class. */
    static void open(final MainActivity a, int row, final Class<? extends Fragment> screen) throws Exception {
        // Recording the current screen lets the wait tell a newly created screen from the one
        // already there, even when both have the same class.
        final Fragment before = a.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView menu = a.findViewById(R.id.nav_menu);
        // getChildAt only reaches rows already laid out, so the row index must be one the list has
        // drawn.
        Screens.click(menu.getChildAt(row).findViewById(R.id.oneItemCategoryConteiner));
        Screens.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
            return f != before && screen.isInstance(f) && f.isResumed();
        });
    }

    private void turnPhone(float azimuth) {
        // The first value is the azimuth; the other two stay at zero.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{azimuth, 0, 0}).build(), orientation);
        // Settling lets the screen apply the event to its texts and views before the asserts read
        // them.
        Screens.settle();
    }

    /**
     * The bearing clockwise from north, as both texts show it and the pointer turns; the screen
     * adds a random jitter of up to 0.95 degrees.
     */
    private static void assertBearing(MainActivity a, double expected) {
        String shown = text(a, R.id.textViewQiblaDirection);
        assertTrue(shown, shown.endsWith("\u00b0"));
        double value = Double.parseDouble(shown.substring(0, shown.length() - 1));
        // The lower bound allows for rounding of the shown value and the upper bound for the
        // jitter. For an expected 118.99, values from 118.98 up to below 119.99 pass.
        assertTrue(shown, value >= expected - 0.01 && value < expected + 1);
        assertEquals("Qibla: " + shown, text(a, R.id.textViewQibla));
        float pointer = a.findViewById(R.id.imageViewComppasPointer).getRotation();
        // Adding 360 before the remainder maps a negative rotation into the 0 to 360 range, so it
        // can be compared with the shown bearing. For example, -64.85 becomes 295.15.
        assertEquals(value, (pointer + 360) % 360, 0.006);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
