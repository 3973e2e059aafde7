/*
 * Opens the time-adjusting dialog from Settings and moves the Fajr and Isha seek bars. It then
 * checks three things: the times shown in the dialog, the offsets saved in the active settings
 * row, and today's row of the monthly table. Each expected time is computed directly with PrayTime
 * for the same Cairo location.
 */
package com.mivaro.islamicprayertimes;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.PrayTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class AdjustTimesTest {

    /** Today's Cairo time of prayer i (computed at 24 hours) moved by minutes, in the pattern. */
    private static String moved(int i, int minutes, String pattern) throws Exception {
        Calendar today = Calendar.getInstance();
        // Uses the same coordinates and "2.0" offset that the test saves with
        // Screens.saveLocation, so expected and shown times come from matching inputs; the test
        // reads indices 0, 2 and 6 as Fajr, Dhuhr and Isha.
        String hhmm = new PrayTime(getApplication(), 30.0444, 31.2357, 2.0, 4, 0, 1, 0).getPrayerTimes(today).get(i);
        Calendar at = Calendar.getInstance();
        // Parsing only "HH:mm" puts the time on a fixed day; adding minutes may cross midnight,
        // but only the time is formatted back. E.g. "04:27" plus 10 with "h:mm a" gives "4:37 AM",
        // lowercased to "4:37 am".
        at.setTime(new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(hhmm));
        at.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(at.getTime()).toLowerCase(Locale.ENGLISH);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void seekBarsMoveTheTimesAndSaveKeepsTheOffsets() throws Exception {
        Screens.saveLocation(getApplication(), "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        final MainActivity activity = Screens.launch();
        MonthTableTest.openFromDrawer(activity, "Settings");
        // The Settings row appears only after the drawer switch has settled, hence the wait.
        Screens.waitFor(() -> activity.findViewById(R.id.llAdjustingPrayerTimes) != null);
        Screens.click(activity.findViewById(R.id.llAdjustingPrayerTimes));
        View dialog = Screens.dialog(activity, "adjustingPrayerTimesFragment");
        assertEquals(moved(0, 0, "h:mm a"), text(dialog, R.id.tvATFajer));
        assertEquals(moved(6, 0, "h:mm a"), text(dialog, R.id.tvATTIsha));

        // the bars run from -15 to +15 minutes around their middle
        ((SeekBar) dialog.findViewById(R.id.seekBarATFajer)).setProgress(15 + 10);
        ((SeekBar) dialog.findViewById(R.id.seekBarATIsha)).setProgress(15 - 5);
        assertEquals(moved(0, 10, "h:mm a"), text(dialog, R.id.tvATFajer));
        assertEquals(moved(6, -5, "h:mm a"), text(dialog, R.id.tvATTIsha));
        Screens.click(dialog.findViewById(R.id.buttonATSave));

        DataBaseH db = new DataBaseH(activity);
        // Seven comma-separated offsets, with Fajr first and Isha last; the untouched middle ones
        // stay 0.
        assertEquals("10,0,0,0,0,0,-5", db.getOneRowSettingActive().get(DataBaseH.S_ADJUSTING_TIME));
        db.close();
        // today's row of the month table shows the moved times (12-hour without suffix)
        MonthTableTest.openFromDrawer(activity, "Monthly timetable");
        Screens.waitFor(() -> activity.findViewById(R.id.listViewListPrayer) != null);
        ListView table = activity.findViewById(R.id.listViewListPrayer);
        // The day of the month is passed directly as the adapter position of today's row.
        View today = table.getAdapter().getView(Calendar.getInstance().get(Calendar.DATE), null, table);
        assertEquals(moved(0, 10, "h:mm"), text(today, R.id.textViewListFajer));
        // Dhuhr's unmoved time shows that neither offset was applied to it.
        assertEquals(moved(2, 0, "h:mm"), text(today, R.id.textViewListPrayerDahur));
        assertEquals(moved(6, -5, "h:mm"), text(today, R.id.textViewListPrayerIsha));
    }
}
