/*
 * Shows today's prayer times in a dialog, with one seek bar for each displayed time. Moving a bar
 * shifts that time by whole offsets and shows the shifted time at once. The stored offsets string
 * from the active settings row is parsed into one int array, and all six slider listeners and the
 * save button share it. Each slider writes its own slot, re-tunes the PrayTime object with the
 * full array and recomputes the list. Save joins the array with commas, writes it back through
 * DataBaseH and calls setAlarSecual before dismissing, while close and cancel dismiss without
 * writing.
 */
package com.mivaro.islamicprayertimes.inc;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class AdjustingPrayerTimesFragment extends DialogFragment {
    /**
     * Active settings row loaded in onCreateView; the save button replaces only the adjusting-time
     * entry and then writes the whole map back.
     */
    Map<String, String> settingsMap;
    GlobalFunctions gf;
    /**
     * Latest computed times, read by index 0 to 6 and reassigned on every slider change; only
     * indexes 0, 1, 2, 3, 5 and 6 are ever shown.
     */
    ArrayList<String> arrayListPrayerTimes;

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, and the resize is
        // skipped then.
        if (getDialog() != null) {
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The dialog takes the full visible width of the activity window, and its height
            // wraps the content.
            int width = displayRectangle.width();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The title feature has to be requested before the dialog window receives its content,
        // which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_adjusting_prayer_times, container, false);
        gf = new GlobalFunctions(getContext());
        final TextView tvATFajer, tvATTSunrise, tvATTDhuhr, tvATTAsr, tvATTMaghrib, tvATTIsha;
        tvATFajer         = v.findViewById(R.id.tvATFajer);
        tvATTSunrise         = v.findViewById(R.id.tvATTSunrise);
        tvATTDhuhr         = v.findViewById(R.id.tvATTDhuhr);
        tvATTAsr         = v.findViewById(R.id.tvATTAsr);
        tvATTMaghrib         = v.findViewById(R.id.tvATTMaghrib);
        tvATTIsha         = v.findViewById(R.id.tvATTIsha);
        final  DataBaseH db = new DataBaseH(getContext());
        settingsMap = db.getOneRowSettingActive();
        final PrayTime prayerTimes = gf.loadPrayerTimes();
        // Slots 0 to 6 are read below, so the stored comma-separated string must yield at least
        // seven numbers or the slider setup throws ArrayIndexOutOfBoundsException; slot 4 has no
        // slider here and is saved back as it was loaded.
        final int[] offsets = gf.exploadArray(settingsMap.get(DataBaseH.S_ADJUSTING_TIME),",");
         // These labels are filled before any tune call made by this dialog, for the current date.
         arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
        // set textview
        tvATFajer.setText(arrayListPrayerTimes.get(0));
        tvATTSunrise.setText(arrayListPrayerTimes.get(1));
        tvATTDhuhr.setText(arrayListPrayerTimes.get(2));
        tvATTAsr.setText(arrayListPrayerTimes.get(3));
        tvATTMaghrib.setText(arrayListPrayerTimes.get(5));
        tvATTIsha.setText(arrayListPrayerTimes.get(6));






        // Progress is the offset plus 15, so negative offsets fit the bar's non-negative range: a
        // stored offset of -3 shows as progress 12, and dragging to 20 stores 5. The listener is
        // attached after setProgress, so placing the bar at its start position does not trigger a
        // re-tune.
        SeekBar seekBarATFajer = v.findViewById(R.id.seekBarATFajer);

        seekBarATFajer.setProgress((offsets[0]+15));
        seekBarATFajer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[0]= progresValue-15;
                // tune receives the whole array, so every time is recomputed, but only this
                // slider's own label is refreshed.
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());

               tvATFajer.setText(arrayListPrayerTimes.get(0));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            });



        // Same offset-plus-15 mapping as the first bar, writing slot 1 and showing list index 1.
        SeekBar seekBarATSunrisse = v.findViewById(R.id.seekBarATSunrisse);

        seekBarATSunrisse.setProgress((offsets[1]+15));
        seekBarATSunrisse.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[1]= progresValue-15;
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
                tvATTSunrise.setText(arrayListPrayerTimes.get(1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });



        // Same mapping, for slot 2 and list index 2.
        SeekBar seekBarATDhuhr = v.findViewById(R.id.seekBarATDhuhr);

        seekBarATDhuhr.setProgress((offsets[2]+15));
        seekBarATDhuhr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[2]= progresValue-15;
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
                tvATTDhuhr.setText(arrayListPrayerTimes.get(2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });


        // Same mapping, for slot 3 and list index 3.
        SeekBar seekBarATAsr = v.findViewById(R.id.seekBarATAsr);

        seekBarATAsr.setProgress((offsets[3]+15));
        seekBarATAsr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[3]= progresValue-15;
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
                tvATTAsr.setText(arrayListPrayerTimes.get(3));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });





        // Pairs with slot 5 and list index 5; slot 4 gets no bar and index 4 is never shown.
        SeekBar seekBarATMaghrib = v.findViewById(R.id.seekBarATMaghrib);

        seekBarATMaghrib.setProgress((offsets[5]+15));
        seekBarATMaghrib.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[5]= progresValue-15;
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
                tvATTMaghrib.setText(arrayListPrayerTimes.get(5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });




        // Same mapping, for slot 6 and list index 6.
        SeekBar seekBarATIsha = v.findViewById(R.id.seekBarATIsha);

        seekBarATIsha.setProgress((offsets[6]+15));
        seekBarATIsha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                offsets[6]= progresValue-15;
                prayerTimes.tune(offsets);
                arrayListPrayerTimes =  prayerTimes.getPrayerTimes(Calendar.getInstance());
                tvATTIsha.setText(arrayListPrayerTimes.get(6));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });



        // Closing drops any slider moves, because nothing is written to the database on this path.
        Textview_icon imageViewCloseFragmentDialogAT = v.findViewById(R.id.imageViewCloseFragmentDialogAT);

        imageViewCloseFragmentDialogAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });



        Textview_icon buttonATSave = v.findViewById(R.id.buttonATSave);

        buttonATSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The offsets are joined with the same separator that exploadArray split on when
                // the dialog opened.
                String newOffsetsStr = gf.implodeArray(offsets, ",");
                Log.e("newOffsetsStr",newOffsetsStr);
                settingsMap.put(DataBaseH.S_ADJUSTING_TIME,newOffsetsStr);
                // updateSettings receives the full active row with only the adjusting-time entry
                // replaced.
                db.updateSettings(settingsMap);
                GlobalFunctions gf = new GlobalFunctions(getContext());
                // Runs only after the new offsets have been stored.
                gf.setAlarSecual();
                getDialog().dismiss();


            }
        });




        // Cancel dismisses only, like the close icon.
        Textview_icon buttonATCancel = v.findViewById(R.id.buttonATCancel);

        buttonATCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDialog().dismiss();


            }
        });


        return v;
    }
}
