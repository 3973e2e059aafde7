/*
 * Runs the home-screen prayer widget: the first instance starts a repeating alarm that drives
 * AlarmManagerBroadcastReceiver, and removing the last one cancels it. Between alarms, onUpdate
 * builds the same content for each placed widget. That content is localised prayer names and times
 * in five slots via update_data, the next prayer with a countdown, and the Gregorian and adjusted
 * hijri dates. Each widget also gets a tap action that opens MainActivity, even when no settings
 * are saved.
 */
package com.mivaro.islamicprayertimes.inc.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.mivaro.islamicprayertimes.MainActivity;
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
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Replaced for each widget inside onUpdate.
     */
    GlobalFunctions gf;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. The PendingIntent uses the same receiver and request
     * code 0 as in onEnabled, so cancel finds that alarm.
     */
    @Override
    public void onDisabled(Context context) {

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The first run is one minute from now, then it repeats with an interval argument of 1000
        // ms; RTC_WAKEUP fires it even while the device sleeps.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60), 1000, pi);

    }

    /**
     * Empty override, so size or option changes trigger no redraw here.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The passed appWidgetIds are not used; every id of this provider is looked up and
        // redrawn.
        ComponentName thisWidget = new ComponentName(context, NewAppWidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.new_app_widget);

        gf = new GlobalFunctions(context);
        if (gf.getDb().isThereSettings()) {
            Map<String, String> map = gf.getSettingsMap();
            String[] listArrayItems = context.getResources().getStringArray(R.array.listLanguagesCodes);
            // The language setting is an index into listLanguagesCodes and must parse as an int
            // within that array.
            String chosenLang = listArrayItems[ Integer.parseInt(map.get(DataBaseH.S_LANG)) ];
            gf.forceLocale(chosenLang,false);

            remoteViews.setTextViewText(R.id.remaing_text, context.getString(R.string.remind));

            PrayTime prayTime = gf.loadPrayerTimes();
            ArrayList<String> prayerTimes = prayTime.getPrayerTimes(Calendar.getInstance());
            ArrayList<String> prayerNames = prayTime.getTimeNames();

            // Gives the upcoming prayer's index in these parallel lists and the milliseconds until
            // it.
            NextPrayerTime nextPrayerTime = gf.getNextPrayerTime();
                gf.getDb().close();
            // Whole minutes and hours of the wait, e.g. 2,700,000 ms gives 0 h 45 min; anything
            // past 24 h wraps.
            int minutes = (int) ((nextPrayerTime.getRestTime() / (1000 * 60)) % 60);
            int hours = (int) ((nextPrayerTime.getRestTime() / (1000 * 60 * 60)) % 24);
            int caseId = 1;
            for (int index = 0; index < prayerTimes.size(); index++) {
                // Index 4 is skipped, so the six others fill the next-prayer views and slots 1 to
                // 5.
                if(index == 4){
                   continue;
                }
                // The next prayer does not use up a slot; e.g. with next index 0, indices
                // 1,2,3,5,6 land in slots 1 to 5.
                if (index == nextPrayerTime.getIndex()) {
                    remoteViews.setTextViewText(R.id.appwidget_nextprayer_name, prayerNames.get(index));
                    remoteViews.setTextViewText(R.id.appwidget_nextprayer_time, prayerTimes.get(index));

                    // Reads like -01:30 for 1 h 30 min left.
                    String remindStr =  "-" +
                            String.format("%02d" ,hours) + ":" +
                            String.format("%02d" ,minutes);

                    update_data(100, "", remindStr, remoteViews);
                } else {
                    update_data(caseId, prayerNames.get(index), prayerTimes.get(index), remoteViews);
                    caseId++;
                }

            }

            // Show hijri date
            Map<String, String> settingsMap = gf.getSettingsMap();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setFirstDayOfWeek(Calendar.SUNDAY);
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so minus 1 indexes week_days,
            // e.g. Friday 6 gives 5.
            int week = currentCal.get(Calendar.DAY_OF_WEEK) - 1;

            Calendar forHijriUseCal = gf.getCalendarBesdActiveLocation(Calendar.getInstance());
            // Only the instant is copied from currentCal, and the calendar keeps its own settings
            // from getCalendarBesdActiveLocation. The day shift below leaves currentCal untouched.
            forHijriUseCal.setTimeInMillis(currentCal.getTimeInMillis());//Current time
            gf.getDb();
            int adjustHijri = Integer.parseInt(settingsMap.get(DataBaseH.S_ADJUSTING_HIJRI));
            int[] adjustArray = new int[]{-2,-1,0,1,2};
            // Setting index 0..4 becomes -2..+2 days, e.g. stored 0 moves the hijri date two days
            // back.
            forHijriUseCal.add(Calendar.DAY_OF_MONTH, adjustArray[adjustHijri]);
            int day = forHijriUseCal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is 0-based, but GregToHijri receives 1-based months.
            int month = forHijriUseCal.get(Calendar.MONTH) + 1;
            int year = forHijriUseCal.get(Calendar.YEAR);
            HijriLib hijriLib = new HijriLib();
            ArrayList<Integer> hijridate = hijriLib.GregToHijri(day, month, year);

            String[] greMonths = context.getResources().getStringArray(R.array.gre_months);
            String[] hijriMonths = context.getResources().getStringArray(R.array.hijri_months);
            String[] weekNames = context.getResources().getStringArray(R.array.week_days);

            String tvContentValueGre = weekNames[week] + " " + String.format("%02d" , (currentCal.get(Calendar.DAY_OF_MONTH)))
                    + " " + greMonths[currentCal.get(Calendar.MONTH)] + " " + currentCal.get(Calendar.YEAR);
            // hijridate holds day, 1-based month and year, so the month name sits at index month -
            // 1.
            String tvContentValueHijri = hijridate.get(0) + " " + hijriMonths[hijridate.get(1) - 1] + " " + hijridate.get(2);

            remoteViews.setTextViewText(R.id.appwidget_hijri_date, tvContentValueHijri);
            remoteViews.setTextViewText(R.id.appwidget_gerij_date, tvContentValueGre);

        }

            // Open the main screen when the widget is tapped
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 and an identical intent give the same PendingIntent for every widget
            // in the loop.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.prayerTimeWidget1, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * @param caseId     1..5 -> fill the prayer name and time slot with that number, 100 -> set the remaining time label
     * @param strName     prayer name
     * @param strTime     prayer time or remaining time
     * @param remoteViews views of the widget
     */
    public void update_data(int caseId, String strName, String strTime, RemoteViews remoteViews) {

        // Only 1..5 and 100 set views; other values are ignored.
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
