/*
 * Checks the monthly timetable screen against times computed directly with PrayTime for Cairo. The
 * test opens the screen from the drawer and checks the current month. It then uses the year and
 * month picker to move to February of next year and checks again. assertTable reads the header
 * label and every day row of the list adapter, and compares each shown time with the matching
 * entry of PrayTime's list for that date.
 */
package com.mivaro.islamicprayertimes;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.PrayTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class MonthTableTest {

    /**
     * The six time columns of a row, matched by position with SHOWN.
     */
    private static final int[] COLUMNS = {R.id.textViewListFajer, R.id.textViewListSunrise, R.id.textViewListPrayerDahur,
            R.id.textViewListPrayerAsr, R.id.textViewListPrayerMaghrib, R.id.textViewListPrayerIsha};
    /**
     * Indexes into PrayTime's list for each column. Index 4 is not displayed, so the fifth column
     * reads index 5 and the last reads index 6.
     */
    private static final int[] SHOWN = {0, 1, 2, 3, 5, 6};

    /** Clicks the drawer row that shows this name, as a user does. */
    static void openFromDrawer(MainActivity activity, String name) {
        ListView menu = activity.findViewById(R.id.nav_menu);
        // Only rows already laid out as children of the list are searched, and they match by their
        // shown text, so the name must be given in the current language.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString())) {
                Screens.click(row.findViewById(R.id.oneItemCategoryConteiner));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + name);
    }

    /** The table holds a header, then one row per day of the month with Cairo's times (12-hour, no suffix). */
    private static void assertTable(MainActivity activity, int year, int month) {
        String[] months = activity.getResources().getStringArray(R.array.gre_months);
        // The month is a zero-based index into the gre_months array, the same numbering
        // Calendar.MONTH uses.
        assertEquals("Change month: " + year + "/" + months[month],
                ((TextView) activity.findViewById(R.id.buttPickMonth)).getText().toString());
        ListView list = activity.findViewById(R.id.listViewListPrayer);
        ListAdapter table = list.getAdapter();
        // getActualMaximum gives the true length of the month, for example 29 for February in a
        // leap year and 28 otherwise.
        int days = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        // Position 0 is the header, so the adapter holds one item more than the month has days,
        // and day d sits at position d.
        assertEquals(days + 1, table.getCount());
        for (int d = 1; d <= days; d++) {
            View row = table.getView(d, null, list);
            assertEquals(String.format("%02d", d), ((TextView) row.findViewById(R.id.textViewListPrayerDate)).getText().toString());
            // Same coordinates and offset as the saved Cairo location, so the screen and this call
            // should agree for each date.
            List<String> t = new PrayTime(activity, 30.0444, 31.2357, 2.0, 4, 0, 1, 2)
                    .getPrayerTimes(new GregorianCalendar(year, month, d));
            for (int c = 0; c < 6; c++)
                assertEquals(t.get(SHOWN[c]), ((TextView) row.findViewById(COLUMNS[c])).getText().toString());
        }
    }

    @Test
    public void monthTableListsEveryDayOfThePickedMonth() throws Exception {
        Screens.saveLocation(getApplication(), "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        final MainActivity activity = Screens.launch();
        openFromDrawer(activity, "Monthly timetable");
        Screens.waitFor(() -> activity.findViewById(R.id.listViewListPrayer) != null);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertTable(activity, year, now.get(Calendar.MONTH));

        Screens.click(activity.findViewById(R.id.buttPickMonth));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView up = picker.findViewById(R.id.textViewUpYear), down = picker.findViewById(R.id.textViewDownYear);
        assertEquals("+", up.getText().toString());
        // The minus label is the Unicode minus sign, not an ASCII hyphen.
        assertEquals("\u2212", down.getText().toString());
        Screens.click(up);
        Screens.click(up);
        Screens.click(down);
        // Two steps up and one down leave the picker one year ahead of the current year.
        assertEquals(String.valueOf(year + 1), ((TextView) picker.findViewById(R.id.textViewResultYear)).getText().toString());
        TextView month = picker.findViewById(R.id.textViewResultMonth);
        // At most twelve steps are tried. If the label never reads February, the loop ends and the
        // table check fails instead of the test hanging.
        for (int i = 0; i < 12 && !"February".equals(month.getText().toString()); i++)
            Screens.click(picker.findViewById(R.id.textViewDownMonth));
        Screens.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTable(activity, year + 1, Calendar.FEBRUARY);
    }
}
