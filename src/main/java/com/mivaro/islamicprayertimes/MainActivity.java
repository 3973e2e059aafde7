/*
 * Hosts the app's screens in one container and switches between them by name, keeping the visited
 * names in historyList, which is saved in onSaveInstanceState and read back in onCreate.
 * changeFragment is the single switch point, called from onCreate, the drawer menu, the location
 * dialog's dismiss and onBackPressed. It updates the history, swaps the fragment through the
 * changeFragments task behind a loading dialog, and shows the share button only on the
 * prayer-times screen. Sharing builds an off-screen view from stored settings (fillView,
 * update_data), renders it to a bitmap (getViewBitmap), writes it to the cache and offers it
 * through a FileProvider URI.
 */
package com.mivaro.islamicprayertimes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.AboutFragment;
import com.mivaro.islamicprayertimes.inc.Categorys;
import com.mivaro.islamicprayertimes.inc.CategorysAdapter;
import com.mivaro.islamicprayertimes.inc.CloseDialogFragment;
import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.HijriLib;
import com.mivaro.islamicprayertimes.inc.PrayTime;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    String currFrag, pastFrag;
    /**
     * Shared by the fragment task, the location case and onBackPressed, each of which reassigns it
     * from getSupportFragmentManager() just before use.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    FloatingActionButton fab;

    /**
     * Screen names in visiting order; the last entry is the current screen. "prayer_times" clears
     * it before being added, a name is moved to the end rather than repeated, and "location" is
     * never stored.
     */
    ArrayList<String> historyList;

    /**
     * Matched in onActivityResult to recognise the return from the overlay-permission settings
     * screen.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On API 23 and later this may put an alert over the activity before the first fragment is
        // chosen.
        getPermssionAlertDialog();
        fab = findViewById(R.id.fab);
        historyList = new ArrayList<String>();
        if (savedInstanceState != null) {
            historyList = savedInstanceState.getStringArrayList("historyList");
        }
        // Only a history of two or more entries restores its last screen. With one entry or none,
        // prayer_times opens, which also resets the list.
        if (historyList.size() > 1) {
            String fragName = historyList.get(historyList.size() - 1);
            changeFragment(fragName);

        } else {
            changeFragment("prayer_times");
        }

        GlobalFunctions gf = new GlobalFunctions(this);
        if (gf.getDb().isThereSettings()) {
            Map<String, String> map = gf.getSettingsMap();
            String[] listArrayItems = getResources().getStringArray(R.array.listLanguagesCodes);
            // The stored language setting is an index into listLanguagesCodes, so the value "0"
            // picks the first code.
            String chosenLang = listArrayItems[Integer.parseInt(map.get(DataBaseH.S_LANG))];
            gf.forceLocale(chosenLang, false); //load the language second loading on start after setting it
            gf.setAlarSecual();
        }
        // Read after the stored language is applied, so the title is in that language.
        setTitle(getString(R.string.prayer_times));
        // Until settings exist, shareImage does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        // Closes the database that gf opened for the settings check and reads above.
        gf.getDb().close();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Toolbar, drawer toggle and menu are rebuilt on every start, so labels follow the locale
        // applied in onCreate.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so its icon follows the slide; syncState sets the icon
        // to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        ListView lv = findViewById(R.id.nav_menu);
        // Each entry's basic name, the second argument, is the key that changeFragment switches
        // on; the displayed label and icon come from string resources.
        ArrayList<Categorys> categorysArrayList = new ArrayList<Categorys>();
        categorysArrayList.add(new Categorys(0, "prayer_times", getString(R.string.prayer_times), getString(R.string.prayer_times_icon)));
        categorysArrayList.add(new Categorys(0, "on_month", getString(R.string.one_month_prayer_times), getString(R.string.one_month_icon)));
        categorysArrayList.add(new Categorys(0, "qibla", getString(R.string.qibla_dir), getString(R.string.compass_gps)));
        categorysArrayList.add(new Categorys(0, "location", getString(R.string.location), getString(R.string.gps_icon)));
        categorysArrayList.add(new Categorys(0, "settings", getString(R.string.settings), getString(R.string.settings_icon)));
        categorysArrayList.add(new Categorys(0, "about", getString(R.string.about), getString(R.string.about_icon)));
        CategorysAdapter categorysAdapter = new CategorysAdapter(this, categorysArrayList);
        categorysAdapter.setOnMenuClick(new CategorysAdapter.OnClickMenu() {
            @Override
            public void menuClicked(Categorys categorys) {
                changeFragment(categorys.getBasicName());
            }
        });
        lv.setAdapter(categorysAdapter);


    }


    /**
     * Draws a view into an ARGB_8888 bitmap of the size the view already has, or returns null if
     * any step throws. A view laid out at 720x1280 gives a 720x1280 bitmap of 720*1280*4 =
     * 3,686,400 bytes; a zero width or height makes createBitmap throw, so null comes back.
     */
    private Bitmap getViewBitmap(View v) {
        Bitmap image = null;

        try {
            int width = v.getWidth();
            int height = v.getHeight();
            // EXACTLY specs make the re-measure keep the current width and height instead of
            // letting the view choose a new size.
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            //Cause the view to re-layout
            v.measure(measuredWidth, measuredHeight);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            //Create a bitmap backed Canvas to draw the view into
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(image);
            v.draw(c);
        } catch (Exception e) {
            Log.e("errorgetViewBitmap", e.getMessage());
            image = null;
        }


        return image;

    }

    /**
     * Writes a name and time into one row of the share layout. Cases 0 to 3 fill rows 0 to 3,
     * while cases 5 and 6 fill rows 4 and 5, so index 4 has no row. Case 100 writes only a time
     * into the rest-time view, and any other caseId changes nothing.
     */
    public void update_data(int caseId, String strName, String strTime, final View v) {

        switch (caseId) {
            case 0:
                TextView appwidget_prayername_0 = v.findViewById(R.id.appwidget_prayername_0);
                appwidget_prayername_0.setText(strName);
                TextView appwidget_prayertime_0 = v.findViewById(R.id.appwidget_prayertime_0);
                appwidget_prayertime_0.setText(strTime);

                break;
            case 1:
                TextView appwidget_prayername_1 = v.findViewById(R.id.appwidget_prayername_1);
                appwidget_prayername_1.setText(strName);
                TextView appwidget_prayertime_1 = v.findViewById(R.id.appwidget_prayertime_1);
                appwidget_prayertime_1.setText(strTime);
                break;
            case 2:
                TextView appwidget_prayername_2 = v.findViewById(R.id.appwidget_prayername_2);
                appwidget_prayername_2.setText(strName);
                TextView appwidget_prayertime_2 = v.findViewById(R.id.appwidget_prayertime_2);
                appwidget_prayertime_2.setText(strTime);
                break;
            case 3:
                TextView appwidget_prayername_3 = v.findViewById(R.id.appwidget_prayername_3);
                appwidget_prayername_3.setText(strName);
                TextView appwidget_prayertime_3 = v.findViewById(R.id.appwidget_prayertime_3);
                appwidget_prayertime_3.setText(strTime);
                break;
            case 5:
                TextView appwidget_prayername_4 = v.findViewById(R.id.appwidget_prayername_4);
                appwidget_prayername_4.setText(strName);
                TextView appwidget_prayertime_4 = v.findViewById(R.id.appwidget_prayertime_4);
                appwidget_prayertime_4.setText(strTime);
                break;
            case 6:
                TextView appwidget_prayername_5 = v.findViewById(R.id.appwidget_prayername_5);
                appwidget_prayername_5.setText(strName);
                TextView appwidget_prayertime_5 = v.findViewById(R.id.appwidget_prayertime_5);
                appwidget_prayertime_5.setText(strTime);
                break;
            case 100:
                TextView appwidget_rest_time = v.findViewById(R.id.appwidget_rest_time);
                appwidget_rest_time.setText(strTime);
                break;

        }


    }

    /**
     * Returns the share layout filled from stored settings, or null when no settings exist, in
     * which case shareImage does nothing.
     */
    public View fillView() {
        View v;
        LayoutInflater vi = LayoutInflater.from(this);
        v = vi.inflate(R.layout.share_design, null);
        // Measuring with UNSPECIFIED lets the layout take its natural size, and laying it out
        // gives it the non-zero width and height that getViewBitmap later reuses.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        PrayTime prayTime;
        GlobalFunctions gf = new GlobalFunctions(this);
        if (gf.getDb().isThereSettings()) {
            prayTime = gf.loadPrayerTimes();
            ArrayList<String> prayerTimes = prayTime.getPrayerTimes(Calendar.getInstance());
            ArrayList<String> prayerNames = prayTime.getTimeNames();
            gf.getDb().close();
            for (int i = 0; i < prayerTimes.size(); i++) {
                // Index 4 is skipped because update_data has no row for it. A list of seven times
                // fills rows 0 to 3 from indices 0 to 3, and rows 4 and 5 from indices 5 and 6.
                if (i != 4) {
                    update_data(i, prayerNames.get(i), prayerTimes.get(i), v);
                }
            }
            Map<String, String> settingsMap = gf.getSettingsMap();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setFirstDayOfWeek(Calendar.SUNDAY);
            // DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday, whatever the first day of week is,
            // so week runs 0 to 6 as an index into week_days with Sunday first.
            int week = currentCal.get(Calendar.DAY_OF_WEEK) - 1;

            // A separate calendar, so the adjustment below moves only the Hijri date while the
            // Gregorian line keeps today.
            Calendar forHijriUseCal = Calendar.getInstance();
            forHijriUseCal.setTimeInMillis(currentCal.getTimeInMillis());

            gf.getDb();
            int hijriAdjusting = Integer.parseInt(settingsMap.get(DataBaseH.S_ADJUSTING_HIJRI));
            // the setting is an index into these day offsets
            int adjust_hijri_date[] = {-2, -1, 0, 1, 2};

            // Setting "1" gives -1 day. Calendar.add carries across months and years, so 1 March
            // becomes the last day of February before conversion. A setting outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            forHijriUseCal.add(Calendar.DAY_OF_MONTH, adjust_hijri_date[hijriAdjusting]);


            int day = forHijriUseCal.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so +1 gives 1 to 12 for GregToHijri.
            int month = forHijriUseCal.get(Calendar.MONTH) + 1;
            int year = forHijriUseCal.get(Calendar.YEAR);

            HijriLib hijriLib = new HijriLib();
            // The result is read below as day, month and year, with the 1-based month lowered by
            // one to index hijri_months.
            ArrayList<Integer> hijridate = hijriLib.GregToHijri(day, month, year);

            String[] greMonths = getResources().getStringArray(R.array.gre_months);
            String[] hijriMonths = getResources().getStringArray(R.array.hijri_months);
            String[] weekNames = getResources().getStringArray(R.array.week_days);
            // The day is padded to two digits, so 5 becomes "05"; greMonths is indexed directly by
            // the zero-based Calendar month.
            String tvContentValueGre = weekNames[week] + " " + String.format("%02d", currentCal.get(Calendar.DAY_OF_MONTH)) + " " + greMonths[currentCal.get(Calendar.MONTH)] + " " + currentCal.get(Calendar.YEAR);
            String tvContentValueHijri = hijridate.get(0) + " " + hijriMonths[hijridate.get(1) - 1] + " " + hijridate.get(2);

            TextView appwidget_location_name = v.findViewById(R.id.appwidget_location_name);
            appwidget_location_name.setText(settingsMap.get(DataBaseH.S_COUNTRY) + "," + settingsMap.get(DataBaseH.S_CITY));
            // Records a sharing analytics event that carries the country and city shown on the
            // image.
            MyApplication.getInstance().trackEvent("PrayerTimes", "Sharing", "user shared prayer times as image for" + settingsMap.get(DataBaseH.S_COUNTRY) + "," + settingsMap.get(DataBaseH.S_CITY));
            TextView appwidget_hijri_date = v.findViewById(R.id.appwidget_hijri_date);
            TextView appwidget_gerij_date = v.findViewById(R.id.appwidget_gerij_date);
            appwidget_hijri_date.setText(tvContentValueHijri);
            appwidget_gerij_date.setText(tvContentValueGre);
        } else {
            v = null;
        }

        return v;
    }

    /**
     * Runs from the share button. Any step that yields null (no settings, failed render, no URI)
     * silently ends the share.
     */
    public void shareImage() {
        try {
            View v = fillView();
            if (v != null) {

                Bitmap image = getViewBitmap(v);
                if (image != null) {
                    // The image path is fixed at images/image.png under the cache directory, so
                    // each share overwrites the previous file.
                    File imagePath = new File(MainActivity.this.getCacheDir(), "images");
                    imagePath.deleteOnExit();
                    imagePath.mkdirs();

                    FileOutputStream fos = new FileOutputStream(imagePath + "/image.png");
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    File newFile = new File(imagePath, "image.png");
                    // getUriForFile throws IllegalArgumentException unless the authority names a
                    // FileProvider whose configured paths cover the cache images folder.
                    Uri contentUri = FileProvider.getUriForFile(this, "com.mivaro.islamicprayertimes.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_text_attched_with_image));
                        // Lets the app chosen in the chooser read the content URI without a
                        // storage permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_an_app)));
                    }
                }
            }

        } catch (IOException e) {
            Log.e("errorshareImage", e.getMessage());

        }
    }

    /**
     * Shows a loading dialog, replaces the container's fragment, then dismisses the dialog and
     * closes the drawer. doInBackground only posts the transaction to the main thread, and that
     * post is queued before onPostExecute is.
     */
    class changeFragments extends AsyncTask<Fragment, String, String> {
        /**
         * Each changeFragment call makes a new task, and with it a new dialog bound to this
         * activity.
         */
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);

        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected String doInBackground(final Fragment... frags) {
            // The transaction runs on the UI thread, and still when the activity has stopped
            // meanwhile.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Writes the activity's shared field, so the location case and onBackPressed
                    // see whichever manager was assigned last.
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, frags[0]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });

            return null;
        }

        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Closing the drawer here makes a menu choice hide the drawer once the switch is
            // queued.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        }
    }

    /**
     * History example: [prayer_times, on_month, qibla] plus on_month becomes [prayer_times, qibla,
     * on_month], and prayer_times resets it to [prayer_times]. An unknown name is still added to
     * the history, but it switches nothing and hides the share button.
     */
    public void changeFragment(String taskName) {

        if (taskName.equals("prayer_times")) {
            historyList.clear();
        }
        if (!taskName.equals("location")) {
            if (historyList.contains(taskName)) {
                historyList.remove(taskName);
            }
            historyList.add(taskName);
        }

        // The share button stays hidden unless the prayer_times case sets it visible.
        int visibilityShiringButton = View.INVISIBLE;
        switch (taskName) {
            case "prayer_times":
                new changeFragments().execute(new MainFragment());
                visibilityShiringButton = View.VISIBLE;
                break;
            case "on_month":
                new changeFragments().execute(new ListPrayerFragment());
                break;
            case "qibla":
                new changeFragments().execute(new QiblaFragment());
                break;
            case "location":
                fragmentManager = getSupportFragmentManager();
                // Location is shown as a dialog over the current screen, not through
                // changeFragments, so there is no loading dialog and the drawer is closed directly
                // below.
                LocationFragment locationFragmentDialog = new LocationFragment();
                // A chosen place reloads the screen under the dialog, the last one in the history.
                locationFragmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismiss also fires when the activity goes away; that failed reload is
                        // ignored.
                        try {
                            changeFragment(historyList.get(historyList.size() - 1));
                        } catch (Exception e) {

                        }
                    }
                });
                locationFragmentDialog.show(fragmentManager, "locationdialogfragment");
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case "settings":
                new changeFragments().execute(new SettFragment());
                break;
            case "about":
                new changeFragments().execute(new AboutFragment());
                break;
        }
        fab.setVisibility(visibilityShiringButton);
        // The fade-in animation replays every time prayer_times is opened, including on back
        // navigation.
        if (visibilityShiringButton == View.VISIBLE) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_rotate_share_button);
            fab.startAnimation(myFadeInAnimation);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation leaves the button in its plain visible
                    // state.
                    fab.clearAnimation();
                }
            });
        }
    }

    /**
     * An open drawer is closed first. Otherwise, with fewer than two history entries, the close
     * dialog asks to leave. With more, the current entry is dropped and the previous screen
     * reopened: [prayer_times, qibla, about] goes to qibla, and the re-add leaves [prayer_times,
     * qibla].
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (historyList.size() < 2) {
                fragmentManager = getSupportFragmentManager();
                CloseDialogFragment closeDialogFragment = new CloseDialogFragment();
                closeDialogFragment.show(fragmentManager, "closeDialogFragment");
            } else {
                historyList.remove(historyList.size() - 1);
                String fragName = historyList.get(historyList.size() - 1);
                changeFragment(fragName);
            }
        }
    }

    /**
     * Only on API 23 and later, and only while overlay drawing is not allowed. OK opens this
     * package's overlay settings page with request code 3.
     */
    public void getPermssionAlertDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showMessageOKCancel(getString(R.string.you_need_to_allow_alert_dialog),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

                            }
                        });
            }
        }
    }

    /**
     * The Cancel button has no listener, so it only closes the alert.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Only logs when the user comes back without granting overlay drawing; nothing asks again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Log.e("result", "You don't have permission to alert dialog");
                }
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("MyBoolean", true);
        savedInstanceState.putDouble("myDouble", 1.9);
        savedInstanceState.putInt("MyInt", 1);
        savedInstanceState.putString("MyString", "Welcome back to Android");
        // This list is what onCreate reads back to reopen the last screen after recreation.
        savedInstanceState.putStringArrayList("historyList",historyList);
    }

}
