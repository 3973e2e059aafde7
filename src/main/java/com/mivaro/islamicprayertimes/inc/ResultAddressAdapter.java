/*
 * Lists address search results and, when one is tapped, fetches timezone data for its coordinates
 * in the background. It then saves the address as settings and replaces the timezone table. A tap
 * creates AsyncTaskParseJson, whose constructor stores the chosen row in passedResultData.
 * doInBackground parses the response, and onPostExecute writes through getCurrentSettings, which
 * reads that same shared field. The parent dialog is dismissed once the save succeeds or the
 * lookup fails.
 */
package com.mivaro.islamicprayertimes.inc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get result after Search and insert it into prayer timing database
 */


public class ResultAddressAdapter extends BaseAdapter {
    Context cx;
    ArrayList<ResultData> arrayList;
    DataBaseH db;
    Dialog Parnetdialog;
    /**
     * Shared by every task this adapter starts. It is written in a task's constructor, so if two
     * rows are tapped before the first lookup finishes, both tasks save the second row.
     */
    private ResultData passedResultData;

    public ResultAddressAdapter(Context cx, ArrayList<ResultData> arrayList, Dialog Parnetdialog) {
        this.cx = cx;
        this.arrayList = arrayList;
        db = new DataBaseH(cx);
        this.Parnetdialog = Parnetdialog;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(cx).inflate(R.layout.result_address_one_item, null);
        }
        final ResultData currentResultData = arrayList.get(i);


        TextView textViewResultAddressCountryCity = view.findViewById(R.id.textViewResultAddressFormatted_address);
        textViewResultAddressCountryCity.setText(currentResultData.getFormatted_address());


        // A blank country clears the text so a recycled view does not keep the previous row's
        // country. The country must not be null, since trim is called on it.
        if (currentResultData.getCountry().trim().length() > 0) {
            TextView textViewResultCountry = view.findViewById(R.id.textViewResultCountry);
            textViewResultCountry.setText(currentResultData.getCountry());


        } else {
            ((TextView) view.findViewById(R.id.textViewResultCountry)).setText("");
        }

        if (currentResultData.getCity().trim().length() > 0) {
            TextView textViewResultCity = view.findViewById(R.id.textViewResultCity);
            textViewResultCity.setText(currentResultData.getCity());
        } else {
            ((TextView) view.findViewById(R.id.textViewResultCity)).setText("");
        }

        LinearLayout rl_OneItemResult = view.findViewById(R.id.rl_OneItemResult);

        rl_OneItemResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * before start create to update or add and close dialog we should get timezone for our saved
                 */
                String PLACES_API_BASE_TIMEZONE = "http://timezone-api.example/api/v2/timezone.php";
                // currentResultData comes straight from the list, so it is null only when the list
                // holds a null entry.
                if (currentResultData != null) {
                    // Values are appended as they are, without encoding; lat "21.4" and lng "39.8"
                    // give "?lat=21.4&lng=39.8&countrycode=" followed by the country code.
                    final StringBuilder sb = new StringBuilder(PLACES_API_BASE_TIMEZONE);
                    sb.append("?lat=" + currentResultData.getLat());
                    sb.append("&lng=" + currentResultData.getLng());
                    sb.append("&countrycode=" + currentResultData.getCountryCode());
                    // Passes the index, not the object, and the task's constructor resolves it
                    // into passedResultData.
                    new AsyncTaskParseJson(i).execute(sb.toString());
                } else {
                    Toast.makeText(cx, R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                }

            }
        });


        return view;
    }

    /**
     * Puts seven location keys into the given map, overwriting any same keys, and returns that
     * same map. With a fresh map it yields only these keys. With the active settings row it keeps
     * that row's other columns.
     */
    public Map<String, String> getCurrentSettings(Map<String, String> settingsMap) {
        settingsMap.put(DataBaseH.S_TIMEZONE, passedResultData.getTimezoneString());
        settingsMap.put(DataBaseH.S_LAT, passedResultData.getLat());
        settingsMap.put(DataBaseH.S_LNG, passedResultData.getLng());
        settingsMap.put(DataBaseH.S_COUNTRY, passedResultData.getCountry());
        settingsMap.put(DataBaseH.S_COUNTRY_CODE, passedResultData.getCountryCode());
        settingsMap.put(DataBaseH.S_CITY, passedResultData.getCity());
        settingsMap.put(DataBaseH.S_FORMATTED_ADDRESS, passedResultData.getFormatted_address());
        return settingsMap;
    }

    public class AsyncTaskParseJson extends AsyncTask<String, String, ArrayList<TimeZoneUtil>> {
        /**
         * Created when the task is constructed on the UI thread, shown in onPreExecute and closed
         * at the end of onPostExecute.
         */
        private ProgressDialog dialog = new ProgressDialog(cx);
        ArrayList<TimeZoneUtil> timeZoneUtils;

        public AsyncTaskParseJson(int passedIndex) {
            passedResultData = arrayList.get(passedIndex);
        }

        @Override
        protected void onPreExecute() {
            //update the UI immediately after the task is executed
            this.dialog.setMessage(cx.getString(R.string.fetching_timezone));
            dialog.show();
        }

        @Override
        protected ArrayList<TimeZoneUtil> doInBackground(String... arg0) {
            // Any failure leaves this list empty: a status other than OK, or a JSONException.
            // onPostExecute treats an empty list as a failed lookup.
            timeZoneUtils = new ArrayList<TimeZoneUtil>();
            String timezoneString = "";
            String timezoneGMT = "";
            int timezoneDate = 0;

            String resultFromUrl = new GlobalFunctions(cx).getStringUrl(arg0[0]);

            try {
                JSONObject jsonObject = new JSONObject(resultFromUrl);
                // Compared after toUpperCase, so "ok" and "Ok" also count as success.
                if (jsonObject.getString("status").toUpperCase().equals("OK")) {
                    timezoneString = jsonObject.getString("timezoneString");
                    // Written on the background thread. AsyncTask runs onPostExecute afterwards,
                    // so getCurrentSettings sees the new timezone.
                    passedResultData.setTimezoneString(timezoneString);

                    JSONArray predsJsonArray = new JSONArray(jsonObject.getString("listtimezone"));
                    // Extract the timezone entries from the results
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        // Each entry becomes a TimeZoneUtil with its date and timezone text. If an
                        // entry lacks a key, the exception ends the loop, and entries already
                        // added are still returned.
                        timezoneGMT = predsJsonArray.getJSONObject(i).getString("timezone");
                        timezoneDate = predsJsonArray.getJSONObject(i).getInt("date");
                        predsJsonArray.getJSONObject(i).getInt("millisecond");
                        timeZoneUtils.add(new TimeZoneUtil(timezoneDate, timezoneGMT));
                    }

                }
            } catch (JSONException e) {
            }
            return timeZoneUtils;
        }

        @Override
        protected void onPostExecute(final ArrayList<TimeZoneUtil> timeZoneUtils) {

            // Logged before the result is checked, so every finished lookup is counted, failed
            // ones included.
            MyApplication.getInstance().trackEvent("Location", "Address", passedResultData.getCountry() + "," + passedResultData.getCity());

            if (timeZoneUtils.size() > 0) {
                // With a location already stored, the user chooses whether to overwrite it or add
                // the new one as a separate row.
                if (db.isThereSettings()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cx);
                    builder.setMessage(cx.getString(R.string.there_is_an_exist_location_what_do_you_want_to_do))
                            .setPositiveButton(cx.getString(R.string.update_exist), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The timezone table is replaced, the alarm step run and the
                                    // parent dialog closed only when the update reports more than
                                    // zero rows. Otherwise the dialog stays open.
                                    if (db.updateSettings(getCurrentSettings(new HashMap<String, String>())) > 0) {
                                        db.fullUpdateTimeZoneTable(timeZoneUtils);
                                        new GlobalFunctions(cx).setAlarSecual();
                                        Parnetdialog.dismiss();
                                    }
                                }
                            }).setNegativeButton(cx.getString(R.string.add_as_new), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The active row is read before it is deactivated below, so the new
                            // row takes over that row's other columns, including its S_ACTIVE
                            // value from before the change.
                            Map<String, String> thenewDataToInsert = getCurrentSettings(db.getOneRowSettingActive());

                            Map<String, String> settingsMapTemp = new HashMap<>();
                            settingsMapTemp.put(DataBaseH.S_ACTIVE, "0");
                            db.updateSettings(settingsMapTemp);


                            // The old row's id is dropped so the insert creates a new row rather
                            // than reusing that id.
                            thenewDataToInsert.remove(DataBaseH.S_ID);
                            if (db.insertSettings(thenewDataToInsert) > 0) {
                                db.fullUpdateTimeZoneTable(timeZoneUtils);
                                new GlobalFunctions(cx).setAlarSecual();
                                Parnetdialog.dismiss();
                            }


                        }
                    })
                            .create();
                    builder.show();
                } else {
                    // With no stored location, the settings are inserted at once. Unlike the
                    // update path, the parent dialog closes even when the insert fails.
                    if (db.insertSettings(getCurrentSettings(new HashMap<String, String>())) > 0) {
                        db.fullUpdateTimeZoneTable(timeZoneUtils);
                        new GlobalFunctions(cx).setAlarSecual();
                    }
                    Parnetdialog.dismiss();
                }
            } else {
                // An empty list means no usable timezone data, so nothing is saved and the search
                // dialog closes.
                Toast.makeText(cx, cx.getString(R.string.sorry_there_problem_to_get_uer_timezone), Toast.LENGTH_SHORT).show();
                Parnetdialog.dismiss();

            }
            //close the progress dialog
            if (dialog.isShowing()) {
                // Runs on every path, success or failure, after the branches above.
                dialog.dismiss();
            }
        }


    }


}
