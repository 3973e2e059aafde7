/*
 * Runs the prayer alarm path from end to end. GlobalFunctions.setAlarSecual schedules the alarms,
 * and the test fires one through the AlarmManager shadow. It then starts MyServices with that
 * alarm's saved intent and checks what the service produced. Alert modes and silence windows are
 * written into the active settings row before each run. The dialog, notification, vibration, athan
 * playback and ringer mode are then read back from Robolectric shadows. Advancing the main looper
 * clock runs the delayed steps, so the test can see the ringer switch to silent and back and the
 * vibration stop.
 */
package com.mivaro.islamicprayertimes;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.CustomDialogClass;
import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.MyServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {

    /**
     * System services of the Robolectric application. The service under test reaches the same
     * instances, so their shadows record its effects.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void cairoWithPermissions() {
        Screens.saveLocation(app, "Egypt", "Cairo", 30.0444, 31.2357, "2.0");
        // Overlay drawing and notification policy access are granted for each test. The last test
        // withdraws the overlay right to check that no dialog appears.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
    }

    /**
     * Takes alternating column and value arguments. With an odd count, the last column reads past
     * the array and throws.
     */
    private void store(String... columnValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columnValues.length; i += 2)
            row.put(columnValues[i], columnValues[i + 1]);
        new DataBaseH(app).updateSettings(row);
    }

    /** Today's time of the prayer at the location. */
    private String time(int prayer) {
        GlobalFunctions gf = new GlobalFunctions(app);
        // The expected time comes from the same GlobalFunctions calls, using today's calendar for
        // the active location, so it matches what the service shows for today.
        return gf.loadPrayerTimes().getPrayerTimes(gf.getCalendarBesdActiveLocation(Calendar.getInstance())).get(prayer);
    }

    /** The pending alarm of the prayer, or null. */
    private ScheduledAlarm alarm(int prayer) {
        // Alarms are matched by the NOTIF_ID extra of their saved intent. The -1 default keeps an
        // intent without that extra from matching prayer 0.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(MyServices.NOTIF_ID, -1) == prayer)
                return alarm;
        return null;
    }

    /** The alarm that setAlarSecual sets for the prayer goes off, and its intent starts MyServices. */
    private void alarmGoesOff(int prayer) {
        // Scheduling again before each firing gives the prayer a pending alarm under the settings
        // just stored.
        new GlobalFunctions(app).setAlarSecual();
        ScheduledAlarm alarm = alarm(prayer);
        assertNotNull("no alarm for prayer " + prayer, alarm);
        shadowOf(alarms).fireAlarm(alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyServices.class.getName(), intent.getComponent().getClassName());
        // Firing the alarm does not itself start the service here, so the service is built with
        // the alarm's intent and given one start command.
        Robolectric.buildService(MyServices.class, intent).create().startCommand(0, 1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void idleMinutes(int minutes) {
        // Moves the main looper's clock forward and runs each task posted for that span, such as
        // stopping the vibration or changing the ringer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void maghribAlarmShowsDialogPostsNotificationVibratesAndSilencesThePhoneForIqama() {
        // The silence setting holds eight colon-separated groups, one per prayer index plus a last
        // group. The sixth group, for Maghrib, is switched on with 10 and 30, the minutes after
        // the alarm at which silence starts and ends.
        store(DataBaseH.S_MAGHRIB, "7", DataBaseH.S_SOUND_FILE, "soft_tone",
                DataBaseH.S_IQAMA_STATUS, "0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:1,10,30:0,1,10:0,1,10");
        alarmGoesOff(5);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogClass && dialog.isShowing());
        // The dialog opens as a system alert window, which is why setup grants the overlay right.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        assertEquals("Maghrib prayer time", text(dialog, R.id.textViewPrayNameDialog));
        assertEquals(time(5), text(dialog, R.id.textViewPrayTimeDialogAlert));

        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals("Maghrib prayer time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("At " + time(5), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://com.mivaro.islamicprayertimes/raw/soft_tone"), notification.sound);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Silent from 10 to 30 minutes after the alarm; vibration stops after 30 seconds.
        idleMinutes(9);
        // At 9 minutes the silence window has not begun, and the 30-second vibration has already
        // ended.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(shadowOf(vibrator).isVibrating());
        idleMinutes(1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        idleMinutes(20);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void eachAlertModeRunsOnlyItsAlerts() throws Exception {
        // Every media source reports a length of 5000 ms, so the shadow player can prepare and
        // start the athan without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MediaPlayer[] athan = new MediaPlayer[1];
        // Captures the player the service creates for the athan, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> athan[0] = player);
        store(DataBaseH.S_FAJR, "4", DataBaseH.S_DHUHR, "1");

        alarmGoesOff(0); // dialog and athan only
        Dialog fajr = ShadowDialog.getLatestDialog();
        assertEquals("Fajr prayer time", text(fajr, R.id.textViewPrayNameDialog));
        // The athan may start after a delay, so the main looper runs until the captured player
        // reports STARTED.
        Screens.waitFor(() -> athan[0] != null && shadowOf(athan[0]).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        alarmGoesOff(3); // notification only, the default
        // The latest dialog is still Fajr's, which shows that Asr's default mode opened none.
        assertSame(fajr, ShadowDialog.getLatestDialog());
        assertEquals("Asr prayer time", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(vibrator).isVibrating());
        // with no dialog to close, the service itself sets Asr's next alarm
        assertTrue(alarm(3).getTriggerAtMs() > System.currentTimeMillis());

        // "All" on: silent 5 to 15 minutes after any prayer but Sunrise.
        store(DataBaseH.S_IQAMA_STATUS, "0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:1,5,15");
        // The last group is the "All" switch. With it on, its 5 and 15 apply to every prayer but
        // Sunrise.
        alarmGoesOff(2); // vibration only: the dialog still shows
        assertEquals("Dhuhr prayer time", text(ShadowDialog.getLatestDialog(), R.id.textViewPrayNameDialog));
        assertNull(shadowOf(notifications).getNotification(2));
        assertTrue(shadowOf(vibrator).isVibrating());
        idleMinutes(5);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        idleMinutes(10);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        alarmGoesOff(1); // Sunrise never silences the phone
        // Six minutes lies inside the 5 to 15 minute window set for the other prayers, so an
        // unchanged ringer shows Sunrise is left out.
        idleMinutes(6);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        ShadowSettings.setCanDrawOverlays(false);
        Dialog latest = ShadowDialog.getLatestDialog();
        alarmGoesOff(0); // no dialog without the right to draw over other apps
        // The same dialog object as before means the Fajr alarm showed nothing new.
        assertSame(latest, ShadowDialog.getLatestDialog());
    }
}
