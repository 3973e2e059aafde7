/*
 * Rebuilds the home-screen prayer widget each time the broadcast arrives, under a partial wake
 * lock. It reads the active settings to pick the locale and the hijri offset, then loads today's
 * prayer times and the next prayer. Names and times are spread over five slots through
 * update_data, while the next prayer and its countdown go into their own views. The Gregorian and
 * adjusted hijri dates are filled in last, and the finished views are pushed to every instance of
 * NewAppWidget at once.
 */
package com.mivaro.islamicprayertimes.inc.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.HijriLib;
import com.mivaro.islamicprayertimes.inc.NextPrayerTime;
import com.mivaro.islamicprayertimes.inc.PrayTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Target of the repeating alarm that NewAppWidget.onEnabled schedules and its onDisabled cancels;
 * both build the PendingIntent with request code 0, so the two match.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Recreated on every broadcast, so no state survives between updates.
     */
    GlobalFunctions gf;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the views are built; it is released only after
        // updateAppWidget below.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PRAYER_TIME_WIDGET");
        wl.acquire();

        // Built fresh each time. Since updateAppWidget replaces the whole view set, the widget
        // shows the bare layout when no settings are saved.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.new_app_widget);

        gf = new GlobalFunctions(context);
        if (gf.getDb().isThereSettings()) {
            Map<String, String> settingsMap = gf.getDb().getOneRowSettingActive();
            String[] listArrayItems = context.getResources().getStringArray(R.array.listLanguagesCodes);
            // The stored language is an index into listLanguagesCodes, so it must parse as an int
            // within that array.
            String chosenLang = listArrayItems[ Integer.parseInt( settingsMap.get(DataBaseH.S_LANG) ) ];
            gf.forceLocale(chosenLang,false);

            remoteViews.setTextViewText(R.id.remaing_text, context.getString(R.string.remind));

            PrayTime prayTime = gf.loadPrayerTimes();
            // Times and names are parallel lists, read by the same index below.
            ArrayList<String> prayerTimes = prayTime.getPrayerTimes(Calendar.getInstance());
            ArrayList<String> prayerNames = prayTime.getTimeNames();

            // Supplies the index of the upcoming prayer in these lists and the milliseconds left
            // until it.
            NextPrayerTime nextPrayerTime = gf.getNextPrayerTime();
            String remindStr;

            // Remaining milliseconds split into clock parts, e.g. 5,430,000 ms gives 1 h and 30 min;
            // hours wrap at 24.
            int minutes = (int) ((nextPrayerTime.getRestTime() / (1000 * 60)) % 60);
            int hours = (int) ((nextPrayerTime.getRestTime() / (1000 * 60 * 60)) % 24);
            // Prayers other than the next one fill slots 1..5 in list order. Index 4 is never
            // shown, so the other six fill the next-prayer views and the five slots.
            int caseId = 1;
            for (int index = 0; index < prayerTimes.size(); index++) {
                if (index == 4) {
                    continue;
                }
                // The next prayer leaves caseId unchanged, so later prayers move up one slot; e.g.
                // with next index 2, indices 0,1,3,5,6 fill slots 1 to 5.
                if (index == nextPrayerTime.getIndex()) {
                    remoteViews.setTextViewText(R.id.appwidget_nextprayer_name, prayerNames.get(index));
                    remoteViews.setTextViewText(R.id.appwidget_nextprayer_time, prayerTimes.get(index));

                    // Countdown text, e.g. 1 h 30 min left gives -01:30.
                    remindStr =  "-" +
                            String.format("%02d" ,hours) + ":" +
                            String.format("%02d" ,minutes);

                    update_data(100, "", remindStr, remoteViews);
                } else {
                    update_data(caseId, prayerNames.get(index), prayerTimes.get(index), remoteViews);
                    caseId++;
                }

            }

            // Show hijri date
            Calendar currentCal = gf.getCalendarBesdActiveLocation(Calendar.getInstance());
            currentCal.setFirstDayOfWeek(Calendar.SUNDAY);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a
            // 0-based index into week_days, e.g. Tuesday 3 gives 2.
            int week = currentCal.get(Calendar.DAY_OF_WEEK) - 1;

            Calendar forHijriUseCal = Calendar.getInstance();
            // A separate calendar carries the hijri offset, so the Gregorian text below still
            // shows the unshifted day.
            forHijriUseCal.setTimeInMillis(currentCal.getTimeInMillis());//Current time

            gf.getDb();
            int adjustHijri = Integer.parseInt(settingsMap.get(DataBaseH.S_ADJUSTING_HIJRI));
            int[] adjustArray = new int[]{-2,-1,0,1,2};
            // The setting index 0..4 maps to a shift of -2..+2 days, e.g. stored 3 moves the date
            // one day forward.
            forHijriUseCal.add(Calendar.DAY_OF_MONTH, adjustArray[adjustHijri]);
            int day = forHijriUseCal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is 0-based, while GregToHijri is given a 1-based month.
            int month = forHijriUseCal.get(Calendar.MONTH) + 1;
            int year = forHijriUseCal.get(Calendar.YEAR);
            HijriLib hijriLib = new HijriLib();
            ArrayList<Integer> hijridate = hijriLib.GregToHijri(day, month, year);

            String[] greMonths = context.getResources().getStringArray(R.array.gre_months);
            String[] hijriMonths = context.getResources().getStringArray(R.array.hijri_months);
            String[] weekNames = context.getResources().getStringArray(R.array.week_days);

            String tvContentValueGre = weekNames[week] + " " + String.format("%02d" , (currentCal.get(Calendar.DAY_OF_MONTH)))
                    + " " + greMonths[currentCal.get(Calendar.MONTH)] + " " + currentCal.get(Calendar.YEAR);
            // The hijri result is read as day, 1-based month and year, hence the -1 when looking
            // up the month name.
            String tvContentValueHijri = hijridate.get(0) + " " + hijriMonths[hijridate.get(1) - 1] + " " + hijridate.get(2);

            remoteViews.setTextViewText(R.id.appwidget_hijri_date, tvContentValueHijri);
            remoteViews.setTextViewText(R.id.appwidget_gerij_date, tvContentValueGre);

        }


        // Addressing the provider class updates every placed instance of the widget with the same
        // views.
        ComponentName thiswidget = new ComponentName(context, NewAppWidget.class);

        // Instruct the widget manager to update the widget
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thiswidget, remoteViews);

        wl.release();
    }

    /**
     * @param caseId     1..5 -> fill the prayer name and time slot with that number, 100 -> set the remaining time label
     * @param strName     prayer name
     * @param strTime     prayer time or remaining time
     * @param remoteViews views of the widget
     */
    public void update_data(int caseId, String strName, String strTime, RemoteViews remoteViews) {

        // Any other caseId matches no branch and sets nothing.
        switch (caseId) {

            case 1:
                remoteViews.setTextViewText(R.id.appwidget_prayername_1, strName);
                remoteViews.setTextViewText(R.id.appwidget_prayertime_1, strTime);
                break;
            case 2:
                remoteViews.setTextViewText(R.id.appwidget_prayername_2, strName);
                remoteViews.setTextViewText(R.id.appwidget_prayertime_2, strTime);
                break;
            case 3:
                remoteViews.setTextViewText(R.id.appwidget_prayername_3, strName);
                remoteViews.setTextViewText(R.id.appwidget_prayertime_3, strTime);
                break;
            case 4:
                remoteViews.setTextViewText(R.id.appwidget_prayername_4, strName);
                remoteViews.setTextViewText(R.id.appwidget_prayertime_4, strTime);
                break;
            case 5:
                remoteViews.setTextViewText(R.id.appwidget_prayername_5, strName);
                remoteViews.setTextViewText(R.id.appwidget_prayertime_5, strTime);
                break;

            case 100:
                remoteViews.setTextViewText(R.id.appwidget_rest_time, strTime);
                break;

        }
    }
}
