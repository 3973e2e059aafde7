/*
 * Shows one prayer in a dialog: its time string and name as text, and an analog clock set to given
 * hours and minutes. newInstance stores the four values in the arguments bundle, onCreate reads
 * them back into fields, onCreateView fills the views from those fields, and onActivityCreated
 * sizes the dialog window and sets its animation.
 */
package com.mivaro.islamicprayertimes.inc;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.clock_view.CustomAnalogClock;

import java.util.Calendar;

public class OnePrayerFragment extends DialogFragment {

    int hours, minuts;
    String prayerTime, prayerName;

    /**
     * The values go through setArguments rather than a constructor so they live in a Bundle that
     * the framework restores when it recreates the fragment, letting onCreate read them again.
     */
    public static OnePrayerFragment newInstance(int hours, int minuts, String prayerTime, String prayerName) {
        OnePrayerFragment onePrayerFragment = new OnePrayerFragment();
        Bundle args = new Bundle();
        args.putInt("hours", hours);
        args.putInt("minuts", minuts);
        args.putString("prayerTime", prayerTime);
        args.putString("prayerName", prayerName);
        onePrayerFragment.setArguments(args);
        return onePrayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields 0 for the two numbers and null for the two strings.
        hours       = getArguments().getInt("hours", 0);
        minuts      = getArguments().getInt("minuts", 0);
        prayerTime  = getArguments().getString("prayerTime");
        prayerName  = getArguments().getString("prayerName");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            float scale = getResources().getDisplayMetrics().density;
            // The 300 density-independent pixels are converted to pixels for both sides; at
            // density 2.0 the window becomes 600 by 600.
            int dpHeight = (int)(300*scale);
            int dpWidth = (int)(300*scale);
            getDialog().getWindow().setLayout(dpHeight, dpWidth);
            getDialog().getWindow().getAttributes().windowAnimations  = R.style.DialogAnimation;
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //To show dialog without tittle
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_one_prayer, container, false) ;
        //inisialis clock
        CustomAnalogClock cutomeAnalogClockOnePrayer    = v.findViewById(R.id.cutomeAnalogClockOnePrayer);
        //set prayer time and name
        TextView textViewDialogPrayerShort              = v.findViewById(R.id.textViewDialogPrayerShort);
        textViewDialogPrayerShort.setText(prayerTime);

        TextView textViewDialogPrayerNameShort          = v.findViewById(R.id.textViewDialogPrayerNameShort);
        textViewDialogPrayerNameShort.setText(prayerName);

        // Only hour and minute are replaced on the current time, so with hours 13 and minuts 5 the
        // calendar holds 13:05 today, with the current date and seconds kept.
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, hours);
        ca.set(Calendar.MINUTE, minuts);
        cutomeAnalogClockOnePrayer.setTime(ca);

        return v ;
    }
}
