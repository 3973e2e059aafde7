package com.mivaro.islamicprayertimes.inc;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.mivaro.islamicprayertimes.MainActivity;
import com.mivaro.islamicprayertimes.R;

import java.util.Calendar;
import java.util.Map;

/**
 * Started by alarms. Each start handles the single prayer whose id (0–6) comes in the NOTIF_ID
 * extra.
 */
public class MyServices extends Service {
    //tsake type of task
    public static String TYPE_OF_TASK = "typeTask";
    //to return id from registerIntent
    public static String NOTIF_ID = "notif_id";
    private MediaPlayer mMediaPlayer;
    Vibrator vibrator;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Overriding onStartCommand without calling super stops it from reaching onStart, so
        // handleStart runs once per start on either path.
        handleStart(intent, startId);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        // START_STICKY lets the system restart the service with a null intent; handleStart ignores
        // that case.
        return START_STICKY;
    }
    //handel start service now
    private void handleStart(final Intent intent, final int startId) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears notification id 0 left from an earlier alert; any failure here is ignored.
            notificationManager.cancel(0);
        } catch (Exception ex) {
        }
        DataBaseH db = new DataBaseH(getBaseContext());
        // Nothing runs without extras or without stored settings.
        if(intent != null && intent.getExtras() != null && db.isThereSettings()) {
            //get type task from intent
            String typeTask = intent.getExtras().getString(MyServices.TYPE_OF_TASK);
            //here to get id
            int notfiID = intent.getExtras().getInt(MyServices.NOTIF_ID);
            GlobalFunctions gf = new GlobalFunctions(getBaseContext());
            PrayTime prayTime = gf.loadPrayerTimes();
            Map<String, String> settingsMap = gf.getSettingsMap();
            //to get value iqama from iqama status
            String[] firstArray = settingsMap.get(DataBaseH.S_IQAMA_STATUS).split(":");
            //inisialisation array
            int[] itemModeArrayAll;
            int[] itemModeArray;
            //to get value
            itemModeArrayAll = gf.exploadArray(firstArray[7], ",");
            itemModeArray = gf.exploadArray(firstArray[notfiID], ",");
            // Ids 1 and 4 never change the ringer mode; id 1 reads the sunrise setting below.
            if (itemModeArrayAll[0] > 0 && notfiID != 1 && notfiID != 4) {
                //make the phone mode slient and backto(vibrator/sound) after itemModeArrayAll[1]
                changePhoneModeAfterTime(AudioManager.RINGER_MODE_SILENT, itemModeArrayAll[1], itemModeArrayAll[2] - itemModeArrayAll[1]);
            } else if (itemModeArray[0] > 0 && notfiID != 1 && notfiID != 4) {
                changePhoneModeAfterTime(AudioManager.RINGER_MODE_SILENT, itemModeArray[1], itemModeArray[2] - itemModeArray[1]);
            }
            // Ids not listed in the switch, such as 4, keep typeAlert 0 and use mode row 0.
            int typeAlert = 0;
            switch (notfiID) {
                case 0:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_FAJR));
                    break;
                case 1:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_SUNRISE));
                    break;
                case 2:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_DHUHR));
                    break;
                case 3:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_ASR));
                    break;
                case 5:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_MAGHRIB));
                    break;
                case 6:
                    typeAlert = Integer.parseInt(settingsMap.get(DataBaseH.S_ISHA));
                    break;
            }
            //calendar for the active location
            Calendar currentCal = gf.getCalendarBesdActiveLocation(Calendar.getInstance());
            //to get time in the current format
            String prayerTime = prayTime.getPrayerTimes(currentCal).get(notfiID);
            //switch to 24-hour format
            prayTime.setTimeFormat(0);
            // setTimeFormat(0) changes prayTime itself, so prayerTime keeps the earlier format
            // while time24 is 24-hour.
            String time24 = prayTime.getPrayerTimes(currentCal).get(notfiID);
            String prayerName = prayTime.getTimeNames().get(notfiID);
            //to set header message Name tof prayer+ "Prayer Time"
            String title = prayerName + getString(R.string.prayer_time);
            //to set content message => at + time
            String content = getString(R.string.at) + prayerTime;
            //to get sound name who have been choiseed when change the settings of all prayer General
            String soundname = settingsMap.get(DataBaseH.S_SOUND_FILE);
            // Each mode row is three flags: [0] show the dialog, [1] post a notification, [2]
            // vibrate.
            int listTypeAlert[] = gf.getPrayerTimesModePossiobalArray()[typeAlert];
            //to check if for view
            if (listTypeAlert[0] > 0) {
                alertDialog(time24, title, prayerTime);
                // The service plays its own athan only when no notification is posted, since the
                // notification is given the chosen sound.
                if (listTypeAlert[1] < 1) {
                    //if it is'nt from notfication go to PLAY SOUND FROM Calss MY SERVICE
                    playSound();
                }
            }
            if (listTypeAlert[1] > 0) {
                //it is from notfication so didnt play athan from that class (use default mode)
                gf.notfiy(notfiID, MainActivity.class, title, content, soundname);
            }

            if (listTypeAlert[2] > 0) {
                // With vibration alone, the dialog is still shown so the alert is visible.
                if ((listTypeAlert[0] < 1 && listTypeAlert[1] < 1)) {
                    alertDialog(time24, title, prayerTime);
                }
                vibratorAlert();
            }
            // Each alarm fires once, so this prayer gets its next one here, whatever its mode.
            gf.setAlarSecual();
        }
    }
    private void alertDialog(String time24 , String title , String prayerTime) {
        Boolean thisDeviceEnableAlert = false;
        //check permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the dialog needs overlay permission; without it the dialog is skipped
            // with no message.
            if (Settings.canDrawOverlays(getApplicationContext())) {
                thisDeviceEnableAlert = true;
            }
        } else {
            thisDeviceEnableAlert = true;
        }
        //check if alert device enabil
        if(thisDeviceEnableAlert) {
            CustomDialogClass cdd = new CustomDialogClass(getBaseContext() , time24 , title , prayerTime);
            // A system-alert window lets a dialog built on the service context appear over other
            // apps.
            cdd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            cdd.show();
        }
    }

    //////////////////////// CHANGE MOD
    private void changePhoneModeAfterTime(final int mode , final long aftertime , final long timeForReturnBackMode) {
        NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Android N permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            Log.e("delaytask", "App didn't have permission to change phone mode");
        } else {
            Handler handler = new Handler();
            // Delays are in minutes. When it fires, the current mode is saved and a restore is
            // queued, then the new mode is set. The restore passes 0, so it does not chain again.
            // Example: 10 and 20 mean silent at +10 min, restored at +30.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Do something after x minutes

                    AudioManager am    = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                    int currentMode = am.getRingerMode();
                    if(timeForReturnBackMode > 0) {
                        changePhoneModeAfterTime(currentMode, timeForReturnBackMode, 0);
                    }
                    am.setRingerMode(mode);
                }
            }, 60000 * aftertime );
        }
    }

    //////////////////////////////////////////////////Sounde
    public void playSound() {
        //to make sound
        mMediaPlayer = MediaPlayer.create(this, R.raw.defaultathan);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.reset();
                // The player frees itself once playback ends.
                mp.release();
            }
        });
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(100, 100);
                mMediaPlayer.start();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    ////////////////////////////////  VIBRATION
    public void vibratorAlert() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //first we make sure the device have vibaration
        if(vibrator.hasVibrator()) {
            //create the paterten
            int dot = 200;      // Length of a Morse Code "dot" in milliseconds
            int dash = 500;     // Length of a Morse Code "dash" in milliseconds
            int short_gap = 200;    // Length of Gap Between dots/dashes
            int medium_gap = 500;   // Length of Gap Between Letters
            int long_gap = 1000;    // Length of Gap Between Words
            // The first 0 is the start delay, then on/off durations alternate. One cycle is 5900
            // ms and repeats from index 0, so about five cycles run before the cancel at 30000 ms.
            long pattern[] = {0, dot, short_gap, dot, short_gap, dot, medium_gap, dash, short_gap, dash, short_gap, dash, medium_gap, dot, short_gap, dot, short_gap, dot, long_gap};
            // Start the vibration
            vibrator.vibrate(pattern, 0);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Do something after x milliseconds
                    vibrator.cancel();
                }
            }, 30000 );
        }
    }

    //////////////////////////// END VIBRATION


    @Override
    public void onDestroy() {
        super.onDestroy();
        //to check if media player not null
        if(mMediaPlayer!=null) {
            try {
                //to check if mMediaPlayer is playing
                if (mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }
            } catch (Exception ex) {
            }
        }
        if(vibrator!=null){
            try {
                vibrator.cancel();
            } catch (Exception ex) {
            }
        }
    }
}
