/*
 * Shows a month table of prayer times, with a button that opens a year and month picker.
 * onCreateView starts at the current year and month and calls loadData. loadData builds a header
 * row of seven prayer names plus a day label, then one row per day of the chosen month, and hands
 * all rows to ListPrayerAdapter. The picker edits only tempYear and tempMonth. OK copies them into
 * year and month and calls loadData again, while Cancel leaves the shown month unchanged.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.ListPrayerAdapter;
import com.mivaro.islamicprayertimes.inc.PrayTime;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class ListPrayerFragment extends Fragment {

    /**
     * The month currently shown. month is zero-based as in Calendar, which matches its use as an
     * index into gre_months.
     */
    int year;
    int month;
    Button buttPickMonth;
    View v;

    /**
     * Working copies edited by the picker arrows. They are reset from year and month each time the
     * dialog opens.
     */
    int tempYear;
    int tempMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_list_prayer, container, false);

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);

        buttPickMonth = v.findViewById(R.id.buttPickMonth);
        buttPickMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createDialogWithoutDateField();
            }
        });

        loadData();

        return v;
    }

    private void loadData() {

        String[] greMonths = getResources().getStringArray(R.array.gre_months);
        // The label ends in year, a slash, and the month name, which is looked up by its
        // zero-based index.
        buttPickMonth.setText(getString(R.string.change_month) + year + "/" + greMonths[month]);


        ListView listViewListPrayer = v.findViewById(R.id.listViewListPrayer);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // The day is set to 1 before reading the month length. Otherwise, with a leftover day such
        // as 31 and the month set to February, the lenient Calendar would roll into March and
        // report March's length.
        cal.set(Calendar.DATE, 1);

        int firstDay = 1;
        int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<String> dayRow;

        ArrayList<ArrayList<String>> arrayLists = new ArrayList<>();

        String[] prayerTimesNames = getContext().getResources().getStringArray(R.array.prayerTimesNames);

        ArrayList<String> headerRow = new ArrayList<>();

        headerRow.add(prayerTimesNames[0]);
        headerRow.add(prayerTimesNames[1]);
        headerRow.add(prayerTimesNames[2]);
        headerRow.add(prayerTimesNames[3]);
        headerRow.add(prayerTimesNames[4]);
        headerRow.add(prayerTimesNames[5]);
        headerRow.add(prayerTimesNames[6]);
        headerRow.add(getString(R.string.day));
        arrayLists.add(headerRow);

        while (firstDay <= endDay) {
            dayRow = new ArrayList<>();
            cal.set(Calendar.DATE, firstDay);
            // A new GlobalFunctions and a fresh load of prayer times are made for each day, using
            // cal with only the day changed.
            GlobalFunctions gf = new GlobalFunctions(getContext());
            PrayTime pt = gf.loadPrayerTimes(cal);

            // A time format of 1 is switched to 2 before the times are read, so no row is built in
            // format 1.
            if (pt.getTimeFormat() == 1) {
                pt.setTimeFormat(2);
            }
            // Each day row holds that day's times followed by the two-digit day (5 becomes 05),
            // matching the header's names-then-day order.
            dayRow.addAll(pt.getPrayerTimes(cal));
            dayRow.add(String.format("%02d", firstDay));
            arrayLists.add(dayRow);
            firstDay++;
        }

        listViewListPrayer.setAdapter(new ListPrayerAdapter(getContext(), arrayLists));

    }

    private void createDialogWithoutDateField() {

        // Starting from the shown month on every opening means a cancelled edit is forgotten the
        // next time the picker opens.
        tempYear = year;
        tempMonth = month;

        AlertDialog.Builder pupDialogYearMonth = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dilaogView = inflater.inflate(R.layout.year_month_picker,
                (ViewGroup) getActivity().findViewById(R.id.layout_dialog_box_picker));

        final String[] greMonths = getResources().getStringArray(R.array.gre_months);

        final TextView textViewResultYear = dilaogView.findViewById(R.id.textViewResultYear);
        textViewResultYear.setText(tempYear + "");
        final TextView textViewResultMonth = dilaogView.findViewById(R.id.textViewResultMonth);
        textViewResultMonth.setText(greMonths[tempMonth]);

        final TextView textViewUpMonth = dilaogView.findViewById(R.id.textViewUpMonth);
        final TextView textViewDownMonth = dilaogView.findViewById(R.id.textViewDownMonth);
        final TextView textViewUpYear = dilaogView.findViewById(R.id.textViewUpYear);
        final TextView textViewDownYear = dilaogView.findViewById(R.id.textViewDownYear);

        textViewUpMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The month wraps from December to January and back without changing the year.
                if (tempMonth < Calendar.DECEMBER) {
                    tempMonth++;
                } else {
                    tempMonth = Calendar.JANUARY;
                }

                textViewResultMonth.setText(greMonths[tempMonth]);
            }
        });

        textViewDownMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (tempMonth > Calendar.JANUARY) {
                    tempMonth--;
                } else {
                    tempMonth = Calendar.DECEMBER;
                }
                textViewResultMonth.setText(greMonths[tempMonth]);
            }
        });

        textViewUpYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Going past 2099 does not wrap to 1800. It jumps back to the year now shown, so
                // 2099 plus one gives year.
                if (tempYear < 2099) {
                    tempYear++;
                } else {
                    tempYear = year;
                }
                textViewResultYear.setText(tempYear + "");
            }
        });

        textViewDownYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Likewise, stepping below 1800 returns to the shown year rather than going lower.
                if (tempYear > 1800) {
                    tempYear--;
                } else {
                    tempYear = year;
                }
                textViewResultYear.setText(tempYear + "");
            }
        });

        pupDialogYearMonth.setView(dilaogView);
        pupDialogYearMonth.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only this button commits the picked values and rebuilds the table for
                        // them.
                        year = tempYear;
                        month = tempMonth;

                        loadData();

                        dialog.dismiss();
                    }
                });

        pupDialogYearMonth.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //キャンセルが押されたときの処理
                        dialog.dismiss();
                    }
                });

        pupDialogYearMonth.create();
        pupDialogYearMonth.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under this fixed name each time the fragment resumes.
        MyApplication.getInstance().trackScreenView("One month Fragment");
    }
}
