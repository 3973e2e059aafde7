package com.mivaro.islamicprayertimes.inc;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the saved-locations list shown inside a dialog; each row selects a stored settings
 * row as the active location or deletes it.
 */
public class ListLocationsAdapter extends BaseAdapter {

    Context cx;
    ArrayList<Map<String , String>> arrayList;
    Dialog  Parnetdialog ;

    public ListLocationsAdapter(Context cx, ArrayList<Map<String, String>> arrayList, Dialog parnetdialog) {
        this.cx = cx;
        this.arrayList = arrayList;
        Parnetdialog    = parnetdialog;
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from arrayList in getView, so no item object or stable id is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Views are recycled, so the text, icon and both click listeners below are set again
            // on every call for the current position.
            view = LayoutInflater.from(cx).inflate(R.layout.list_location_item, null);
        }
        //to get arraylist from all list
        final Map<String, String> settingMap = arrayList.get(i);
        //define range for settingMap(S_ID)>0
        if (Integer.parseInt(settingMap.get(DataBaseH.S_ID)) > 0){
            // Every row map must hold S_ID, S_ACTIVE, S_COUNTRY and S_CITY; getView reads them
            // without null checks.
            Log.e("active", settingMap.get(DataBaseH.S_ACTIVE));
            //make for current item text view reference to  get textview by id from current name text view
            CustomTextView textViewListLocationName = view.findViewById(R.id.textViewListLocationName);
            //dispaly the root => view to get the city name and the country name
            String current_address  = cx.getString(R.string.unknown);
            //if we have country
            if(settingMap.get(DataBaseH.S_COUNTRY).length() > 0){
                // The address falls back to the "unknown" string when the country is empty.
                // Example: country "Egypt", city "Cairo" gives "Egypt, Cairo"; only a city gives
                // "unknown, Cairo".
                current_address = settingMap.get(DataBaseH.S_COUNTRY) ;
            }
            //add city if we have otherwise don't add
            if(settingMap.get(DataBaseH.S_CITY).length() > 0){
                //add comma and city
                current_address+=", "+settingMap.get(DataBaseH.S_CITY);
            }
            //set value(country and city) to the text view by id
            textViewListLocationName.setText(current_address);
            //make icon reference to be get it by id
            Textview_icon textViewListLocationIcon =view.findViewById(R.id.textViewListLocationIcon);

            // The active flag is stored as the string "1"; any other value shows the unchecked
            // radio.
            if(settingMap.get(DataBaseH.S_ACTIVE).equals("1")){
                textViewListLocationIcon.setText(cx.getString(R.string.radio_checked_icon));
            }
            else{
                textViewListLocationIcon.setText(cx.getString(R.string.radio_unchecked_icon));
            }
            //to make clickable for linear one
            LinearLayout llListLocationsOne = view.findViewById(R.id.llListLocationsOne);
            //event click here
            llListLocationsOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //deactivate all locations
                    DataBaseH db    = new DataBaseH(cx);
                    // Order matters: every row is set to 0 first, then only the chosen id is set
                    // to 1. Swapping the two updates would leave no location active.
                    Map<String, String> updateSettingDb    = new HashMap<String, String>();
                    updateSettingDb.put(DataBaseH.S_ACTIVE  , "0");
                    db.updateSettings(updateSettingDb);
                    //make items of array list active only that selected
                    updateSettingDb.put(DataBaseH.S_ACTIVE  , "1");
                    // The same map is reused; S_ACTIVE is overwritten from "0" to "1" before this
                    // update.
                    db.updateSettingsById(updateSettingDb , settingMap.get(DataBaseH.S_ID));
                    db.close();
                    //reschedule alarms with the new settings
                    new GlobalFunctions(cx).setAlarSecual();
                    //dismiss dilalog
                    Parnetdialog.dismiss();
                }
            });

            //event to delete location selected
            Textview_icon textViewListLocationDeleteIcon = view.findViewById(R.id.textViewListLocationDeleteIcon);
            textViewListLocationDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check if it  selcted can't delete it
                    if(settingMap.get(DataBaseH.S_ACTIVE).equals("1")){
                        // The active location is never deleted from here; the user only gets a
                        // toast.
                        Toast.makeText(cx, cx.getString(R.string.sorry_you_can_not_delete_used_location), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        DataBaseH db    = new DataBaseH(cx);
                        db.deleteSettings(Integer.parseInt(settingMap.get(DataBaseH.S_ID)));
                        db.close();
                        // Removes by the position captured when the row was bound. settingMap is
                        // still held, so the message below can name the deleted location.
                        arrayList.remove(i);
                        //update List
                        refrechList();
                        //show which location was deleted
                        String deletedMsg   = String.format(cx.getString(R.string.location_deleted_successfully), settingMap.get(DataBaseH.S_COUNTRY) , settingMap.get(DataBaseH.S_CITY));
                        Toast.makeText(cx, deletedMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    public void refrechList(){
        // Tells the attached list view to redraw from arrayList after a removal.
        notifyDataSetChanged();
    }
}
