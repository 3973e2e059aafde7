/*
 * Checks the main screen for a saved Cairo location: the address, the next-prayer line and
 * countdown, today's pager page with both dates and six prayer rows, and the dialogs a row opens.
 * A second test checks that a clock tick shows the place's local time, and that ticks and pages
 * stop once another screen replaces the main one. Expected values are recomputed here from
 * PrayTime, HijriLib and the app's string arrays, so the checks follow the real date and clock.
 */
package com.mivaro.islamicprayertimes;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.AboutFragment;
import com.mivaro.islamicprayertimes.inc.FragmentContent;
import com.mivaro.islamicprayertimes.inc.HijriLib;
import com.mivaro.islamicprayertimes.inc.PrayTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayScreenTest {

    private static final double LAT = 30.0444, LNG = 31.2357;
    /**
     * Positions in PrayTime's seven-time list that the screen shows as its six rows; position 4 is
     * left out, as in WidgetTest's slots.
     */
    private static final int[] SHOWN = {0, 1, 2, 3, 5, 6};

    /** Cairo's times (default settings: Umm al-Qura, Shafii, middle of the night) of cal's date. */
    private static ArrayList<String> times(Calendar cal, int format) {
        // The last argument picks the text form: 0 gives "HH:mm", which next parses, and 1 gives
        // the form the screen displays.
        return new PrayTime(getApplication(), LAT, LNG, 2.0, 4, 0, 1, format).getPrayerTimes(cal);
    }

    /** {index, line, instant} of the next prayer after now, found from Cairo's own clock. */
    private static String[] next(long now) {
        // Fixed +2 h zone matching the 2.0 offset given to PrayTime and saved for the location, so
        // dates are Cairo's, not the test machine's.
        Calendar day = Calendar.getInstance(new SimpleTimeZone(2 * 3600000, "Cairo"));
        day.setTimeInMillis(now);
        // Looks at today and tomorrow, so after the last shown time of the day the answer is
        // tomorrow's first one.
        for (int d = 0; d < 2; d++, day.add(Calendar.DATE, 1)) {
            ArrayList<String> t24 = times(day, 0);
            for (int i : SHOWN) {
                Calendar at = (Calendar) day.clone();
                // Format 0 text "HH:mm": characters 0-1 are the hour, and the minute starts at 3.
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t24.get(i).substring(0, 2)));
                at.set(Calendar.MINUTE, Integer.parseInt(t24.get(i).substring(3)));
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                // The first shown time strictly later than now wins, taken in SHOWN's order.
                if (at.getTimeInMillis() > now) {
                    String name = getApplication().getResources().getStringArray(R.array.prayerTimesNames)[i];
                    // Returns the index, the line as the screen writes it ("<name> at <time>") and
                    // the instant in millis for the countdown check.
                    return new String[]{String.valueOf(i), name + " at " + times(day, 1).get(i),
                            String.valueOf(at.getTimeInMillis())};
                }
            }
        }
        // Reached only if neither day has a shown time after now.
        throw new AssertionError();
    }

    @Test
    public void todayShowsAddressNextPrayerDatesAndSixTimes() throws Exception {
        Screens.saveLocation(getApplication(), "Egypt", "Cairo", LAT, LNG, "2.0");
        // before and after bracket the launch, since the screen picked its next prayer at some
        // instant in between.
        long before = System.currentTimeMillis();
        MainActivity activity = Screens.launch();
        long after = System.currentTimeMillis();

        assertEquals("Egypt, Cairo", ((TextView) activity.findViewById(R.id.textViewMainAddress)).getText().toString());
        String line = ((TextView) activity.findViewById(R.id.textViewNextPrayerTimeMain)).getText().toString();
        String timer = ((TextView) activity.findViewById(R.id.textViewNextPrayerTimerMain)).getText().toString();
        // If a prayer time falls between before and after, either instant could be the one the
        // screen used, so the line decides which is expected.
        String[] expected = next(after)[1].equals(line) ? next(after) : next(before);
        assertEquals(expected[1], line);
        // "-HH:MM" left from the moment the screen was made
        assertTrue(timer, timer.matches("-\\d\\d:\\d\\d"));
        // Turns "-HH:MM" into minutes, e.g. "-01:05" gives 65.
        long left = Integer.parseInt(timer.substring(1, 3)) * 60 + Integer.parseInt(timer.substring(4)), at = Long.parseLong(expected[2]);
        // Whole minutes from after to the prayer and from before to it bound the shown value,
        // since the screen's moment lies between them.
        assertTrue(timer, (at - after) / 60000 <= left && left <= (at - before) / 60000);

        // today's page of the pager
        Calendar today = Calendar.getInstance();
        // Builds the page's date text: weekday name (DAY_OF_WEEK is 1 for Sunday, hence -1),
        // two-digit day, month name and year.
        String gre = getApplication().getResources().getStringArray(R.array.week_days)[today.get(Calendar.DAY_OF_WEEK) - 1]
                + String.format(" %02d ", today.get(Calendar.DATE))
                + getApplication().getResources().getStringArray(R.array.gre_months)[today.get(Calendar.MONTH)]
                + " " + today.get(Calendar.YEAR);
        View page = null;
        // The pager also holds neighbouring pages, so today's page is found by its date text,
        // checking only fragments whose view exists.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments())
            if (f instanceof FragmentContent && f.getView() != null
                    && gre.equals(((TextView) f.getView().findViewById(R.id.textViewGreDate)).getText().toString()))
                page = f.getView();
        assertNotNull("no page shows " + gre, page);
        // GregToHijri takes a 1-based month and returns {day, month, year}, with the month 1-based
        // as the -1 below shows.
        ArrayList<Integer> h = new HijriLib().GregToHijri(today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
        assertEquals(h.get(0) + " " + getApplication().getResources().getStringArray(R.array.hijri_months)[h.get(1) - 1] + " " + h.get(2),
                ((TextView) page.findViewById(R.id.textViewHijri)).getText().toString());

        ListView rows = page.findViewById(R.id.listViewPrayer);
        assertEquals(6, rows.getAdapter().getCount());
        ArrayList<String> t = times(today, 1);
        // Only the row of the next prayer may carry this color; expected[0] is its index.
        int selected = ContextCompat.getColor(activity, R.color.colorSelected);
        for (int r = 0; r < 6; r++) {
            View row = rows.getAdapter().getView(r, null, rows);
            TextView time = row.findViewById(R.id.textViewPrayTime);
            assertEquals(t.get(SHOWN[r]), time.getText().toString());
            assertEquals("row " + r, SHOWN[r] == Integer.parseInt(expected[0]), time.getCurrentTextColor() == selected);
        }

        // a row opens the alert modes, its clock the prayer's own dialog
        Screens.click(rows.getChildAt(0).findViewById(R.id.rLonePrayerLine));
        assertNotNull(Screens.dialog(activity, "alertingModeFragment"));
        Screens.click(rows.getChildAt(0).findViewById(R.id.analog_clock));
        View one = Screens.dialog(activity, "onePrayerFragment");
        assertEquals("Fajr", ((TextView) one.findViewById(R.id.textViewDialogPrayerNameShort)).getText().toString());
        assertEquals(t.get(0), ((TextView) one.findViewById(R.id.textViewDialogPrayerShort)).getText().toString());

        // the same date a year back marks no prayer and shows no alert icons
        today.add(Calendar.YEAR, -1);
        // A page for a past date replaces the whole container; commitNow makes its views available
        // at once.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentContent.newInstance(today.getTimeInMillis())).commitNow();
        // With the pager gone, this page's list is the one the activity finds.
        rows = activity.findViewById(R.id.listViewPrayer);
        for (int r = 0; r < 6; r++) {
            View row = rows.getAdapter().getView(r, null, rows);
            assertNotEquals(selected, ((TextView) row.findViewById(R.id.textViewPrayTime)).getCurrentTextColor());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewIconOneTimeSound).getVisibility());
        }
    }

    @Test
    public void aTickShowsTheLocalTimeOfThatTickAndTheTicksAndPagesEndWithTheScreen() throws Exception {
        // a zone whose clock reads hh:mm:57 now, so the first tick, 10 s on, falls in the next minute
        long now = System.currentTimeMillis(), offset = Math.floorMod(57000 - now, 60000L);
        // The offset is saved in hours, e.g. 37000 ms is about 0.0103.
        Screens.saveLocation(getApplication(), "Egypt", "Cairo", LAT, LNG, String.valueOf(offset / 3600000.0));
        MainActivity activity = Screens.launch();
        // The label follows real time, so sleeping until 3.5 s past now puts the place's clock at
        // :00.5 of the next minute; the looper then runs the tick.
        Thread.sleep(Math.max(0, now + 3500 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Calendar local = Calendar.getInstance(new SimpleTimeZone((int) offset, "Location"));
        int h = local.get(Calendar.HOUR_OF_DAY);
        // 12-hour form without a suffix: 13 shows as 1, while 12 and 0 stay as they are.
        assertEquals(activity.getString(R.string.city_local_time) + String.format("%02d:%02d", h > 12 ? h - 12 : h, local.get(Calendar.MINUTE)),
                ((TextView) activity.findViewById(R.id.textViewMainAddress)).getText().toString());

        // The container still holds the main screen here; its h handler carries the ticks checked
        // below.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Opening the About screen takes the main screen out of the container.
        QiblaAboutTest.open(activity, 5, AboutFragment.class);
        assertFalse(main.h.hasMessages(0)); // a posted runnable is a message with what 0
        // No FragmentContent page may outlive the main screen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof FragmentContent);
    }
}
