/*
 * Covers choosing a location: searching by text or by device position, and picking a match on
 * first start or when a location is already saved (update it or add another). It also covers
 * switching between and deleting saved locations. Each test checks the settings and time-zone
 * rows, the main screen's address line, and, through assertAlarmsFor, that the prayer alarms were
 * rescheduled for the new longitude. Screens.useServer runs before each test so searches and
 * time-zone requests are answered. Helpers chain opener click, search, row click, the optional
 * update-or-add question, then a wait for the dialog to close.
 */
package com.mivaro.islamicprayertimes;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.MyServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location jobs (issue 6) against the stand-in geocoding and time-zone server. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same database the app writes, so the app's saved rows are read here.
     */
    private final DataBaseH db = new DataBaseH(app);

    @Before
    public void server() throws Exception {
        Screens.useServer();
    }

    @Test
    public void firstStartSearchesShowsMatchesAndSavesThePickedOne() throws Exception {
        // With no saved location, launching opens the location search dialog at once.
        MainActivity a = Screens.launch();
        View d = Screens.dialog(a, "locationdialogfragment");
        // A query with no match shows the empty-text view and hides the list.
        ListView list = search(d, "atlantis");
        assertEquals(View.VISIBLE, d.findViewById(R.id.textViewListlocation_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        list = search(d, "alexandria");
        assertEquals(View.GONE, d.findViewById(R.id.textViewListlocation_empty).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Expects two matches, kept in the order they were answered.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alexandria, Egypt", rowText(list, 0));
        assertEquals("Alexandria, United States", rowText(list, 1));

        pick(a, list, 0);
        // The first pick creates the only settings row, with no update-or-add question.
        assertEquals(1, db.getAllSettings().size());
        Map<String, String> row = db.getOneRowSettingActive();
        assertEquals(Arrays.asList("Egypt", "EG", "Alexandria", "31.2001", "29.9187", "Africa/Cairo"), Arrays.asList(
                row.get(DataBaseH.S_COUNTRY), row.get(DataBaseH.S_COUNTRY_CODE), row.get(DataBaseH.S_CITY),
                row.get(DataBaseH.S_LAT), row.get(DataBaseH.S_LNG), row.get(DataBaseH.S_TIMEZONE)));
        // Dates are passed as yyyymmdd integers; the mid-January zone row gives +2 hours.
        assertEquals("2.0", db.getClosestDateTimeZone(20260115).getTzgmt());
        assertAlarmsFor(29.9187);
        // The main address puts country before city, the reverse of the search result text.
        assertEquals("Egypt, Alexandria", address(a));
    }

    @Test
    public void updateExistingFromTheDrawerReplacesTheActiveRowAndReloadsTheScreen() throws Exception {
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        MainActivity a = Screens.launch();
        ListView menu = a.findViewById(R.id.nav_menu);
        // The drawer item at position 3 opens the location search; the positive button means
        // update the active row.
        pickWithSavedLocation(a, menu.getAdapter().getView(3, null, menu).findViewById(R.id.oneItemCategoryConteiner),
                "london", 0, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, db.getAllSettings().size());
        assertEquals("London", db.getOneRowSettingActive().get(DataBaseH.S_CITY));
        // London's rows from the server, not Cairo's single "2.0" row: daylight saving in July only
        assertEquals("1.0", db.getClosestDateTimeZone(20260715).getTzgmt());
        assertEquals("0.0", db.getClosestDateTimeZone(20260115).getTzgmt());
        assertEquals("0.0", db.getClosestDateTimeZone(20261025).getTzgmt());
        // the oldest row is London's local mean time (-0:01:15), not Cairo's
        assertEquals(-75 / 3600.0, Double.parseDouble(db.getClosestDateTimeZone(18000101).getTzgmt()), 1e-9);
        assertAlarmsFor(-0.1278);
        assertEquals("United Kingdom, London", address(a));
    }

    @Test
    public void addAsNewKeepsTheOldRowInactive() throws Exception {
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        MainActivity a = Screens.launch();
        // Index 1 is the US Alexandria; the negative button adds it as a new row.
        pickWithSavedLocation(a, a.findViewById(R.id.textViewLocationDialog), "alexandria", 1, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(2, db.getAllSettings().size());
        assertEquals("0", db.getAllSettings().get(0).get(DataBaseH.S_ACTIVE));
        Map<String, String> active = db.getOneRowSettingActive();
        // The new row gets id 2 and becomes the active one.
        assertEquals("2", active.get(DataBaseH.S_ID));
        assertEquals("United States", active.get(DataBaseH.S_COUNTRY));
        assertEquals("-5.0", db.getClosestDateTimeZone(20260115).getTzgmt());
        // Cairo (s_id 1) still has its one time-zone row, so adding a location leaves the old
        // one's zone data in place.
        assertEquals("1", zoneRows(1));
        assertAlarmsFor(-77.0469);
        assertEquals("United States, Alexandria", address(a));
    }

    @Test
    public void gpsOffAsksToTurnItOnAndWithoutAFixTheDeviceIsAskedForAPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the GPS button brings up a question asking to enable GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity a = Screens.launch();
        View d = Screens.dialog(a, "locationdialogfragment");

        Screens.click(d.findViewById(R.id.buttonMyLocationGps));
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.do_you_want_to_enable_gps), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        Screens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Agreeing opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screens.click(d.findViewById(R.id.buttonMyLocationGps));
        // With GPS on but no fix yet, the app shows a toast and registers one GPS location
        // request.
        assertEquals(a.getString(R.string.can_not_find_your_location), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.43);
        here.setLongitude(39.81);
        // Delivering a fix lets the next tap list the place found for these coordinates.
        shadowOf(lm).simulateLocation(here);
        ListView list = d.findViewById(R.id.listViewResultAddress);
        Screens.click(d.findViewById(R.id.buttonMyLocationGps));
        // The adapter is set only once the lookup answers, hence the wait.
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Makkah, Saudi Arabia", rowText(list, 0));
    }

    @Test
    public void savedLocationsDialogMakesAnotherActiveAndReschedules() throws Exception {
        MainActivity a = launchWithCairoInactiveAndLondonActive();
        ListView list = Screens.dialog(a, "listlocatonfragment").findViewById(R.id.listViewListLocations);
        // Tapping Cairo's row makes it active and London inactive.
        Screens.click(row(list, 0).findViewById(R.id.llListLocationsOne));

        assertEquals("1", db.getOneRowSettingActive().get(DataBaseH.S_ID));
        assertEquals("0", db.getAllSettings().get(1).get(DataBaseH.S_ACTIVE));
        assertAlarmsFor(31.2357);
        // The dialog closes itself after the switch.
        assertNull(Screens.dialog(a, "listlocatonfragment"));
        assertEquals("Egypt, Cairo", address(a));
    }

    @Test
    public void savedLocationsDialogDeletesAnInactiveRowButNotTheActiveOne() throws Exception {
        MainActivity a = launchWithCairoInactiveAndLondonActive();
        ListView list = Screens.dialog(a, "listlocatonfragment").findViewById(R.id.listViewListLocations);

        // Row 1 is the active London row: deleting it is refused with a toast and nothing is
        // removed.
        Screens.click(row(list, 1).findViewById(R.id.textViewListLocationDeleteIcon));
        assertEquals(a.getString(R.string.sorry_you_can_not_delete_used_location), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getAllSettings().size());

        Screens.click(row(list, 0).findViewById(R.id.textViewListLocationDeleteIcon));
        assertEquals("Deleted: Egypt, Cairo", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllSettings().size());
        assertEquals("London", db.getOneRowSettingActive().get(DataBaseH.S_CITY));
        // Deleting Cairo also removes its time-zone rows, while London's (s_id 2) stay.
        assertEquals("0", zoneRows(1));
        assertEquals("1", zoneRows(2));
        // The open list drops the deleted row.
        assertEquals(1, list.getAdapter().getCount());
    }

    private MainActivity launchWithCairoInactiveAndLondonActive() {
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        Map<String, String> off = new HashMap<>();
        off.put(DataBaseH.S_ACTIVE, "0");
        // Turns the just-saved Cairo row off, so London, saved next, is the only active row.
        db.updateSettings(off);
        Screens.saveLocation(app, "United Kingdom", "London", 51.5074, -0.1278, "0.0");
        MainActivity a = Screens.launch();
        // This main-screen area opens the saved-locations dialog.
        Screens.click(a.findViewById(R.id.llMainAddressGetListLocations));
        return a;
    }

    /** Opens the search with the opener, picks a row and answers the update-or-add question. */
    private void pickWithSavedLocation(MainActivity a, View opener, String text, int index, int button) throws Exception {
        Screens.click(opener);
        ListView list = search(Screens.dialog(a, "locationdialogfragment"), text);
        Screens.click(row(list, index).findViewById(R.id.rl_OneItemResult));
        // A saved location makes the app ask whether to update it or add the pick; the question
        // arrives after the pick is handled, hence the wait.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.there_is_an_exist_location_what_do_you_want_to_do), shadowOf(ask).getMessage().toString());
        Screens.click(ask.getButton(button));
        // Waits for the search dialog to close, so the checks that follow see the stored rows.
        Screens.waitFor(() -> Screens.dialog(a, "locationdialogfragment") == null);
    }

    private void pick(MainActivity a, ListView list, int index) throws Exception {
        Screens.click(row(list, index).findViewById(R.id.rl_OneItemResult));
        Screens.waitFor(() -> Screens.dialog(a, "locationdialogfragment") == null);
    }

    private ListView search(View d, String text) throws Exception {
        ListView list = d.findViewById(R.id.listViewResultAddress);
        // The adapter and toast count are recorded first, so the wait ends on either a new adapter
        // or a new toast; a search that only toasts still returns.
        ListAdapter before = list.getAdapter();
        int toasts = ShadowToast.shownToastCount();
        ((TextView) d.findViewById(R.id.editTextMyAddressToSearch)).setText(text);
        Screens.click(d.findViewById(R.id.buttonSearchLocation));
        Screens.waitFor(() -> list.getAdapter() != before || ShadowToast.shownToastCount() > toasts);
        return list;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textViewResultAddressFormatted_address)).getText().toString();
    }

    private static String address(MainActivity a) {
        return ((TextView) a.findViewById(R.id.textViewMainAddress)).getText().toString();
    }

    private String zoneRows(int sid) {
        // Counts timezone_tb rows for one settings id; getOneRow returns the count as text.
        return db.getOneRow("select count(*) as n from timezone_tb where s_id = " + sid).get("n");
    }

    /** The six prayer alarms are set, and Dhuhr falls at the place's solar noon (UTC 12:00 - lng/15 h, within 20 min). */
    private void assertAlarmsFor(double lng) {
        // The TreeMap keys trigger times by NOTIF_ID in ascending order; a later alarm with the
        // same id would replace an earlier one.
        Map<Integer, Long> at = new TreeMap<>();
        for (ScheduledAlarm s : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            at.put(shadowOf(s.operation).getSavedIntent().getIntExtra(MyServices.NOTIF_ID, -1), s.triggerAtTime);
        // Exactly ids 0, 1, 2, 3, 5 and 6 must be scheduled, with no 4.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5, 6), Arrays.asList(at.keySet().toArray()));
        long now = System.currentTimeMillis();
        for (long t : at.values())
            assertTrue(t > now && t < now + 26 * 3600000L);
        // Takes alarm 2's milliseconds within its UTC day, as minutes.
        double minutesUtc = (at.get(2) % 86400000L) / 60000.0;
        // Solar noon in UTC minutes is 720 - 4 × lng, and the difference is wrapped into
        // -720..720. For Cairo, noon is 720 - 124.94 = 595.06; an alarm at minute 600 gives (4.94
        // + 2160) % 1440 - 720 = 4.94.
        double off = ((minutesUtc - (720 - lng * 4)) % 1440 + 1440 + 720) % 1440 - 720;
        assertTrue("Dhuhr off solar noon by " + off + " min", Math.abs(off) < 20);
    }
}
