/*
 * Checks the Settings screen opened from the drawer against the active settings row. Each test
 * saves Cairo, may overwrite some settings columns, launches the app and opens Settings. Rows are
 * tapped to open their choice dialogs, and items are chosen through each dialog's list view. The
 * stored column is then read back with a fresh DataBaseH. The tests also check that a new
 * calculation method reschedules the prayer alarms and that Arabic takes effect at once and on a
 * later cold start. The last two tests check how the athan list previews and stores sounds.
 */
package com.mivaro.islamicprayertimes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mivaro.islamicprayertimes.inc.DataBaseH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves Cairo with the column/value pairs, starts the app, opens Settings from the drawer. */
    private MainActivity openSettings(String... columnValues) {
        // Cairo is saved first, so the column update below has an active row to change.
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columnValues.length; i += 2)
            row.put(columnValues[i], columnValues[i + 1]);
        // With no pairs, the row keeps the values saveLocation and the database gave it.
        if (!row.isEmpty())
            new DataBaseH(app).updateSettings(row);
        MainActivity activity = Screens.launch();
        ListView menu = activity.findViewById(R.id.nav_menu);
        // Row 4 of the drawer is Settings, as the assert below confirms.
        Screens.click(menu.getAdapter().getView(4, null, menu).findViewById(R.id.oneItemCategoryConteiner));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettFragment);
        return activity;
    }

    private static AlertDialog tapRow(Activity activity, int row) {
        Screens.click(activity.findViewById(row));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // The position also serves as the item id. performItemClick fires the dialog's item
        // listener as a tap would.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Screens.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String stored(String column) {
        // A new DataBaseH each time reads what the app has stored, not a value held by the test.
        return new DataBaseH(app).getOneRowSettingActive().get(column);
    }

    /** Minutes from the Maghrib alarm to the Isha alarm, whichever day each falls on. */
    private long ishaAlarmAfterMaghribAlarm() {
        // Seven slots, indexed by request code. The method expects each alarm's request code to be
        // its prayer index, with Maghrib at 5 and Isha at 6.
        long[] at = new long[7];
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            at[shadowOf(alarm.operation).getRequestCode()] = alarm.getTriggerAtMs();
        // floorMod keeps the gap within one day when the two alarms fall on different days. For
        // example, Maghrib tomorrow at 18:00 and Isha today at 19:30 differ by minus 22.5 hours,
        // which wraps to 1.5 hours, or 90 minutes.
        return Math.round(Math.floorMod(at[6] - at[5], 86400000L) / 60000.0);
    }

    @Test
    public void rowsShowStoredValuesAndAChoiceIsStoredAndReschedulesTheAlarms() {
        MainActivity activity = openSettings(DataBaseH.S_ASR_METHOD, "1", DataBaseH.S_MID_NIGHT, "3",
                DataBaseH.S_TYPE_OF_TIME, "0", DataBaseH.S_ADJUSTING_HIJRI, "4",
                DataBaseH.S_CUSTOM_OFFSET_VALUE, "1", DataBaseH.S_SOUND_FILE, "soft_tone");
        assertEquals("English", text(activity, R.id.langSettingDes));
        assertEquals("Umm al-Qura, Makkah", text(activity, R.id.textViewPrayerTimeMethodSettingsDes));
        assertEquals("Hanafi", text(activity, R.id.textViewAsarJuristicMethodSettingDes));
        assertEquals("Angle-based", text(activity, R.id.textViewAdjustingMethodForHigherLatitudesDes));
        assertEquals("24-hour (15:30)", text(activity, R.id.textViewTimeFormatSettingDes));
        assertEquals("2 days forward", text(activity, R.id.textViewHijriDateSetting));
        assertEquals("Plus one hour", text(activity, R.id.textViewDayLightDes));
        assertEquals("Soft tone", text(activity, R.id.textViewSoundSettingDes));
        assertEquals("Egypt, Cairo", text(activity, R.id.tvSettingAddressDes));
        // Umm al-Qura: Isha 90 minutes after Maghrib.
        assertEquals(90, ishaAlarmAfterMaghribAlarm(), 1);

        AlertDialog methods = tapRow(activity, R.id.llCalculationMethod);
        // The dialog opens with the stored method, Umm al-Qura, checked at position 4.
        assertEquals(4, methods.getListView().getCheckedItemPosition());
        choose(methods, 2);
        assertEquals("2", stored(DataBaseH.S_PRAYER_METHOD));
        // The Asr column keeps its value, so choosing a method changes only its own column.
        assertEquals("1", stored(DataBaseH.S_ASR_METHOD));
        assertEquals("Islamic Society of North America", text(activity, R.id.textViewPrayerTimeMethodSettingsDes));
        // ISNA: Isha at 15 degrees, under 80 minutes after Maghrib in Cairo all year.
        assertTrue(ishaAlarmAfterMaghribAlarm() < 80);
    }

    @Test
    public void choosingArabicShowsTheAppInArabicAtOnce() {
        MainActivity activity = openSettings();
        choose(tapRow(activity, R.id.llLanguageSetting), 1);
        assertEquals("1", stored(DataBaseH.S_LANG));
        // Storing the language recreates the activity, so the old instance is destroyed and a new
        // one takes over.
        assertTrue(activity.isDestroyed());

        // The recreated activity is found as the one in the RESUMED stage.
        MainActivity arabic = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals("مواقيت الصلاة", arabic.getTitle().toString());
        ListView menu = arabic.findViewById(R.id.nav_menu);
        assertEquals("الإعدادات", ((TextView) menu.getAdapter().getView(4, null, menu)
                .findViewById(R.id.textViewCategoryName)).getText().toString());
        assertEquals("العربية", text(arabic, R.id.langSettingDes));
        assertEquals("أم القرى، مكة المكرمة", text(arabic, R.id.textViewPrayerTimeMethodSettingsDes));

        // a cold start, from English, shows the title in Arabic too
        Locale.setDefault(Locale.ENGLISH);
        // The default locale and the application's configuration are both reset to English, so the
        // Arabic title on the next launch comes from the stored setting rather than a leftover
        // locale.
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(english, app.getResources().getDisplayMetrics());
        assertEquals("مواقيت الصلاة", Screens.launch().getTitle().toString());
    }

    @Test
    public void athanListPreviewsTheTappedSoundAndSaveStoresIt() {
        // Any source reports a 5000 ms length, so the preview player can start without a real
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity activity = openSettings();
        AlertDialog sounds = tapRow(activity, R.id.llSoundSetting);
        assertEquals(0, sounds.getListView().getCheckedItemPosition());
        choose(sounds, 1);
        SettFragment settings = (SettFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Reads the fragment's own preview player to check its state and source.
        ShadowMediaPlayer preview = shadowOf(settings.mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        // The preview source is the raw resource addressed by its numeric id.
        assertEquals(Uri.parse("android.resource://com.mivaro.islamicprayertimes/" + R.raw.soft_tone), preview.getSourceUri());
        // Tapping an item only previews it; the stored sound does not change until Save.
        assertEquals("defaultathan", stored(DataBaseH.S_SOUND_FILE));

        Screens.click(sounds.getButton(DialogInterface.BUTTON_POSITIVE));
        // stopped, then released with the screen that Save replaces
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
        assertEquals("soft_tone", stored(DataBaseH.S_SOUND_FILE));
        assertEquals("Soft tone", text(activity, R.id.textViewSoundSettingDes));
    }

    @Test
    public void aStoredSoundMissingFromTheListShowsUnknownAndSaveKeepsIt() {
        MainActivity activity = openSettings(DataBaseH.S_SOUND_FILE, "old_tone");
        // A stored name that matches no list entry is shown as Unknown.
        assertEquals("Unknown", text(activity, R.id.textViewSoundSettingDes));
        // Saving with no item tapped keeps the unknown name stored rather than replacing it with a
        // listed sound.
        Screens.click(tapRow(activity, R.id.llSoundSetting).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("old_tone", stored(DataBaseH.S_SOUND_FILE));
    }
}
