/*
 * Shows a dialog of per-prayer alert toggles, with three icons per prayer for the sound,
 * notification and vibration options named in the view ids. Each prayer's setting holds an index
 * into the mode table returned by getPrayerTimesModePossiobalArray, and the row at that index
 * holds the on/off flags that turn icons green. A click flips one flag, turns the flags back into
 * an index with getIndexArray and writes the settings map to the database at once. A dismissal is
 * forwarded to a listener the host may set.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlertingModeFragment extends DialogFragment{
    Map<String, String> settingsMap;
    DataBaseH db;
    /**
     * Optional host callback; it stays null unless setOnDismissListener is called, and then
     * dismissal is not forwarded.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when the fragment is not shown as a dialog; otherwise the dialog spans the full
        // visible width of the activity window and wraps its content height.
        if (getDialog() != null) {
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            int width = displayRectangle.width();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog window gets its content, which is set after onCreateView
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_custom_alerting_mode, container, false);

        Textview_icon imageViewCloseFragmentDialogAlertingMode = v.findViewById(R.id.imageViewCloseFragmentDialogAlertingMode);
        imageViewCloseFragmentDialogAlertingMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
         db = new DataBaseH(getContext());
        // Without a settings row, no icon gets a color or a click listener, so only the close icon
        // works.
        if (!db.isThereSettings()) {
            Toast.makeText(getContext(), getString(R.string.please_select_your_location), Toast.LENGTH_SHORT).show();
        } else {
            settingsMap = db.getOneRowSettingActive();

            // loop throw array prayers to get value from database
            // و الواحد في الخانة يمثل نوع التنبيه
            // prayerAlertSelected = [ رنين في الفجر ,  إشعار في الفجر , هزازة في الفجر ] على التوالي!! .

            final LinkedHashMap<String, int[]> listClicked = new LinkedHashMap<>();
            // The linked map keeps prayers in insertion order; each id array is ordered sound,
            // notification, vibration, and position i in it is used as flag position i of the mode
            // row.
            listClicked.put(DataBaseH.S_FAJR, new int[]{R.id.tvi_fajer_sound, R.id.tvi_fajer_notifi, R.id.tvi_fajer_vrbri});
            listClicked.put(DataBaseH.S_SUNRISE, new int[]{R.id.tvi_sunrise_sound, R.id.tvi_sunrise_notifi, R.id.tvi_sunrise_vrbri});
            listClicked.put(DataBaseH.S_DHUHR, new int[]{R.id.tvi_dhuhr_sound, R.id.tvi_dhuhr_notifi, R.id.tvi_dhuhr_vrbri});
            listClicked.put(DataBaseH.S_ASR, new int[]{R.id.tvi_asr_sound, R.id.tvi_asr_notifi, R.id.tvi_asr_vrbri});
            listClicked.put(DataBaseH.S_MAGHRIB, new int[]{R.id.tvi_maghrib_sound, R.id.tvi_maghrib_notifi, R.id.tvi_maghrib_vrbri});
            listClicked.put(DataBaseH.S_ISHA, new int[]{R.id.tvi_isha_sound, R.id.tvi_isha_notifi, R.id.tvi_isha_vrbri});

            // For each prayer, the stored string must parse as an int and be a valid row index of
            // the mode table, otherwise parseInt or the array access throws.
            for (final Map.Entry<String, int[]> entry : listClicked.entrySet()) {
                // get value from database
                int current_value_fromDatabase = Integer.parseInt(settingsMap.get(entry.getKey()));
                // كل صلاة تحوي مصفوفة فيها خيارات التنبيه المفعل منه [ رنين/ إشعار / إهتزاز ] القيمة الافتراضية هي صفر أي { 0 ,0 ,0 }
                final int[] current_value = new GlobalFunctions().getPrayerTimesModePossiobalArray()[current_value_fromDatabase];
                // the sunrise has no sound option
                for (int i = 0; i < entry.getValue().length; i++) {
                    // Only the sunrise sound id is excluded: it is never looked up, so it keeps
                    // its inflated color and gets no click handler.
                    if(!(entry.getKey().equals(DataBaseH.S_SUNRISE) && entry.getValue()[i] == R.id.tvi_sunrise_sound)){
                    final Textview_icon textview_icon = v.findViewById(entry.getValue()[i]);

                    // Any flag above zero counts as on; an off flag leaves the icon in its
                    // inflated color.
                    if (current_value[i]  > 0) {
                        textview_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                    }
                    // Effectively final copy of i, captured by the listener as the flag position
                    // it toggles.
                    final int finalI = i;
                    textview_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // toggle the option and store the new mode index
                            int current_value_fromDatabase = Integer.parseInt(new DataBaseH(getContext()).getOneRowSettingActive()
                                    .get(entry.getKey()));
                            // The stored index is read again on every click instead of reusing
                            // current_value, so a second click starts from what the first one
                            // saved. Example: if the stored row's flags are {1,0,0} and the
                            // notification icon is clicked, finalI is 1 and the flags become
                            // {1,1,0} before the new index is stored.
                            final  int[] find = new GlobalFunctions().getPrayerTimesModePossiobalArray()[current_value_fromDatabase];

                            if (find[finalI] > 0) {
                                 find[finalI] = 0;
                                textview_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.SilverDark));
                            } else {
                                 find[finalI] = 1;
                                textview_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                            }
                                // settingsMap is loaded once and reused by every click, so toggles
                                // on different prayers build up in it, and each write carries all
                                // of them.
                                settingsMap.put(entry.getKey(), String.valueOf(new GlobalFunctions().getIndexArray(find)));
                                db.updateSettings(settingsMap);
                        }
                    });
                }
                }
            }
        }

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the base class has handled the dismissal.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
