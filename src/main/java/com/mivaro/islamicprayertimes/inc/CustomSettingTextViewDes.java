/*
 * Shows a stored setting as readable text: when inflated from a layout, the view reads the active
 * settings row and picks its own text by its view id. Most settings are stored as an index into a
 * string-array resource, the sound as an asset path, and the location as country and city text. In
 * the layout editor the database is skipped. Views built in code with only a Context keep whatever
 * text they are given.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.R;

import java.util.Arrays;
import java.util.Map;

public class CustomSettingTextViewDes extends TextView {


    public CustomSettingTextViewDes(Context context) {
        super(context);
    }



    public CustomSettingTextViewDes(Context context, AttributeSet attrs) {
        super(context, attrs);
        String current_address = null;
        // isInEditMode is true inside the layout preview, where there is no app database, so the
        // view keeps its layout text there.
        if(!isInEditMode()) {

            DataBaseH db = new DataBaseH(getContext());
            Map<String, String> settingMap = db.getOneRowSettingActive();
            // Each stored value is parsed as an integer position in the matching array, so the
            // array order has to follow the stored codes. For example, the default prayer method 4
            // shows the fifth entry of listCalculationMethods. An id not listed here leaves the
            // text untouched.
            switch (getId()) {
                case R.id.textViewDayLightDes:
                    String[] listDaylightSaving = getResources().getStringArray(R.array.listDaylightSaving);
                    // DataBaseH.getClosestDateTimeZone turns this same stored value 0, 1 or 2 into
                    // a shift of 0, +1 or -1 hour, so this array's entries line up with those
                    // shifts.
                    this.setText(listDaylightSaving[Integer.parseInt(settingMap.get(DataBaseH.S_CUSTOM_OFFSET_VALUE))]);
                    break;
                case R.id.textViewPrayerTimeMethodSettingsDes:
                    String[] listCalculationMethods = getResources().getStringArray(R.array.listCalculationMethods);
                    this.setText(listCalculationMethods[Integer.parseInt(settingMap.get(DataBaseH.S_PRAYER_METHOD))]);
                    break;
                case R.id.textViewAsarJuristicMethodSettingDes:
                    String[] listAsarJuristicMethod = getResources().getStringArray(R.array.listAsarJuristicMethod);
                    this.setText(listAsarJuristicMethod[Integer.parseInt(settingMap.get(DataBaseH.S_ASR_METHOD))]);
                    break;
                case R.id.textViewAdjustingMethodForHigherLatitudesDes:
                    String[] listAdjustingMethodForHigherLatitudes = getResources().getStringArray(R.array.listAdjustingMethodForHigherLatitudes);
                    this.setText(listAdjustingMethodForHigherLatitudes[Integer.parseInt(settingMap.get(DataBaseH.S_MID_NIGHT))]);
                    break;
                case R.id.textViewTimeFormatSettingDes:
                    String[] listTimeFormats = getResources().getStringArray(R.array.listTimeFormats);
                    this.setText(listTimeFormats[Integer.parseInt(settingMap.get(DataBaseH.S_TYPE_OF_TIME))]);
                    break;
                case R.id.tvSettingSelectLocationDes:
                case R.id.tvSettingAddressDes:
                    // Starts from the unknown label. A non-empty country replaces it and a
                    // non-empty city is appended. Country "A" with city "B" gives "A, B", while an
                    // empty country with city "B" gives the unknown label, a comma and "B".
                    current_address = getContext().getString(R.string.unknown);
                    if (settingMap.get(DataBaseH.S_COUNTRY).length() > 0) {
                        current_address = settingMap.get(DataBaseH.S_COUNTRY);
                    }
                    if (settingMap.get(DataBaseH.S_CITY).length() > 0) {
                        current_address = current_address + ", " + settingMap.get(DataBaseH.S_CITY);
                    }
                    this.setText(current_address);
                    break;
                case R.id.textViewHijriDateSetting:
                    String[] listHijriDays = getResources().getStringArray(R.array.listHijriDays);
                    // FragmentContent turns this same index 0..4 into a day shift of -2..+2, so
                    // the default 2 means no shift.
                    this.setText(listHijriDays[Integer.parseInt(settingMap.get(DataBaseH.S_ADJUSTING_HIJRI))]);
                    break;
                case R.id.langSettingDes:
                    String[] listArrayItems = getResources().getStringArray(R.array.listLanguagesNames);
                    this.setText(listArrayItems[Integer.parseInt(settingMap.get(DataBaseH.S_LANG))]);
                    break;
                case R.id.textViewSoundSettingDes:
                    String[] listArrayNames = getResources().getStringArray(R.array.listPrayerSoundsNames);
                    String[] listArrayPaths = getResources().getStringArray(R.array.listPrayerSoundsPath);
                    // The sound is stored as a path, not an index. Its position in the paths array
                    // selects the name at the same position, so both arrays must stay in the same
                    // order. A path missing from the array shows as unknown.
                    int currentSoundChoice = Arrays.asList(listArrayPaths).indexOf(settingMap.get(DataBaseH.S_SOUND_FILE));
                    this.setText(currentSoundChoice < 0 ? getContext().getString(R.string.unknown) : listArrayNames[currentSoundChoice]);
                    break;
                default:
                    break;
            }

        }
    }

}
