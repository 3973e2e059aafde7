/*
 * Lets the user pick a location, either by typing an address or by using the device position, and
 * lists the matching places. Both paths build a Google Geocoding API URL and pass it to the inner
 * AsyncTaskParseJson. That task downloads and parses the JSON on a background thread, turns each
 * usable result into a ResultData, and fills the list through ResultAddressAdapter. The static
 * mContext is set in onCreate and read by every method, dialog and task here, so onCreate has to
 * run before any of them. When DataBaseH reports no stored settings, the close button is hidden
 * and tapping outside does not close the dialog.
 */
package com.mivaro.islamicprayertimes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.MyGps;
import com.mivaro.islamicprayertimes.inc.ResultAddressAdapter;
import com.mivaro.islamicprayertimes.inc.ResultData;
import com.mivaro.islamicprayertimes.inc.Textview_icon;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends DialogFragment {
    /**
     * Static, so one value is shared by every instance of this fragment; each onCreate overwrites
     * it with that instance's context.
     */
    private static Context mContext;
    private GlobalFunctions gf;
    ProgressDialog myDialog;
    private DialogInterface.OnDismissListener onDismissListener;
    ListView listViewResultAddress;
    TextView textViewListlocation_empty;
    /**
     * Base of every request: the search button appends ?address=... and refreshLocation appends
     * ?latlng=... to it.
     */
    String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode/json";
    /**
     * Holds the last request URL built; it is reassigned just before each task is started.
     */
    String fullURL = "";
    /**
     * Created on the first refreshLocation call and kept, so later calls and the turnOnGps buttons
     * use the same MyGps object.
     */
    private MyGps myGps;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the answer.
     */
    final private static int REQUEST_CODE_LOCATION = 2;


    /**
     * The stored listener is forwarded from onDismiss; leaving it null means no one is told.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Runs on every start, so the size is applied again after each restart; it returns early when
     * the fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Sizes the dialog to 95% of the visible width and 70% of the height, truncated by the int
        // cast; a 1080x1920 frame gives 1026x1344.
        getDialog().getWindow().setLayout((int) (displayRectangle.width() * 0.95f), (int) (displayRectangle.height() * 0.7f));
        DataBaseH db = new DataBaseH(mContext);
        /*
        Lock the outer area if this is the first run,
         thus the user must select a location.
         */
        boolean isThereSettings = db.isThereSettings();
        if (!isThereSettings) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView and onStart, which both build a DataBaseH from this
        // context.
        mContext = getContext();
        gf = new GlobalFunctions(mContext);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog gets its content, which happens only after this method
        // returns the inflated view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.fragment_location, container, false);
        Textview_icon cancel = v.findViewById(R.id.imageViewCloseFragmentDialogLocation);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        DataBaseH db = new DataBaseH(mContext);
        /*
       Hide the close button if this is the first run,
        thus the user must select a location.
        */
        boolean isThereSettings = db.isThereSettings();
        if (!isThereSettings) {
            cancel.setVisibility(View.INVISIBLE);
        }
        listViewResultAddress = v.findViewById(R.id.listViewResultAddress);
        textViewListlocation_empty = v.findViewById(R.id.textViewListlocation_empty);
        Textview_icon searchLocation = v.findViewById(R.id.buttonSearchLocation);
        final TextView editTextMyAddressToSearch = v.findViewById(R.id.editTextMyAddressToSearch);
        searchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request language comes from the app's resources, so the returned addresses
                // follow the app language.
                String language = getString(R.string.lang);
                String myAddressToSearch = editTextMyAddressToSearch.getText().toString();
                try {
                    StringBuilder sb = new StringBuilder(PLACES_API_BASE);
                    // The typed text is form-encoded, so "New York" becomes "New+York". An
                    // encoding failure is an IOException and is caught below with no effect, so no
                    // task starts.
                    sb.append("?address=" + URLEncoder.encode(myAddressToSearch, "utf8"));
                    sb.append("&sensor=false");
                    sb.append("&language=" + language);
                    fullURL = sb.toString();
                    // Each click starts a new task and none is cancelled, so whichever finishes
                    // last sets the list.
                    new AsyncTaskParseJson().execute(fullURL);
                } catch (IOException e1) {
                }
            }
        });
        Textview_icon geoPosition = v.findViewById(R.id.buttonMyLocationGps);
        geoPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });
        return v;
    }

    /**
     * On Android 6.0 and later the permission is checked at run time, and only when neither fine
     * nor coarse location is granted. When no rationale is due (for example on a first request),
     * an explanation dialog is shown and the request is made only on OK; otherwise fine location
     * is requested directly. When a permission is already held, or on older versions,
     * refreshLocation runs at once.
     */
    public void getLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showMessageOKCancel(getString(R.string.you_need_to_allow_access_to_gps),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                                    }
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                }
            } else {
                refreshLocation();
            }
        } else {
            refreshLocation();
        }
    }

    /**
     * The cancel button has no listener, so it only closes the alert and no permission is
     * requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // Exactly one result is expected, matching the single permission asked for; an
                // empty array, as for an interrupted request, is treated like a denial and shows
                // the toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                } else {
                    Toast.makeText(mContext, getString(R.string.app_permission_was_denied), Toast.LENGTH_SHORT).show();
                }
        }
    }


    /**
     * Reads the current position from MyGps synchronously on the UI thread; the progress dialog
     * only covers that read, not the later search.
     */
    public void refreshLocation() {
            /*
            We have all permission we need to call <<getLocation>>
             */
        myDialog = new ProgressDialog(mContext);
        myDialog.show();
        myDialog.setMessage(getString(R.string.select_your_location));
        if (myGps == null) {
                /*
               call <<MyGps>> class and get the location
                */
            myGps = new MyGps(mContext);
        }
        // When reading the fix throws, the catch below offers to enable GPS only if GPS is off;
        // with GPS on it just logs, and the user sees no message.
        try {
            Location loc = myGps.getLocation();
            /*
            lat & lng are read inside the try statement, because
            getLatitude() throws if there is no location
             */
            // get lat and lng
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            // get location if it is exist
            if (longitude != 0 || latitude != 0) {
                String language = getString(R.string.lang);
                StringBuilder sb = new StringBuilder(PLACES_API_BASE);
                // The doubles are appended in Java's default text form, giving for example
                // ?latlng=21.4225,39.8262&sensor=false&language=en.
                sb.append("?latlng=" + latitude + "," + longitude);
                sb.append("&sensor=false");
                sb.append("&language=" + language);
                fullURL = sb.toString();
                new AsyncTaskParseJson().execute(fullURL);
            } else {
                // The enable-GPS prompt appears only when GPS is off, but the not-found toast
                // below is shown in either case.
                if (!myGps.isGpsOn()) {
                    new AlertDialog.Builder(mContext)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.enable_gps))
                            .setMessage(getString(R.string.do_you_want_to_enable_gps))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myGps.turnOnGps(mContext);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .show();
                }
                Toast.makeText(mContext, getString(R.string.can_not_find_your_location), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (!myGps.isGpsOn()) {
                new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.enable_gps))
                        .setMessage(getString(R.string.do_you_want_to_enable_gps))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myGps.turnOnGps(mContext);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
            } else {
                Log.e("GPS", "is On");
            }
        }
        // Reached on every path because all exceptions are caught above; it runs before the search
        // task finishes, and that task shows its own dialog.
        myDialog.dismiss();
    }

    /**
     * Non-static inner class, so it uses the fragment's gf, list views and getDialog(). The String
     * progress type is never published.
     */
    public class AsyncTaskParseJson extends AsyncTask<String, String, ArrayList<ResultData>> {
        ArrayList<ResultData> resultDatas;
        /**
         * Built when the task object is created, which happens on the UI thread at both places
         * that start a task.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.searching));
            dialog.show();
        }

        @Override
        protected ArrayList<ResultData> doInBackground(String... params) {
            // The list is filled in place, so results added before a JSONException stops the loop
            // are still returned; a status other than OK logs it and returns an empty list.
            resultDatas = new ArrayList<>();
            // Get URL result
            String resultFromUrl = gf.getStringUrl(params[0]);
            // Parsing
            try {
                JSONObject jsonMainNode = new JSONObject(resultFromUrl);
                String status = jsonMainNode.getString("status");
                if (status.toUpperCase().equals("OK")) {
                    // "results" is read back as a string and parsed again into an array of place
                    // objects.
                    JSONArray predsJsonArray = new JSONArray(jsonMainNode.getString("results"));
                    // Extract the Place descriptions from the results
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        // add the object
                        ResultData on_Resultdata = new ResultData();
                        String place_id = predsJsonArray.getJSONObject(i).getString("place_id");
                        String formatted_address = predsJsonArray.getJSONObject(i).getString("formatted_address");
                        String lat = predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat");
                        String lng = predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng");
                        JSONArray JsonArrayAddress_components = new JSONArray(predsJsonArray.getJSONObject(i).getString("address_components"));
                        on_Resultdata.setLat(lat);
                        on_Resultdata.setLng(lng);
                        on_Resultdata.setPlace_id(place_id);
                        on_Resultdata.setFormatted_address(formatted_address);
                        Map<String, ArrayList<String>> listComponentsAddress = new HashMap<>();
                        for (int j = 0; j < JsonArrayAddress_components.length(); j++) {
                            // Each component is keyed only by the first entry of its types, so
                            // ["locality","political"] becomes "locality"; a later component with
                            // the same first type replaces an earlier one.
                            String typeCityName = JsonArrayAddress_components.getJSONObject(j).getJSONArray("types").get(0).toString();
                            ArrayList<String> itemsAddress = new ArrayList<>();
                            String long_name = JsonArrayAddress_components.getJSONObject(j).getString("long_name");
                            String short_name = JsonArrayAddress_components.getJSONObject(j).getString("short_name");
                            // Index 0 holds the short name and index 1 the long name; the get(0)
                            // and get(1) calls below rely on this order.
                            itemsAddress.add(short_name);
                            itemsAddress.add(long_name);
                            listComponentsAddress.put(typeCityName, itemsAddress);
                        }
                        // The country long name and its short code are taken from here. The city
                        // is chosen in this order: locality, then administrative_area_level_3,
                        // then level 2, then level 1, and a single space otherwise. For example, a
                        // result with only country and administrative_area_level_1 gets that
                        // level-1 long name as its city.
                        if (listComponentsAddress.containsKey("country")) {
                            on_Resultdata.setCountry(listComponentsAddress.get("country").get(1));
                            on_Resultdata.setCountryCode(listComponentsAddress.get("country").get(0));
                            // locality
                            if (listComponentsAddress.containsKey("locality")) {
                                on_Resultdata.setCity(listComponentsAddress.get("locality").get(1));
                            } else {
                                // administrative_area_level_(3|2|1)
                                if (listComponentsAddress.containsKey("administrative_area_level_3")) {
                                    on_Resultdata.setCity(listComponentsAddress.get("administrative_area_level_3").get(1));
                                } else {
                                    if (listComponentsAddress.containsKey("administrative_area_level_2")) {
                                        on_Resultdata.setCity(listComponentsAddress.get("administrative_area_level_2").get(1));
                                    } else {
                                        if (listComponentsAddress.containsKey("administrative_area_level_1")) {
                                            on_Resultdata.setCity(listComponentsAddress.get("administrative_area_level_1").get(1));
                                        } else on_Resultdata.setCity(" ");
                                    }
                                }
                            }
                        } else {
                            // A result with no country component is skipped; later ones are still
                            // read.
                            continue;
                        }
                        resultDatas.add(on_Resultdata);
                    }
                } else {
                    Log.e("error", jsonMainNode.getString("status"));
                }
            } catch (JSONException e) {
                Log.e("loadUrl", "Cannot process JSON results", e);
            }
            return resultDatas;
        }

        @Override
        protected void onPostExecute(ArrayList<ResultData> resultDatas) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (resultDatas.size() == 0) {
                listViewResultAddress.setVisibility(View.GONE);
                textViewListlocation_empty.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            } else {
                listViewResultAddress.setVisibility(View.VISIBLE);
                textViewListlocation_empty.setVisibility(View.GONE);
                ResultAddressAdapter adapter = new ResultAddressAdapter(mContext, resultDatas, getDialog());
                listViewResultAddress.setAdapter(adapter);
            }
        }
    }
}
