/*
 * Covers two Settings dialogs. The alert-mode dialog's taps change Fajr's stored mode index and
 * its icon colours. The silent-mode dialog first asks for Do Not Disturb access through the
 * notification-policy settings screen, then stores a per-prayer on flag and minute range. Each
 * test saves a Cairo location, opens Settings, taps one row and reads the active settings row back
 * through DataBaseH after each step.
 */
package com.mivaro.islamicprayertimes;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen's alert-mode and silent-mode dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AlertAndSilentModeTest {

    private final Context cx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by tapSettingsRow, so each test calls that before touching the activity.
     */
    private MainActivity a;

    @Before
    public void savedLocation() {
        // Gives Settings an active location row to read and write.
        Screens.saveLocation(cx, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
    }

    @Test
    public void alertModeTapTogglesTheStoredFlagAndTheIconColour() throws Exception {
        tapSettingsRow(R.id.llAlertingSetting);
        View d = Screens.dialog(a, "alertingModeFragment");
        TextView notifi = d.findViewById(R.id.tvi_fajer_notifi);
        TextView sound = d.findViewById(R.id.tvi_fajer_sound);
        int green = ContextCompat.getColor(cx, R.color.greenColor);
        int silver = ContextCompat.getColor(cx, R.color.SilverDark);
        assertEquals(green, notifi.getCurrentTextColor()); // the default: notification only

        // Flag triples run in the order sound, notification, third. The first notification tap
        // clears to (0,0,0), the second sets notification again, and a sound tap then gives
        // (1,1,0).
        Screens.click(notifi);
        assertFajrFlags(0, 0, 0);
        assertEquals(silver, notifi.getCurrentTextColor());
        Screens.click(notifi);
        assertFajrFlags(0, 1, 0);
        assertEquals(green, notifi.getCurrentTextColor());
        Screens.click(sound);
        assertFajrFlags(1, 1, 0);
        assertEquals(green, sound.getCurrentTextColor());
        // Dhuhr's stored mode stays "2", so the taps touched only Fajr's column.
        assertEquals("2", setting(DataBaseH.S_DHUHR));
    }

    @Test
    public void silentModeWithoutDndAccessAsksTheSystemFirst() throws Exception {
        tapSettingsRow(R.id.llIqamaModeSettings);
        // Without policy access the row's description turns red and no dialog opens; instead the
        // notification-policy settings screen is started for a result.
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.textViewIqamaModeDesSett)).getCurrentTextColor());
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, asked.getAction());
        assertNull(Screens.dialog(a, "demoFragment"));

        // Access is granted and then the result is delivered, which is what makes the dialog
        // appear; settle lets the activity handle the result first.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
        Screens.settle();
        assertNotNull(Screens.dialog(a, "demoFragment"));
    }

    @Test
    public void silentModeSwitchesAllAndOnePrayerAndStoresADraggedRange() throws Exception {
        // Access is granted before the tap, so the dialog opens straight away.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        tapSettingsRow(R.id.llIqamaModeSettings);
        assertNotNull(Screens.dialog(a, "demoFragment"));
        DemoFragment dialog = (DemoFragment) a.getSupportFragmentManager().findFragmentByTag("demoFragment");
        ViewPager pager = dialog.getView().findViewById(R.id.pager111);

        // Each colon-separated entry of the stored string is "flag,start,end" for one prayer. The
        // "all" box on page 0 turns every flag on, as the last entry at index 7 shows.
        Screens.click(page(dialog, 0).findViewById(R.id.textViewIconIqamaMode)); // "all"
        assertEquals("1,1,10", iqama(7));

        // The pager creates the Dhuhr page only once it is near the current item, so page(dialog,
        // 2) must come after this move.
        pager.setCurrentItem(2); // Dhuhr
        Screens.settle();
        View dhuhr = page(dialog, 2);
        // With "all" on, the Dhuhr page shows its all-active marker.
        assertEquals(View.VISIBLE, dhuhr.findViewById(R.id.textViewAllIsActive).getVisibility());
        TextView box = dhuhr.findViewById(R.id.textViewIconIqamaMode);
        Screens.click(box);
        assertEquals(cx.getString(R.string.CheckedBox), box.getText().toString());
        assertEquals("1,1,10", iqama(2));

        // the bar shows 1..59 and the stored end one higher: 1..9 for the default "1,10"
        View bar = dhuhr.findViewById(R.id.mRangeSeekBarIqamaMode);
        // Moving the lower thumb from 1 to 5 stores start 5. Moving the upper thumb from 9 to 30
        // stores end 31, one above the value shown.
        drag(bar, 1, 5);
        assertEquals("1,5,10", iqama(2));
        drag(bar, 9, 30);
        assertEquals("1,5,31", iqama(2));
        assertEquals("Starts 5 min after the athan", ((TextView) dhuhr.findViewById(R.id.text_range_minIqamaMode)).getText().toString());
        // The duration text is end minus start: 31 - 5 = 26.
        assertEquals("Lasts 26 min", ((TextView) dhuhr.findViewById(R.id.text_range_maxIqamaMode)).getText().toString());

        pager.setCurrentItem(0);
        Screens.settle();
        Screens.click(page(dialog, 0).findViewById(R.id.textViewIconIqamaMode));
        // The second "all" tap clears every flag except Dhuhr's. Dhuhr's entry at index 2 keeps
        // flag 1 and its dragged range.
        assertEquals("0,1,10:0,1,10:1,5,31:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10", setting(DataBaseH.S_IQAMA_STATUS));
    }

    /** Opens Settings from the drawer and taps one of its rows. */
    private void tapSettingsRow(int row) throws Exception {
        a = Screens.launch();
        // QiblaAboutTest.open is given drawer index 4 and the Settings fragment class.
        QiblaAboutTest.open(a, 4, SettFragment.class);
        Screens.click(a.findViewById(row));
    }

    private static View page(DemoFragment dialog, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page not
        // yet created is not found, and the getView call then fails.
        return dialog.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager111 + ":" + position).getView();
    }

    /** Drags a thumb as a finger would, from the point where the bar draws a value to another's. */
    private static void drag(View bar, int from, int to) {
        // Sends a down at the start value, one move at the midpoint and an up at the end value, 50
        // ms apart at y = 5.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x(bar, from), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x(bar, (from + to) / 2), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x(bar, to), 5, 0));
        Screens.settle();
    }

    private static float x(View bar, int value) {
        // Spreads values 1 to 59 over the width less a 10 dp margin on each side, in 58 steps. At
        // width 600 px and density 1, value 30 lands at 10 + 580 × 29 / 58 = 300.
        float thumb = 10 * bar.getResources().getDisplayMetrics().density;
        return thumb + (bar.getWidth() - 2 * thumb) * (value - 1) / 58f;
    }

    private String iqama(int index) {
        // The entry index follows prayer order: 0 is Fajr and 2 is Dhuhr.
        return setting(DataBaseH.S_IQAMA_STATUS).split(":")[index];
    }

    private void assertFajrFlags(int... flags) {
        // S_FAJR holds an index into GlobalFunctions' table of flag triples.
        int mode = Integer.parseInt(setting(DataBaseH.S_FAJR));
        assertArrayEquals(flags, new GlobalFunctions().getPrayerTimesModePossiobalArray()[mode]);
    }

    private String setting(String column) {
        // Opens a new DataBaseH on each call to read the active row.
        return new DataBaseH(cx).getOneRowSettingActive().get(column);
    }
}
