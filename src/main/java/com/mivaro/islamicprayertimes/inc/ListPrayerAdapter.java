/*
 * Turns a list of per-day string lists into list rows, one row for each outer entry. getView reads
 * fixed positions of the inner list: position 7 fills the date field and positions 0, 1, 2, 3, 5
 * and 6 fill the six time fields, so position 4 is never shown.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.R;

import java.util.ArrayList;

public class ListPrayerAdapter extends BaseAdapter {

    Context cx;
    ArrayList<ArrayList<String>> arrayLists ;

    public ListPrayerAdapter(Context cx, ArrayList<ArrayList<String>> arrayLists) {
        this.cx = cx;
        this.arrayLists = arrayLists;
    }

    @Override
    public int getCount() {
        return this.arrayLists.size();
    }

    /**
     * Callers can't fetch a day's data through the adapter, because getItem returns null and every
     * row id is 0.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when there is no view to recycle, and every field is set again
        // below, so a reused row keeps nothing from its last day.
        if (view == null) {
            view = LayoutInflater.from(cx).inflate(R.layout.one_list_item_prayer, null);
        }
        TextView textViewListPrayerDate = view.findViewById(R.id.textViewListPrayerDate);
        // Position 7 is read first, so each inner list needs at least eight entries; a shorter one
        // throws IndexOutOfBoundsException.
        textViewListPrayerDate.setText( arrayLists.get(i).get(7));

        TextView textViewListFajer  = view.findViewById(R.id.textViewListFajer);
        textViewListFajer.setText( arrayLists.get(i).get(0));

        TextView textViewListSunrise  = view.findViewById(R.id.textViewListSunrise);
        textViewListSunrise.setText( arrayLists.get(i).get(1));

        TextView textViewListPrayerDahur  = view.findViewById(R.id.textViewListPrayerDahur);
        textViewListPrayerDahur.setText( arrayLists.get(i).get(2));

        TextView textViewListPrayerAsr  = view.findViewById(R.id.textViewListPrayerAsr);
        textViewListPrayerAsr.setText( arrayLists.get(i).get(3));

        TextView textViewListPrayerMaghrib  = view.findViewById(R.id.textViewListPrayerMaghrib);
        textViewListPrayerMaghrib.setText( arrayLists.get(i).get(5));

        TextView textViewListPrayerIsha  = view.findViewById(R.id.textViewListPrayerIsha);
        textViewListPrayerIsha.setText( arrayLists.get(i).get(6));

        return view;
    }
}
