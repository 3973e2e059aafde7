/*
 * Shows the home screen for the active location: when the database holds settings, it fills in the
 * address, the time left until the next prayer and a day-by-day pager, and otherwise it opens the
 * location search dialog at once. A Handler loop started in onCreateView refreshes the countdown
 * every ten seconds and rotates the address line through three messages, keeping its place in the
 * step field between ticks. onDestroyView removes those callbacks. Both location dialogs rebuild
 * the screen on dismiss by putting a new MainFragment into the container, which reads the settings
 * again. The static pager adapter gets its page titles through the application context saved in
 * onCreate.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.CachingFragmentStatePagerAdapter;
import com.mivaro.islamicprayertimes.inc.CustomTextView;
import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.FragmentContent;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.ListLocationsFragment;
import com.mivaro.islamicprayertimes.inc.NextPrayerTime;
import com.mivaro.islamicprayertimes.inc.Textview_icon;
import com.mivaro.islamicprayertimes.inc.TimeUtils;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;
import com.mivaro.islamicprayertimes.inc.clock_view.CustomAnalogClock;

import java.util.Calendar;
import java.util.Map;

public class MainFragment extends Fragment {


    private CachingFragmentStatePagerAdapter adapterViewPager;

    ViewPager viewPager;
    private Animation animation;
    /**
     * Posts the ten-second refresh loop; all of its pending callbacks are removed in
     * onDestroyView.
     */
    final Handler h = new Handler();
    /**
     * Period of the refresh loop in milliseconds, and also the wait before its first run.
     */
    final int delay = 10000;

    /**
     * This is static because the static MyPagerAdapter reads it in getPageTitle. It holds the
     * application context, so no activity is kept alive through it.
     */
    private static Context mContext;
    /**
     * Which address-line message the next tick shows: 0 is the local time, 1 the locations hint, 2
     * the formatted address, then back to 0.
     */
    int step = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only the application context is kept, because the static field outlives this fragment
        // instance and the pager titles read it after the screen is rebuilt.
        mContext = getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);

        // The settings table decides the path: with no saved settings the layout is left unfilled
        // and the location dialog is opened instead.
        DataBaseH db = new DataBaseH(mContext);

        if (db.isThereSettings()) {

            final Map<String, String> settingsMap = db.getOneRowSettingActive();
            //showing current address
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_text);
            final CustomTextView textViewMainAddress = v.findViewById(R.id.textViewMainAddress);
            String current_address = getString(R.string.unknown);
            // With country "X" and city "Y" the line reads "X, Y"; with an empty country the
            // unknown placeholder stays, so a city alone gives the placeholder followed by ", Y".
            if (settingsMap.get(DataBaseH.S_COUNTRY).length() > 0)
                current_address = settingsMap.get(DataBaseH.S_COUNTRY);

            if (settingsMap.get(DataBaseH.S_CITY).length() > 0)
                current_address += ", " + settingsMap.get(DataBaseH.S_CITY);

            textViewMainAddress.setText(current_address);
            //next update the current local time
            final GlobalFunctions gf = new GlobalFunctions(mContext);

            NextPrayerTime nextPrayerTime = gf.getNextPrayerTime();
            final CustomAnalogClock analog_clock_next_prayer_main = v.findViewById(R.id.analog_clock_next_prayer_main);
            analog_clock_next_prayer_main.setTime(nextPrayerTime.getNextCal());
            // Rest time is in milliseconds: 5,430,000 ms is 90 whole minutes, so minutes is 30 and
            // hours is 1, shown as "-01:30"; the hour count wraps at 24.
            int minutes = (int) ((nextPrayerTime.getRestTime() / (60 * 1000)) % 60);
            int hours = (int) ((nextPrayerTime.getRestTime() / (60 * 60 * 1000)) % 24);
            final TextView textViewNextPrayerTimerMain = v.findViewById(R.id.textViewNextPrayerTimerMain);
            textViewNextPrayerTimerMain.setText("-" + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

            final TextView textViewNextPrayerTimeMain = v.findViewById(R.id.textViewNextPrayerTimeMain);
            textViewNextPrayerTimeMain.setText(nextPrayerTime.getNextPrayerName() + getString(R.string.will_be_at) + nextPrayerTime.getNextPrayerTimeAsString());
            // The first tick runs after one delay, not at once, so the stored address stays on
            // screen for the first ten seconds.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The try covers the whole tick so an exception is only logged and the repost
                    // below still runs, keeping the loop alive.
                    try {
                        switch (step) {
                            case 0:
                                // The local time is read at each tick, so it shows the current time.
                                Calendar currentCal = gf.getCalendarBesdActiveLocation(Calendar.getInstance());

                                int local_hours = currentCal.get(Calendar.HOUR_OF_DAY);
                                final int local_minuts = currentCal.get(Calendar.MINUTE);
                                // Hours are shown on a 12-hour dial with no AM or PM marker: 13
                                // becomes 1 and 12 stays 12.
                                if (local_hours > 12)
                                    local_hours = local_hours - 12;

                                Log.e("Hours", currentCal.get(Calendar.HOUR_OF_DAY) + "");

                                final String citylocatTime = getString(R.string.city_local_time) + String.format("%02d", local_hours) + ":" + String.format("%02d", local_minuts);
                                textViewMainAddress.setText(citylocatTime);
                                textViewMainAddress.setVisibility(View.VISIBLE);
                                textViewMainAddress.startAnimation(animation);
                                step = 1;
                                break;
                            case 1:
                                textViewMainAddress.setText(getString(R.string.click_here_to_view_your_locations));
                                textViewMainAddress.setVisibility(View.VISIBLE);
                                textViewMainAddress.startAnimation(animation);
                                step = 2;
                                break;
                            case 2:
                                textViewMainAddress.setText(settingsMap.get(DataBaseH.S_FORMATTED_ADDRESS));
                                textViewMainAddress.setVisibility(View.VISIBLE);
                                textViewMainAddress.startAnimation(animation);
                                step = 0;
                                break;
                        }

                        // Fetched again on each tick instead of reusing the value from
                        // onCreateView, so the clock and both texts follow the current time.
                        NextPrayerTime nextPrayerTimenew = gf.getNextPrayerTime();
                        analog_clock_next_prayer_main.setTime(nextPrayerTimenew.getNextCal());
                        int minutes = (int) ((nextPrayerTimenew.getRestTime() / (60 * 1000)) % 60);
                        int hours = (int) ((nextPrayerTimenew.getRestTime() / (60 * 60 * 1000)) % 24);

                        textViewNextPrayerTimerMain.setText("-" + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

                        textViewNextPrayerTimeMain.setText(nextPrayerTimenew.getNextPrayerName() + getString(R.string.will_be_at) + nextPrayerTimenew.getNextPrayerTimeAsString());
                    } catch (Exception e) {

                        Log.e("error", e.getMessage());
                    }
                    //repeat every 10 seconds
                    h.postDelayed(this, delay);
                }
            }, delay);
        /*
         * Get List of cities
         * */

            LinearLayout llMainAddressGetListLocations = v.findViewById(R.id.llMainAddressGetListLocations);
            // Tapping the address bar opens the saved-locations dialog.
            llMainAddressGetListLocations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager manager = getFragmentManager();
                    ListLocationsFragment listLocationsFragment =
                            new ListLocationsFragment();
                    // After the dialog closes, a new MainFragment replaces this one so the screen
                    // is built again from whichever location is now active; an exception here,
                    // such as from a null activity, is swallowed.
                    listLocationsFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            try {
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new MainFragment())
                                        .commit();
                            } catch (Exception e) {

                            }

                        }
                    });

                    listLocationsFragment.show(manager, "listlocatonfragment");

                }
            });

            viewPager = v.findViewById(R.id.pager);
            // The child fragment manager is used because the day pages are nested inside this
            // fragment.
            adapterViewPager = new MyPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapterViewPager);
            // Opens on the page that TimeUtils maps to today's date.
            viewPager.setCurrentItem(TimeUtils.getPositionForDay(Calendar.getInstance()));


            Textview_icon textViewLocationDialog = v.findViewById(R.id.textViewLocationDialog);
            textViewLocationDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDialogLocationSearch();
                }
            });

            Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_icon);
            // Repeats without end, so the location icon keeps spinning while the screen is shown.
            rotation.setRepeatCount(Animation.INFINITE);

            textViewLocationDialog.startAnimation(rotation);


        } else {
            // Without settings nothing above runs, so no refresh loop is started and the returned
            // view holds only the inflated layout.
            openDialogLocationSearch();

        }


        return v;
    }

    public void openDialogLocationSearch() {
        FragmentManager manager = getFragmentManager();
        LocationFragment locationFragmentDialog =
                new LocationFragment();
        // Rebuilds the screen on dismiss like the saved-locations dialog, but through
        // getHostFragmentManager so it can fall back to the activity's manager; any failure is
        // ignored.
        locationFragmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    getHostFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new MainFragment())
                            .commit();
                } catch (Exception e) {

                }

            }
        });
        locationFragmentDialog.show(manager, "locationdialogfragment");

    }

    /**
     * Falls back to the activity's fragment manager when none is attached.
     */
    public FragmentManager getHostFragmentManager() {
        FragmentManager fm = getFragmentManager();
        // Returns null when there is no fragment manager and the fragment is not added. The cast
        // expects the host activity to be an AppCompatActivity.
        if (fm == null && this.isAdded()) {
            fm = ((AppCompatActivity) this.getActivity()).getSupportFragmentManager();
        }

        return fm;

    }


    public static class MyPagerAdapter extends CachingFragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // One page for each day in the TimeUtils range.
            return TimeUtils.DAYS_OF_TIME;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the time in milliseconds that TimeUtils gives for its position, so a
            // page can be recreated from the position alone.
            long timeForPosition = TimeUtils.getDayForPosition(position)
                    .getTimeInMillis();
            return FragmentContent.newInstance(timeForPosition);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Calendar cal = TimeUtils.getDayForPosition(position);
            // Depends on mContext having been set by an earlier onCreate; the adapter has no
            // context of its own.
            return TimeUtils.getFormattedDate(mContext, cal.getTimeInMillis());
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // Reports a view of this screen each time it comes to the foreground.
        MyApplication.getInstance().trackScreenView("Main Fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticks end with the views they update.
        h.removeCallbacksAndMessages(null);
    }


}
