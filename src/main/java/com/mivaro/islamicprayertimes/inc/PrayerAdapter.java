/*
 * Renders each PrayerTimesCustomeClass in the list as one row: its name and display time, three
 * icon views coloured from its iconMode array, and an analog clock set to its hour and minute. The
 * row for the next prayer gets the selected colour, bold text and the selected clock face. The
 * icon views show only when isItToday is true. The same FragmentManager serves both tap actions:
 * tapping the row opens AlertingModeFragment and rebuilds MainFragment once it closes, and tapping
 * the clock opens OnePrayerFragment for that prayer.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.MainFragment;
import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.clock_view.CustomAnalogClock;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for display prayer time items
 */
public class PrayerAdapter extends BaseAdapter {


    /**
     * Used both to show the two dialogs and to run the transaction that replaces the container
     * after the alerting dialog is dismissed.
     */
    FragmentManager manager;

    Context context;
    /**
     * Stored by reference, not copied, so changes to the caller's list show here once the view
     * refreshes.
     */
    ArrayList<PrayerTimesCustomeClass> prayerTimesCustomeClasses;
    /**
     * Decides whether the sound, notification and vibration icons are visible on every row.
     */
    boolean isItToday;

    public PrayerAdapter(final Context context, ArrayList<PrayerTimesCustomeClass> prayerTimesCustomeClasses, boolean isItToday, FragmentManager manager) {
        this.context = context;
        this.prayerTimesCustomeClasses = prayerTimesCustomeClasses;
        this.isItToday = isItToday;
        this.manager = manager;

    }

    @Override
    public int getCount() {
        return this.prayerTimesCustomeClasses.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item; getView reads row data straight from the list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {

            // Inflated with no parent only when there is no recycled view. Every style below is
            // set on both branches so a reused row keeps nothing from its earlier prayer.
            view = LayoutInflater.from(context).inflate(R.layout.one_time, null);
        }

        // Stays black unless this is the next prayer, which turns a reused highlighted row back to
        // black.
        int selectedColor = Color.BLACK;
        final PrayerTimesCustomeClass pt = prayerTimesCustomeClasses.get(i);
        TextView textViewPrayName = view.findViewById(R.id.textViewPrayName);
        TextView textViewPrayTime = view.findViewById(R.id.textViewPrayTime);
        Textview_icon textViewIconOneTimeSound = view.findViewById(R.id.textViewIconOneTimeSound);
        Textview_icon textViewIconOneTimeNotifi = view.findViewById(R.id.textViewIconOneTimeNotifi);
        Textview_icon textViewIconOneTimeVirbri = view.findViewById(R.id.textViewIconOneTimeVirbri);

        RelativeLayout rl_one_time = view.findViewById(R.id.rLonePrayerLine);

        // A new listener is set on each bind and replaces the one a recycled row already had.
        rl_one_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertingModeFragment alertingModeFragment = new AlertingModeFragment();
                alertingModeFragment.show(manager, "alertingModeFragment");
                alertingModeFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // After the dialog closes, the container gets a new MainFragment so the
                        // main screen is rebuilt. Any exception from the transaction is caught and
                        // ignored, and the current screen then stays as it is.
                        try {
                            manager.beginTransaction().replace(R.id.container, new MainFragment()).commit();
                        } catch (Exception e) {

                        }
                    }
                });

            }
        });


        CustomAnalogClock customAnalogClock = view.findViewById(R.id.analog_clock);
        Typeface textType;
        // The Boolean is unboxed here, so it must not be null.
        if (pt.getIsNextPray()) {
            selectedColor = ContextCompat.getColor(context, R.color.colorSelected);
            customAnalogClock.setFace(R.drawable.default_face_selected);
            textType = Typeface.DEFAULT_BOLD;
        } else {
            customAnalogClock.setFace(R.drawable.default_face);
            textType = Typeface.DEFAULT;
        }
        if (isItToday) {
            textViewIconOneTimeSound.setVisibility(View.VISIBLE);
            textViewIconOneTimeNotifi.setVisibility(View.VISIBLE);
            textViewIconOneTimeVirbri.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icons' space, so rows for other days line up
            // with today's rows.
            textViewIconOneTimeSound.setVisibility(View.INVISIBLE);
            textViewIconOneTimeNotifi.setVisibility(View.INVISIBLE);
            textViewIconOneTimeVirbri.setVisibility(View.INVISIBLE);
        }

        // iconMode needs at least three entries, used in order as text colours for the sound,
        // notification and vibration icons.
        textViewIconOneTimeSound.setTextColor(pt.getIconMode()[0]);
        textViewIconOneTimeNotifi.setTextColor(pt.getIconMode()[1]);
        textViewIconOneTimeVirbri.setTextColor(pt.getIconMode()[2]);

        textViewPrayName.setTextColor(selectedColor);
        textViewPrayName.setTypeface(textType);
        textViewPrayTime.setTextColor(selectedColor);
        textViewPrayTime.setTypeface(textType);
        textViewPrayName.setText(pt.getName());
        textViewPrayTime.setText(pt.getTime());


        // Starts from the current date and time, and only hour and minute are overwritten. For
        // example, if the first two elements are 5 and 30, the clock shows 05:30 today with the
        // current seconds.
        Calendar ca = Calendar.getInstance();


        // Final so the clock's click listener can capture it. The first element is used as the
        // hour of day and the second as the minute.
        final int[] timeArray = new GlobalFunctions().exploadArray(pt.getTime24(), ":");
        ca.set(Calendar.HOUR_OF_DAY, timeArray[0]);
        ca.set(Calendar.MINUTE, timeArray[1]);
        customAnalogClock.setTime(ca);

        customAnalogClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the numeric hour and minute along with the display time and name, so the
                // dialog needs no parsing of its own.
                OnePrayerFragment onePrayerFragment = OnePrayerFragment.newInstance(timeArray[0], timeArray[1], pt.getTime(), pt.getName());
                onePrayerFragment.show(manager, "onePrayerFragment");
            }

        });

        return view;
    }
}
