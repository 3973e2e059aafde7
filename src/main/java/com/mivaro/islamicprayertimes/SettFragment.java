/*
 * Builds the settings screen, where each row opens a picker or dialog that changes one stored
 * preference. The settings row is loaded into settingsMap in onCreate, changed in place by the
 * dialogs, and written back whole through updateSettings. After most changes the fragment puts a
 * new SettFragment into R.id.container, and that new instance reloads the settings from the
 * database. The sound picker plays a preview through one shared MediaPlayer, which is stopped on
 * save or cancel and released in onDestroy. The quiet mode dialog opens only once notification
 * policy access is granted, possibly after a trip to the system settings screen.
 */
package com.mivaro.islamicprayertimes;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.inc.AdjustingPrayerTimesFragment;
import com.mivaro.islamicprayertimes.inc.AlertingModeFragment;
import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.ListLocationsFragment;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

import java.util.Arrays;
import java.util.Map;

public class SettFragment extends Fragment {
    /**
     * This is an in-memory copy of the active settings row, keyed by database column name. Every
     * dialog changes it in place and then passes the whole map to updateSettings, so other columns
     * are written back with their loaded values.
     */
    Map<String, String> settingsMap;
    GlobalFunctions gf;
    /**
     * The preview player is shared across sound taps. At most one exists at a time, because
     * playSound releases the old one before it makes a new one.
     */
    MediaPlayer mMediaPlayer;
    /**
     * This is the index of the checked row in the sound dialog, or -1 when the stored file is not
     * in the list. It is shared between the row listener and the Save button, so the last tapped
     * row is what Save stores.
     */
    int currentSoundChoice;
    /**
     * This request code matches the return from the notification policy settings screen to the
     * check in onActivityResult.
     */
    private static int REQ_PERMMSION_ID_CHANGIE_MODE = 1;

    public SettFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gf = new GlobalFunctions(getContext());
        // The settings are read here, before onCreateView, so the click handlers can parse the
        // current values. Each new SettFragment that is swapped in repeats this read, and that is
        // how saved changes reach the screen again.
        settingsMap = gf.getDb().getOneRowSettingActive();
    }

    /**
     * Shows the location search dialog. When it closes for any reason, the screen is rebuilt so
     * that a newly chosen location is read back from the database.
     */
    public void openDialogLocationSearch() {
        FragmentManager manager = getFragmentManager();
        LocationFragment locationFragmentDialog = new LocationFragment();
        locationFragmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any exception from the replace is swallowed, so a close after the fragment has
                // left its activity ends quietly. One example is a null manager from
                // getHostFragmentManager.
                try {
                    getHostFragmentManager().beginTransaction()
                            .replace(R.id.container, new SettFragment()).commit();
                } catch (Exception ex) {
                    //nothing
                }
            }
        });
        locationFragmentDialog.show(manager, "locationdialogfragment");
    }

    /**
     * Tries to get a FragmentManager either via getFragmentManager() or
     * from the parent activity if getFragmentManager returns null.
     */
    public FragmentManager getHostFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null && isAdded()) {
            // The cast needs the host activity to be an AppCompatActivity. If the fragment is not
            // added and getFragmentManager is null, null is returned and callers must cope with
            // it.
            fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        }
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_sett, container, false);

        LinearLayout llLanguageSetting = v.findViewById(R.id.llLanguageSetting);

        LinearLayout llLocationSetting = v.findViewById(R.id.llLocationSetting);
        LinearLayout llSelectLocationSetting = v.findViewById(R.id.llSelectLocationSetting);

        LinearLayout llCalculationMethod = v.findViewById(R.id.llCalculationMethod);
        LinearLayout llAsarJuristicMethod = v.findViewById(R.id.llAsarJuristicMethod);
        LinearLayout llAdjustingMethodForHigherLatitudes = v.findViewById(R.id.llAdjustingMethodForHigherLatitudes);
        LinearLayout llTimeFormatsSetting = v.findViewById(R.id.llTimeFormatsSetting);
        LinearLayout llHijriDateSetting = v.findViewById(R.id.llHijriDateSetting);
        LinearLayout llDaylightSaving = v.findViewById(R.id.llDaylightSaving);

        llLanguageSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of these rows passes a title, the database column that stores the chosen
                // index, and the string array of choices. The stored value must be a position in
                // that array.
                AlertDialogViewSetting(getString(R.string.select_your_language), DataBaseH.S_LANG, R.array.listLanguagesNames);
            }
        });

        llCalculationMethod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.select_method), DataBaseH.S_PRAYER_METHOD, R.array.listCalculationMethods);
            }
        });

        llAsarJuristicMethod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.select_asr_juristic_method), DataBaseH.S_ASR_METHOD, R.array.listAsarJuristicMethod);
            }
        });

        llAdjustingMethodForHigherLatitudes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.select_adjusting_methods), DataBaseH.S_MID_NIGHT, R.array.listAdjustingMethodForHigherLatitudes);
            }
        });

        llTimeFormatsSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.select_time_format), DataBaseH.S_TYPE_OF_TIME, R.array.listTimeFormats);
            }
        });

        llHijriDateSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.adjusting_hijri_date2), DataBaseH.S_ADJUSTING_HIJRI, R.array.listHijriDays);
            }
        });

        llDaylightSaving.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogViewSetting(getString(R.string.daylight_saving), DataBaseH.S_CUSTOM_OFFSET_VALUE, R.array.listDaylightSaving);
            }
        });

        llLocationSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogLocationSearch();
            }
        });

        // This works the same way as the location search. The saved-locations list rebuilds the
        // screen on dismiss, so a different active location shows up.
        llSelectLocationSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                ListLocationsFragment listLocationsFragment = new ListLocationsFragment();
                listLocationsFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            getHostFragmentManager().beginTransaction()
                                    .replace(R.id.container, new SettFragment()).commit();
                        } catch (Exception ex) {
                            //nothing
                        }
                    }
                });
                listLocationsFragment.show(manager, "listLocationsFragment");
            }
        });

        LinearLayout llAdjustingPrayerTimes = v.findViewById(R.id.llAdjustingPrayerTimes);
        // The adjusting and alerting dialogs are shown without a dismiss listener, so the settings
        // screen is not rebuilt when they close.
        llAdjustingPrayerTimes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                AdjustingPrayerTimesFragment adjustingPrayerTimesFragmentDialog = new AdjustingPrayerTimesFragment();
                adjustingPrayerTimesFragmentDialog.show(manager, "adjustingPrayerTimesFragment");
            }
        });

        LinearLayout llAlertingSetting = v.findViewById(R.id.llAlertingSetting);
        llAlertingSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                AlertingModeFragment alertingModeFragmentDialog = new AlertingModeFragment();
                alertingModeFragmentDialog.show(manager, "alertingModeFragment");
            }
        });

        // The check is made once while the view is built, and only on Android N and later. Without
        // access, the quiet mode row's description is replaced by a red notice.
        final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //check access to change notification policy granted
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                TextView textViewIqamaModeDesSett = v.findViewById(R.id.textViewIqamaModeDesSett);
                textViewIqamaModeDesSett.setText(getString(R.string.our_app_need_notification_policy_access));
                textViewIqamaModeDesSett.setTextColor(Color.RED);
            }
        }
        LinearLayout llIqamaModeSettings = v.findViewById(R.id.llIqamaModeSettings);
        llIqamaModeSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap without access sends the user to the system settings screen. The
                // dialog then opens from onActivityResult if access was granted there. Before N no
                // access is needed, and the dialog opens at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    //check access to change notification policy granted
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(
                                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivityForResult(intent, REQ_PERMMSION_ID_CHANGIE_MODE);
                    } else {
                        openChangeModeFragmentDialog();
                    }
                } else {
                    openChangeModeFragmentDialog();
                }
            }
        });

        LinearLayout llSoundSetting = v.findViewById(R.id.llSoundSetting);
        llSoundSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paths array and the names array must be the same length and in the same
                // order. A row index picks both the label shown and the resource name that is
                // played and saved.
                AlertDialogViewSounds(getString(R.string.select_one), R.array.listPrayerSoundsPath, R.array.listPrayerSoundsNames);
            }
        });

        return v;
    }

    private void openChangeModeFragmentDialog() {
        FragmentManager manager = getFragmentManager();
        DemoFragment demoFragmentDialog = new DemoFragment();
        demoFragmentDialog.show(manager, "demoFragment");
    }

    /**
     * The stored value is parsed as an int and used as the checked row. For example, a stored "3"
     * checks the fourth entry. A value that is not an integer makes parseInt throw before the
     * dialog appears.
     */
    private void AlertDialogViewSetting(String title, final String colInDb, final int arrayID) {
        final int currentChosen = Integer.parseInt(settingsMap.get(colInDb));
        final String listArrayItems[] = getResources().getStringArray(arrayID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setSingleChoiceItems(listArrayItems, currentChosen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped row is saved at once and there is no confirm button. Tapping row 1
                // stores the string "1" under colInDb, writes the map, and closes the dialog.
                Toast.makeText(getContext(), listArrayItems[item], Toast.LENGTH_SHORT).show();
                settingsMap.put(colInDb, String.valueOf(item));
                gf.getDb().updateSettings(settingsMap);
                dialog.dismiss();

                // A fresh GlobalFunctions runs this only after updateSettings, so the new value is
                // already stored when it executes.
                new GlobalFunctions(getContext()).setAlarSecual();

                // The screen is rebuilt before the language branch below runs, so the new instance
                // reads the settings as they were just saved.
                getHostFragmentManager().beginTransaction()
                        .replace(R.id.container, new SettFragment()).commit();

                // The language code is taken from listLanguagesCodes at the same index as the
                // tapped name. Both arrays must line up entry by entry.
                if (arrayID == R.array.listLanguagesNames) {
                    String listArrayLangCodes[] = getResources().getStringArray(R.array.listLanguagesCodes);
                    String chosenLang = listArrayLangCodes[item];
                    gf.forceLocale(chosenLang, true);
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void AlertDialogViewSounds(String title, int arrayID, int arrayIDNames) {
        String[] listArrayNames = getResources().getStringArray(arrayIDNames);
        final String[] listArrayPaths = getResources().getStringArray(arrayID);
        /**
         * From the sounds available, get the chosen sound
         */
        currentSoundChoice = Arrays.asList(listArrayPaths).indexOf(settingsMap.get(DataBaseH.S_SOUND_FILE));
        AlertDialog.Builder soundDialog = new AlertDialog.Builder(getContext());
        soundDialog.setTitle(title);
        // Tapping a row only previews it and records the index. Nothing is written until Save is
        // pressed, and Cancel leaves the stored sound unchanged.
        soundDialog.setSingleChoiceItems(listArrayNames, currentSoundChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                currentSoundChoice = i;
                String fileName = listArrayPaths[i];
                playSound(fileName);
            }
        });
        soundDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preview is stopped before the dialog closes so the sound does not keep
                // playing after saving. A stored sound missing from the list stays when no row
                // was tapped.
                String fileName = currentSoundChoice < 0 ? settingsMap.get(DataBaseH.S_SOUND_FILE) : listArrayPaths[currentSoundChoice];
                stopSound();
                dialog.dismiss();

                // The chosen resource name is stored as text, not as an index, so the saved sound
                // does not depend on where it sits in the array.
                settingsMap.put(DataBaseH.S_SOUND_FILE, fileName);
                gf.getDb().updateSettings(settingsMap);

                dialog.dismiss();

                // The replace runs after the write, so the rebuilt screen reads the saved sound.
                getHostFragmentManager().beginTransaction()
                        .replace(R.id.container, new SettFragment()).commit();

            }
        });
        // Cancel stops the preview but leaves currentSoundChoice as it was. That does no harm,
        // because AlertDialogViewSounds computes it again each time the dialog opens.
        soundDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopSound();
                dialog.dismiss();
            }
        });
        soundDialog.show();

    }

    /**
     * Does nothing when no player exists or it is not playing. The player is stopped but kept, and
     * the next preview releases and replaces it.
     */
    public void stopSound() {
        try {
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception ex) {
            // Errors are only logged, so stopping a player in a bad state never interrupts saving
            // or cancelling.
            Log.e("stopSound", ex.getMessage());
        }
    }

    private void playSound(String assetName) {
        try {
            // The running preview is stopped and the old player is released before a new one is
            // made. Quick taps on several rows therefore never leave two players or a leaked
            // native player.
            stopSound();
            if (mMediaPlayer != null)
                mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            // The resource name is resolved at runtime to an id in the raw folder. The id is then
            // turned into an android.resource URI that MediaPlayer can open.
            int res_sound_id = getContext().getResources().getIdentifier(assetName, "raw", getContext().getPackageName());
            Uri u = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + res_sound_id);
            mMediaPlayer.setDataSource(getContext(), u);
            // prepare blocks until the sound is ready, which is acceptable for small bundled raw
            // files. Any failure here or in setDataSource is logged and leaves the new player
            // unplayed.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception ex) {
            Log.e("playSound", ex.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Access is checked again after the user returns, because the result code from the system
        // settings screen does not say whether access was granted.
        if (requestCode == REQ_PERMMSION_ID_CHANGIE_MODE) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //check access to change notification policy granted
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    openChangeModeFragmentDialog();
                }
            }
        }
        // The screen is rebuilt for every result, whatever the request code. This refreshes the
        // red access notice set in onCreateView.
        getHostFragmentManager().beginTransaction()
                .replace(R.id.container, new SettFragment()).commit();

        Log.e("working", "yes");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment becomes visible, a screen view is recorded under a fixed name.
        MyApplication.getInstance().trackScreenView("Settings Fragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player that still exists is freed when the fragment is destroyed, so no native media
        // resources outlive the screen.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }
}
