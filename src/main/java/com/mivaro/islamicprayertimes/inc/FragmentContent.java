/*
 * Builds one day's page. The day comes from the fragment arguments, and the view shows the
 * Gregorian date, the Hijri date and a list of prayer times for the active setting. The Hijri date
 * is computed from a copy of the day shifted by the stored Hijri adjustment. PrayTime produces the
 * times twice, once in the loaded format and once in 24-hour form, and when the page is today the
 * next prayer is flagged. The database reached through GlobalFunctions is closed at the end of
 * either branch.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class FragmentContent extends Fragment {
    private static final String KEY_DATE = "date";
    Calendar currentCal;
    GlobalFunctions gf;

    /**
     * The day is passed as epoch milliseconds in the arguments bundle, so it survives the fragment
     * being recreated; onCreate expects these arguments to be present.
     */
    public static FragmentContent newInstance(long date) {
        FragmentContent fragmentFirst = new FragmentContent();
        Bundle args = new Bundle();
        args.putLong(KEY_DATE, date);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentCal = Calendar.getInstance();
        long millis = getArguments().getLong(KEY_DATE);

        // A value of 0 or less keeps the calendar at the current time.
        if(millis > 0) {
            Context context = getActivity();
            if (context != null)
                currentCal.setTimeInMillis(millis);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_item, container, false);
        TextView textViewGreDate = view.findViewById(R.id.textViewGreDate);
        TextView textViewHijri = view.findViewById(R.id.textViewHijri);

        gf = new GlobalFunctions(getContext());

        // Without an active setting row there are no times to compute, so the page only shows a
        // prompt and the date views keep their layout text.
        if (!gf.getDb().isThereSettings()) {
            Toast.makeText(getContext(), getString(R.string.please_select_your_location), Toast.LENGTH_SHORT).show();
            gf.getDb().close();
        }else {

            Map<String, String> settingsMap = gf.getDb().getOneRowSettingActive();

            currentCal.setFirstDayOfWeek(Calendar.SUNDAY);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives a 0-based
            // index into week_days with Sunday first.
            int week = currentCal.get(Calendar.DAY_OF_WEEK) -1;

            /////////////// Adjusting Hijri
            Calendar forHijriUseCal = Calendar.getInstance();
            // A separate calendar keeps the Hijri shift from moving both the Gregorian date shown
            // and the day the times are computed for.
            forHijriUseCal.setTimeInMillis(currentCal.getTimeInMillis());
            int hijriAdjusting = Integer.parseInt(settingsMap.get(DataBaseH.S_ADJUSTING_HIJRI));
            // The stored index 0..4 maps to a day shift of -2..+2. The default 2 gives no shift,
            // and index 4 on 10 March yields the Hijri date of 12 March.
            int[] listHijriDays = {-2, -1, 0, 1, 2};
            forHijriUseCal.add(Calendar.DATE, listHijriDays[hijriAdjusting]);
            //////////////////////////////////////////

            int day = forHijriUseCal.get(Calendar.DATE);
            // Calendar months are 0-based, so 1 is added for the Hijri conversion, while greMonths
            // below is indexed with the raw 0-based month.
            int month = forHijriUseCal.get(Calendar.MONTH) + 1;
            int year = forHijriUseCal.get(Calendar.YEAR);

            ArrayList<Integer> hijridate = new HijriLib().GregToHijri(day, month, year);
            String[] greMonths = getResources().getStringArray(R.array.gre_months);
            String[] hijriMonths = getResources().getStringArray(R.array.hijri_months);
            String[] weekNames = getResources().getStringArray(R.array.week_days);
            String tvContentValueGre = weekNames[week] + " " + String.format("%02d", currentCal.get(Calendar.DATE)) + " " + greMonths[currentCal.get(Calendar.MONTH)] + " " + currentCal.get(Calendar.YEAR);
            // The Hijri month comes back 1-based, hence the -1 when indexing hijri_months.
            String tvContentValueHijri = String.valueOf(hijridate.get(0)) + " " + hijriMonths[hijridate.get(1) - 1] + " " + String.valueOf(hijridate.get(2));

            textViewGreDate.setText(tvContentValueGre);
            textViewHijri.setText(tvContentValueHijri);

            PrayTime prayTime = gf.loadPrayerTimes(currentCal);
            ArrayList<String> arrayListPrayerTimes = prayTime.getPrayerTimes(currentCal);
            ArrayList<String> arrayListPrayerNames = prayTime.getTimeNames();

            // Also load the times in 24-hour format
            prayTime.setTimeFormat(0);
            // This call has to follow the first getPrayerTimes call, which uses the format that
            // loadPrayerTimes set.
            ArrayList<String> arrayListPrayerIn24 = prayTime.getPrayerTimes(currentCal);

            // Holds seven flags, indexed the same way as the prayer names and times.
            Boolean[] arrIsItNextPray = {false, false, false, false, false, false, false};

            // This will load color for prayer column
            int[][] arrColorIconsMode = {
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_FAJR))),
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_SUNRISE))),// Sunrise
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_DHUHR))),
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_ASR))),
                    null,
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_MAGHRIB))),
                    gf.getIconColorByMode(Integer.parseInt(settingsMap.get(DataBaseH.S_ISHA)))};

            // Compares day, month and year with the device's current date. Only on a match is the
            // next prayer marked, through its index into the seven-entry flag array.
            Calendar todayCal = Calendar.getInstance();
            Boolean isItToday = false;
            if (currentCal.get(Calendar.DATE) == todayCal.get(Calendar.DATE) && currentCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) && currentCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                NextPrayerTime nextPrayerTime = gf.getNextPrayerTime();
                arrIsItNextPray[nextPrayerTime.getIndex()] = true;
                isItToday = true;
            }
            ListView listViewPrayer = view.findViewById(R.id.listViewPrayer);
            ArrayList<PrayerTimesCustomeClass> prayerTimesCustomeClasses = new ArrayList<PrayerTimesCustomeClass>();
            for (int i = 0; i < arrayListPrayerNames.size(); i++) {
                // Position 4 is left out of the list, so its null color entry is never passed on.
                if (i != 4)
                    prayerTimesCustomeClasses.add(new PrayerTimesCustomeClass(
                            arrayListPrayerNames.get(i),
                            arrayListPrayerTimes.get(i),
                            arrayListPrayerIn24.get(i),
                            arrIsItNextPray[i],
                            arrColorIconsMode[i]));
            }
            // The activity's manager, because the adapter's dialogs reload the whole container.
            listViewPrayer.setAdapter(new PrayerAdapter(getContext(), prayerTimesCustomeClasses, isItToday, getActivity().getSupportFragmentManager()));
            // Runs the same today test as above; on today's page item clicks go to a listener that
            // ignores them.
            if (currentCal.get(Calendar.DATE) == todayCal.get(Calendar.DATE) && currentCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) && currentCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                listViewPrayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // We do nothing
                    }
                });
            }
            gf.getDb().close();
        }

        return view;
    }


    /**
     * Converts a time-zone ID to its standard offset in hours, ignoring daylight saving.
     * "Asia/Kolkata" gives 19800000 / 3600000 = 5.5, and an unknown ID falls back to GMT and gives
     * 0.
     */
    public double convertTimeZoneStringToDoubal(String tzStr) {
        TimeZone tz = TimeZone.getTimeZone(tzStr);
        return (double) tz.getRawOffset() / 3600000;
    }
}
