/*
 * Shows and edits one prayer's silent-mode setting, which is stored in the active settings row as
 * the S_IQAMA_STATUS string. That string has colon-separated segments indexed by prayer ID, and
 * each segment is a comma-separated list whose first three numbers are an on/off status, a start
 * value and an end value. newInstance passes the prayer ID through the arguments, onCreate reads
 * it back, and onCreateView fills a checkbox icon and a range seek bar from that prayer's segment.
 * Both controls write back through updateSettingNow, which rereads the row and replaces only the
 * changed numbers of this prayer's segment.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.islamicprayertimes.inc.DataBaseH;
import com.mivaro.islamicprayertimes.inc.GlobalFunctions;
import com.mivaro.islamicprayertimes.inc.RangeSeekBar;
import com.mivaro.islamicprayertimes.inc.Textview_icon;

import java.util.Map;

public class DemoItemFragment extends Fragment{

    private int prayerID;
    Context cx;
    private String title;
    GlobalFunctions gf;

    /**
     * The argument bundle keeps the ID when the system recreates the fragment, which a constructor
     * parameter would not.
     */
    public static DemoItemFragment newInstance(int prayerID) {

        DemoItemFragment fragmentFirst = new DemoItemFragment();
        Bundle args = new Bundle();
        args.putInt("prayerID", prayerID);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0, the first prayer's segment, when the argument is missing.
        this.prayerID = getArguments().getInt("prayerID", 0);
        this.cx=getContext();

        gf=new GlobalFunctions(cx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_demo_item, container, false);

        Map<String,String> settingMap=gf.getDb().getOneRowSettingActive();
        String[] firstArray=settingMap.get(DataBaseH.S_IQAMA_STATUS).split(":");

        final TextView textViewAllIsActive=v.findViewById(R.id.textViewAllIsActive);


        // Segment 7 holds the all-prayers setting. When its status is above 0, a notice appears on
        // every single-prayer page, but not on the all-prayers page itself.
        if(gf.exploadArray(firstArray[7],",")[0]>0 && prayerID!=7){
            textViewAllIsActive.setVisibility(View.VISIBLE);
        }else{
            textViewAllIsActive.setVisibility(View.GONE);
        }

        String[] prayerTimesNames=cx.getResources().getStringArray(R.array.prayerTimesNames);

        final TextView textViewIqamaModeName=v.findViewById(R.id.textViewIqamaModeName);


        if(prayerID==7){
            textViewIqamaModeName.setText(getString(R.string.active_silent_mode_at_all_times));
        }else{
            textViewIqamaModeName.setText(getString(R.string.active_at)+prayerTimesNames[prayerID]);
        }

        // Local copy of this prayer's numbers. The checkbox listener flips element 0 here so the
        // next tap knows the current state, while elements 1 and 2 keep the values first read.
        final int[] itemModeArray=gf.exploadArray(firstArray[prayerID],",");

        final Textview_icon textViewIconIqamaMode=v.findViewById(R.id.textViewIconIqamaMode);

        if(itemModeArray[0]>0){
            textViewIconIqamaMode.setText(cx.getString(R.string.CheckedBox));
        }else{
            textViewIconIqamaMode.setText(cx.getString(R.string.unCheckedBox));
        }
        textViewIconIqamaMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int status=0;
                // Toggles between 1 and 0. Any positive stored value counts as on and becomes 0.
                if(itemModeArray[0]>0){
                    status=0;
                }else{
                    status=1;
                }
                itemModeArray[0]=status;

                if(status>0){
                    textViewIconIqamaMode.setText(cx.getString(R.string.CheckedBox));
                }else{
                    textViewIconIqamaMode.setText(cx.getString(R.string.unCheckedBox));
                }

                getFinalResult(status);
            }
        });


        final TextView text_range_minIqamaMode=v.findViewById(R.id.text_range_minIqamaMode);

        final TextView text_range_maxIqamaMode=v.findViewById(R.id.text_range_maxIqamaMode);


        final RangeSeekBar mRangeSeekBarIqamaMode =v.findViewById(R.id.mRangeSeekBarIqamaMode);

        mRangeSeekBarIqamaMode.setNotifyWhileDragging(true);
        mRangeSeekBarIqamaMode.setAdapter(new DemoRangeAdapter());

        // The bar shows the end value minus one, and the listener adds one back. A stored segment
        // of 1,10,25 therefore puts the thumbs at 10 and 24 and shows 10 and a length of 15.
        // Moving the thumbs to 10 and 29 stores 30.
        mRangeSeekBarIqamaMode.setSelectedMaxValue(itemModeArray[2]-1);
        mRangeSeekBarIqamaMode.setSelectedMinValue(itemModeArray[1]);

        text_range_minIqamaMode.setText(String.format(cx.getString(R.string.after_athan_with),String.valueOf(itemModeArray[1])));
        text_range_maxIqamaMode.setText(String.format(cx.getString(R.string.for_how_long),String.valueOf(itemModeArray[2]-itemModeArray[1])));

        mRangeSeekBarIqamaMode.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar parent, int minValue, int maxValue) {

                // Undoes the minus one applied when the bar was filled, so the stored end value
                // stays one above the upper thumb.
                maxValue=maxValue+1;

                // Each drag step writes straight to the database, because notify-while-dragging is
                // on.
                getFinalResult(minValue, maxValue);
                text_range_minIqamaMode.setText(String.format(cx.getString(R.string.after_athan_with),String.valueOf(minValue)));
                text_range_maxIqamaMode.setText(String.format(cx.getString(R.string.for_how_long),String.valueOf(maxValue-minValue)));
            }
        });


        return v;
    }


    private void getFinalResult(final int minValue, final int maxValue) {

        updateSettingNow(null,minValue,maxValue);
    }

    private void getFinalResult(final int status) {

        updateSettingNow(status,null,null);
    }

    /**
     * Takes Object parameters so that null marks a field as unchanged: either status alone, or min
     * and max together. Rereading the row here, rather than reusing the array from onCreateView,
     * keeps a checkbox write from undoing an earlier slider write, and the reverse.
     */
    private void updateSettingNow(Object status, Object minValue, Object maxValue) {

        Map<String,String> settingMap=gf.getDb().getOneRowSettingActive();
        String[] firstArray=settingMap.get(DataBaseH.S_IQAMA_STATUS).split(":");
        int[] itemModeArray=gf.exploadArray(firstArray[prayerID],",");
        if(status!=null){
            itemModeArray[0]=(int)status;
        }
        if(minValue!=null && maxValue!=null){
            itemModeArray[1]=(int)minValue;
            itemModeArray[2]=(int)maxValue;
        }
        // Joins the segment back with commas, then joins every segment with colons. The result is
        // the full string that replaces the old S_IQAMA_STATUS value.
        firstArray[prayerID]=gf.implodeArray(itemModeArray,",");
        String result=gf.implodeArray(firstArray,":");
        settingMap.put(DataBaseH.S_IQAMA_STATUS,result);
        gf.getDb().updateSettings(settingMap);

        Log.e("result",result);
    }


    /**
     * Steps run from 1 to 59 in ones, so the lower thumb never goes below 1. After the plus one in
     * the listener, the stored end value ranges from 2 to 60.
     */
    private static final class DemoRangeAdapter implements RangeSeekBar.RangeAdapter {

        private static final int RANGE_MIN_VALUE = 1;
        private static final int RANGE_MAX_VALUE = 59;

        private static final int[] RANGE_STEPS = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59};

        @Override
        public int getMinRangeValue() {
            return RANGE_MIN_VALUE;
        }

        @Override
        public int getMaxRangeValue() {
            return RANGE_MAX_VALUE;
        }

        @Override
        public boolean hasRangeSteps() {
            return true;
        }

        @Override
        public int getRangeStepsCount() {
            return RANGE_STEPS.length;
        }

        @Override
        public int getRangeStep(int stepIndex) {
            return RANGE_STEPS[stepIndex];
        }
    }
}
