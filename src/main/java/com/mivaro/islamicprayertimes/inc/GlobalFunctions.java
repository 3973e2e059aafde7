package com.mivaro.islamicprayertimes.inc;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivaro.islamicprayertimes.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * Helpers shared by the screens, the service and the widget. The no-argument instance serves only
 * the array helpers; everything else needs the context.
 */
public class GlobalFunctions {

    /** Indexes of the six times that are shown and alerted; 4 (Sunset) is neither. */
    private static final int[] SHOWN_PRAYERS = {0, 1, 2, 3, 5, 6};

    /**
     * JVM system property with a scheme and host (e.g. http://127.0.0.1:8765) that replaces the
     * ones of every fetched URL, so runs on a development machine reach a local server. A phone
     * never has it.
     */
    public static final String SERVER_PROPERTY = "prayertimes.server";

    private Context context;
    private DataBaseH db;

    public GlobalFunctions() {
    }

    public GlobalFunctions(Context context) {
        this.context = context;
    }

    /**
     * The same DataBaseH each call; it reopens by itself after a caller closes it.
     */
    public DataBaseH getDb() {
        if (db == null)
            db = new DataBaseH(context);
        return db;
    }

    /**
     * The active setting row.
     */
    public Map<String, String> getSettingsMap() {
        return getDb().getOneRowSettingActive();
    }

    /**
     * Sets the app's language. With restart, the context must be the activity, which is recreated so
     * every screen shows the new language.
     */
    public void forceLocale(String code, boolean restart) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                config.setLocale(locale);
            else
                config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        if (restart) {
            // Every fragment goes first, so the recreated activity brings none back and
            // MainActivity rebuilds the screen from its history.
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fm.getFragments())
                ft.remove(fragment);
            ft.commitNowAllowingStateLoss();
            activity.recreate();
        }
    }

    /**
     * The active location's GMT offset in hours for the calendar's date, daylight-saving setting
     * included.
     */
    private double getGmtOffset(Calendar cal) {
        int date = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
        return Double.parseDouble(getDb().getClosestDateTimeZone(date).getTzgmt());
    }

    /**
     * The active location's times for the calendar's date.
     */
    public PrayTime loadPrayerTimes(Calendar cal) {
        Map<String, String> settings = getSettingsMap();
        PrayTime prayTime = new PrayTime(context,
                Double.parseDouble(settings.get(DataBaseH.S_LAT)),
                Double.parseDouble(settings.get(DataBaseH.S_LNG)),
                getGmtOffset(cal),
                Integer.parseInt(settings.get(DataBaseH.S_PRAYER_METHOD)),
                Integer.parseInt(settings.get(DataBaseH.S_ASR_METHOD)),
                Integer.parseInt(settings.get(DataBaseH.S_MID_NIGHT)),
                Integer.parseInt(settings.get(DataBaseH.S_TYPE_OF_TIME)));
        prayTime.tune(exploadArray(settings.get(DataBaseH.S_ADJUSTING_TIME), ","));
        return prayTime;
    }

    public PrayTime loadPrayerTimes() {
        return loadPrayerTimes(Calendar.getInstance());
    }

    /**
     * The same instant in a calendar whose time zone is the active location's fixed offset for that
     * date.
     */
    public Calendar getCalendarBesdActiveLocation(Calendar cal) {
        int offset = (int) Math.round(getGmtOffset(cal) * 3600000);
        Calendar result = Calendar.getInstance(new SimpleTimeZone(offset, "Location"));
        result.setTimeInMillis(cal.getTimeInMillis());
        return result;
    }

    /**
     * The seven times of the location's day that holds the instant of cal, each as a calendar in
     * the location's zone; null for a time that can't be computed. Fajr and Sunrise lie before
     * Dhuhr and the later times after it, so a time that wraps past midnight moves to the
     * neighbouring date.
     */
    private Calendar[] getPrayerCalendars(Calendar cal) {
        Calendar day = getCalendarBesdActiveLocation(cal);
        PrayTime prayTime = loadPrayerTimes(day);
        prayTime.setTimeFormat(0);
        ArrayList<String> times = prayTime.getPrayerTimes(day);
        Calendar[] result = new Calendar[7];
        for (int i = 0; i < 7; i++) {
            if (times.get(i).equals(PrayTime.INVALID_TIME))
                continue;
            int[] hm = exploadArray(times.get(i), ":");
            result[i] = (Calendar) day.clone();
            result[i].set(Calendar.HOUR_OF_DAY, hm[0]);
            result[i].set(Calendar.MINUTE, hm[1]);
            result[i].set(Calendar.SECOND, 0);
            result[i].set(Calendar.MILLISECOND, 0);
        }
        for (int i = 0; i < 7; i++) {
            if (i != 2 && result[i] != null && (i < 2) == result[i].after(result[2]))
                result[i].add(Calendar.DATE, i < 2 ? -1 : 1);
        }
        return result;
    }

    /**
     * Each time's first instant after now among those of the location's yesterday, today and
     * tomorrow; null where none can be computed.
     */
    private Calendar[] getNextPrayerCalendars(long now) {
        Calendar[] next = new Calendar[7];
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        for (int d = 0; d < 3; d++, day.add(Calendar.DATE, 1)) {
            Calendar[] times = getPrayerCalendars(day);
            for (int i = 0; i < 7; i++) {
                if (next[i] == null && times[i] != null && times[i].getTimeInMillis() > now)
                    next[i] = times[i];
            }
        }
        return next;
    }

    /**
     * The first of the six shown times after now at the location.
     */
    public NextPrayerTime getNextPrayerTime() {
        long now = System.currentTimeMillis();
        Calendar[] next = getNextPrayerCalendars(now);
        int first = -1;
        for (int i : SHOWN_PRAYERS) {
            if (next[i] != null && (first < 0 || next[i].before(next[first])))
                first = i;
        }
        if (first < 0)
            return null;
        Calendar at = next[first];
        PrayTime prayTime = loadPrayerTimes(at);
        String name = prayTime.getTimeNames().get(first);
        return new NextPrayerTime(first, name, at.getTimeInMillis() - now, at, name,
                prayTime.format(at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60.0));
    }

    /**
     * Sets one alarm per shown prayer at its next instant, starting MyServices with the prayer id.
     * The same request code per id replaces an earlier alarm.
     */
    public void setAlarSecual() {
        Calendar[] next = getNextPrayerCalendars(System.currentTimeMillis());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int id : SHOWN_PRAYERS) {
            Calendar at = next[id];
            Intent intent = new Intent(context, MyServices.class);
            intent.putExtra(MyServices.TYPE_OF_TASK, "prayer");
            intent.putExtra(MyServices.NOTIF_ID, id);
            PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, 0);
            if (at == null)
                alarmManager.cancel(pendingIntent);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Splits text such as "0,1,10" into numbers.
     */
    public int[] exploadArray(String text, String separator) {
        String[] parts = text.split(separator);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            result[i] = Integer.parseInt(parts[i].trim());
        return result;
    }

    public String implodeArray(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            sb.append(i > 0 ? separator : "").append(values[i]);
        return sb.toString();
    }

    public String implodeArray(String[] values, String separator) {
        return TextUtils.join(separator, values);
    }

    /**
     * The eight alert modes, indexed by the stored mode: {dialog and athan, notification,
     * vibration}, read as the bits of the index (2 is notification only). A new array each call.
     */
    public int[][] getPrayerTimesModePossiobalArray() {
        int[][] modes = new int[8][];
        for (int i = 0; i < 8; i++)
            modes[i] = new int[]{(i >> 2) & 1, (i >> 1) & 1, i & 1};
        return modes;
    }

    /**
     * The mode index of a flag triple.
     */
    public int getIndexArray(int[] flags) {
        return flags[0] * 4 + flags[1] * 2 + flags[2];
    }

    /**
     * The three icon colours of a mode: green for a flag that is on, silver for one that is off.
     */
    public int[] getIconColorByMode(int mode) {
        int[] flags = getPrayerTimesModePossiobalArray()[mode];
        int[] colors = new int[3];
        for (int i = 0; i < 3; i++)
            colors[i] = ContextCompat.getColor(context, flags[i] > 0 ? R.color.greenColor : R.color.SilverDark);
        return colors;
    }

    /**
     * The body of an HTTP GET, or "" on any failure.
     */
    public String getStringUrl(String url) {
        try {
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null)
                url = server + new URL(url).getFile();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts a notification that plays raw/soundName and opens the activity class when tapped.
     */
    public void notfiy(int id, Class activity, String title, String content, String soundName) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, new Intent(context, activity), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText(content)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
