/*
 * Keeps the app's settings in a local SQLite database with two tables. The setting table holds
 * rows, one of which is flagged active. The time-zone table holds GMT offsets that apply from a
 * given date on, each linked to a setting row through the shared s_id column. Nearly every read
 * and write targets the active row, which getActiveSettingID finds, and rows come back as maps
 * from column name to string value. Both tables are created on first use, and the custom offset
 * column is added when an older file is opened.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataBaseH extends SQLiteOpenHelper {

    // Database Version
    private static int DATABASE_VERSION = 2;
    // Database Name
    private static String DATABASE_NAME = "prayertimes_db";

    // Table Setting columns names
    public static String TABLE_SETTING = "setting_tb";
    /**
     * Both tables have this column; in the time-zone table it names the setting row each offset
     * belongs to.
     */
    public static String S_ID = "s_id";
    public static String S_COUNTRY = "s_country";
    public static String S_COUNTRY_CODE = "s_country_code";
    public static String S_CITY = "s_city";
    public static String S_FORMATTED_ADDRESS = "s_formatted_address";
    public static String S_TIMEZONE = "s_timezone";
    public static String S_LAT = "s_lat";
    public static String S_LNG = "s_lng";
    public static String S_PRAYER_METHOD = "s_prayer_method";
    public static String S_ASR_METHOD = "s_asr_method";
    public static String S_TYPE_OF_TIME = "s_type_of_time";
    public static String S_FAJR = "s_fajr";
    public static String S_SUNRISE = "s_sunrise";
    public static String S_DHUHR = "s_dhuhr";
    public static String S_ASR = "s_ASR";
    public static String S_MAGHRIB = "s_maghrib";
    public static String S_ISHA = "s_isha";
    public static String S_LANG = "s_lang";
    public static String S_MID_NIGHT = "s_mid_night";
    public static String S_SOUND_FILE = "s_sound_FILE";
    public static String S_ADJUSTING_TIME = "s_adjusting_time";
    public static String S_ADJUSTING_HIJRI = "s_adjusting_hijri";
    public static String S_IQAMA_STATUS = "s_iqama_status";
    public static String S_ACTIVE = "s_active";
    public static String S_CUSTOM_OFFSET_VALUE = "s_custom_offset_value";


    // Table TimeZone columns names
    public static String TABLE_TIMEZONE = "timezone_tb";
    public static String TZ_ID = "tz_id";
    public static String TZ_DATE = "tz_date";
    public static String TZ_GMT = "tz_gmt";

    public DataBaseH(Context context) {
        // Passing version 2 makes SQLiteOpenHelper call onUpgrade on files stored at a lower
        // version the next time they are opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {



        // Columns left out of an insert take these defaults, so a newly inserted row is active
        // unless the caller sets s_active itself.
        String CREATE_SETTING_TABLE = "CREATE TABLE " + TABLE_SETTING + "("
                + S_ID + " INTEGER PRIMARY KEY," + S_COUNTRY + " TEXT,"
                + S_COUNTRY_CODE + " TEXT,"
                + S_CITY + " TEXT,"
                + S_FORMATTED_ADDRESS + " TEXT,"
                + S_TIMEZONE + " TEXT,"
                + S_LAT + " REAL,"
                + S_LNG + " REAL,"
                + S_PRAYER_METHOD + " INTEGER DEFAULT 4,"
                + S_ASR_METHOD + " INTEGER DEFAULT 0,"
                + S_TYPE_OF_TIME + " INTEGER DEFAULT 1,"
                + S_FAJR + " INTEGER DEFAULT 2,"
                + S_SUNRISE + " INTEGER DEFAULT 2,"
                + S_DHUHR + " INTEGER DEFAULT 2,"
                + S_ASR + " INTEGER DEFAULT 2,"
                + S_MAGHRIB + " INTEGER DEFAULT 2,"
                + S_ISHA + " INTEGER DEFAULT 2,"
                + S_LANG + " INTEGER DEFAULT 0,"
                + S_MID_NIGHT + " INTEGER DEFAULT 1,"
                + S_SOUND_FILE + " TEXT DEFAULT 'defaultathan',"
                + S_ADJUSTING_TIME + " TEXT DEFAULT '0,0,0,0,0,0,0',"
                + S_ADJUSTING_HIJRI + " INTEGER DEFAULT 2,"
                + S_IQAMA_STATUS + " TEXT DEFAULT '0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10:0,1,10',"
                + S_ACTIVE + " INTEGER DEFAULT 1,"
                + S_CUSTOM_OFFSET_VALUE + " INTEGER DEFAULT 0"
                +")";
        db.execSQL(CREATE_SETTING_TABLE);

        // No foreign key is declared; deleteSettings removes the matching time-zone rows itself.
        String CREATE_TIMEZONE_TABLE = "CREATE TABLE " + TABLE_TIMEZONE + "("
                + TZ_ID + " INTEGER PRIMARY KEY," + S_ID + " INTEGER,"
                + TZ_DATE + " INTEGER,"
                + TZ_GMT + " TEXT" +")";
        db.execSQL(CREATE_TIMEZONE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrade if necessary
        if (oldVersion < 2) {
            // New installs already get this column from onCreate. Only files created at version 1
            // pass through here, and their existing rows receive 0.
            String DATABASE_ALTER_SETTING_1 = "ALTER TABLE "
                    + TABLE_SETTING + " ADD COLUMN " + S_CUSTOM_OFFSET_VALUE + " INTEGER DEFAULT 0;";

            db.execSQL(DATABASE_ALTER_SETTING_1);
        }
    }
    /**
     * Returns an empty map when no row is active; if several rows are active, only the first row
     * the cursor returns is read. Every column is read with getString, so numbers arrive as text
     * and NULL columns map to null.
     */
    public Map<String, String> getOneRowSettingActive(){
        // Select the active setting row
        String query = "select * from " + TABLE_SETTING + " where " + S_ACTIVE + " = 1";

        Map<String, String> resultMap = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                resultMap.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return resultMap;
    }

    /**
     * Does the same first-row-to-map conversion as getOneRowSettingActive, but for any query the
     * caller builds.
     */
    public Map<String, String> getOneRow(String query){

        Map<String, String> resultMap = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                resultMap.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return resultMap;
    }
    /**
     * Reads every setting row, active or not, as one map per row in cursor order; an empty table
     * gives an empty list.
     */
    public ArrayList<Map<String, String>> getAllSettings(){
        ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SETTING, null);

        if (cursor.moveToFirst()) {
            do {
                Map<String, String> oneRawo = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    oneRawo.put(cursor.getColumnName(i), cursor.getString(i));
                }
                arrayList.add(oneRawo);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return arrayList;

    }

    public TimeZoneUtil getClosestDateTimeZone(int dateSelected) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The subquery appends the active row's custom offset value as a fifth column, after
        // tz_id, s_id, tz_date and tz_gmt. Among the active setting's rows dated on or before
        // dateSelected, sorting by tz_id descending puts the row with the largest tz_id first.
        String queryStr = "SELECT *,(select " + S_CUSTOM_OFFSET_VALUE + " from " + TABLE_SETTING + " where " + S_ACTIVE + " = 1) as " + S_CUSTOM_OFFSET_VALUE + " FROM " + TABLE_TIMEZONE
                + " WHERE " + TZ_DATE + " <= " + dateSelected + " AND " + S_ID + " = " + getActiveSettingID()
                + " order by " + TZ_ID + " desc";

        Cursor cursor = db.rawQuery(queryStr, null);
        // Stays null when the active setting has no row dated on or before dateSelected.
        TimeZoneUtil timeZoneUtil = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column 3 is tz_gmt as text. A custom offset of 1 adds one hour and 2 subtracts one,
            // so "3.0" with value 2 becomes 2.0; value 0 leaves it unchanged.
            Double gmtOffset = Double.parseDouble(cursor.getString(3));
            if(cursor.getInt(4) > 0)
                gmtOffset += new int[]{0, 1, -1}[cursor.getInt(4)];
            Log.e("tz", gmtOffset.toString());
            timeZoneUtil = new TimeZoneUtil(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), gmtOffset.toString());
        }
        cursor.close();
        return timeZoneUtil;
    }
    /**
     * Writes the given columns into the active row and returns how many rows changed, which is 0
     * when no row has the active id.
     */
    public long updateSettings(Map<String, String> columns) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        // Which row to update, based on the ID
        String cond = S_ID + "=?";
        String[] condVal = { String.valueOf(getActiveSettingID()) };

        SQLiteDatabase db = this.getWritableDatabase();

        // Update the row, returning the number of affected rows
        return db.update(TABLE_SETTING, values, cond, condVal);
    }
    /**
     * Works like updateSettings, but targets the row whose s_id is given, whether or not it is
     * active.
     */
    public long updateSettingsById(Map<String, String> columns, String s_id) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        // Which row to update, based on the ID
        String cond = S_ID + "=?";
        String[] condVal = { s_id };

        SQLiteDatabase db = this.getWritableDatabase();

        // Update the row, returning the number of affected rows
        return db.update(TABLE_SETTING, values, cond, condVal);
    }

    /**
     * Returns the new row's s_id, or -1 if SQLite rejects the insert.
     */
    public long insertSettings(Map<String, String> columns) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        SQLiteDatabase db = this.getWritableDatabase();

        // Insert the new row, returning the primary key value of the new row
        return db.insert(TABLE_SETTING, null, values);
    }

    /**
     * Column 0 is s_id, the first column in the CREATE statement; 0 is returned when no row is
     * active.
     */
    public int getActiveSettingID(){
        String countQuery = "SELECT  * FROM " + TABLE_SETTING + " WHERE " + S_ACTIVE + " = 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        int s_id = 0;
        if(cnt > 0)
        {
            cursor.moveToFirst();
            s_id = cursor.getInt(0);
        }
        cursor.close();
        return s_id;
    }

    /**
     * True when at least one row has s_active set to 1.
     */
    public Boolean isThereSettings(){
        String countQuery = "SELECT  * FROM " + TABLE_SETTING + " WHERE " + S_ACTIVE + " = 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt > 0;
    }

    /**
     * Removes the setting row together with all its time-zone rows, so no offsets remain for that
     * s_id.
     */
    public void deleteSettings(int sid){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SETTING + " WHERE " + S_ID + " = " + String.valueOf(sid));
        db.execSQL("DELETE FROM " + TABLE_TIMEZONE + " WHERE " + S_ID + " = " + String.valueOf(sid));
    }

    /**
     * Replaces the active setting's time-zone rows with the given list. New rows get increasing
     * tz_id values in list order, and getClosestDateTimeZone prefers the larger tz_id among rows
     * with eligible dates, so the list's order decides which offset wins for a date. An empty list
     * just clears the rows.
     */
    public void fullUpdateTimeZoneTable(ArrayList<TimeZoneUtil> timeZoneUtils){
        SQLiteDatabase db = this.getWritableDatabase();

        // Clear the active setting's rows
        db.execSQL("DELETE FROM " + TABLE_TIMEZONE + " WHERE " + S_ID +" = " + String.valueOf(getActiveSettingID()));

        // Rebuild them
        for (TimeZoneUtil tzu : timeZoneUtils) {
            ContentValues values = new ContentValues();
            values.put(S_ID, getActiveSettingID());
            values.put(TZ_DATE, tzu.getTzdate());
            values.put(TZ_GMT, tzu.getTzgmt());
            db.insert(TABLE_TIMEZONE, null, values);
        }
    }

    /**
     * Returns the total row count of the named table, with no filter on the active flag.
     */
    public long countTableData(String tableName){
        SQLiteDatabase db = this.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, tableName);
    }

}
