/*
 * Shows a dialog holding a swipeable pager with one page per entry of listPrayerToView, each page
 * being a DemoItemFragment built for that prayer index. onCreate stores the application context in
 * the static cx before onCreateView builds MyPagerAdapter, whose field initializer and page titles
 * read cx. Creating the adapter before onCreate has run would hit a null context. onStart then
 * sizes the dialog window, and the close icon dismisses it.
 */
package com.mivaro.islamicprayertimes;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivaro.islamicprayertimes.inc.Textview_icon;

public class DemoFragment extends DialogFragment {

    FragmentPagerAdapter adapterViewPager;

    /**
     * Shared by every MyPagerAdapter instance. It is set in onCreate and read by the adapter's
     * field initializer and by getPageTitle.
     */
    private static Context cx;

    public static class MyPagerAdapter extends FragmentPagerAdapter {

        // 7 stands for "all prayers", the rest are indexes into prayerTimesNames
        int[] listPrayerToView={7,0,2,3,5,6};
        /**
         * Runs when the adapter is constructed, so cx must already be set by then.
         */
        String[] prayerTimesNames=cx.getResources().getStringArray(R.array.prayerTimesNames);

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return listPrayerToView.length;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment built from the value at that position, so position 1
            // gives prayer index 0.
            return DemoItemFragment.newInstance(listPrayerToView[position]);
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {

            String titleName;
            // Values above 6 fall outside the name array, so they take the shared all-prayers
            // title. Position 0 (value 7) shows that title, and position 1 (value 0) shows
            // prayerTimesNames[0].
            if(listPrayerToView[position]>6){
                titleName=cx.getString(R.string.all);
            }else{
                titleName=prayerTimesNames[listPrayerToView[position]];
            }

            return titleName;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it holds the application context and keeps no activity alive.
        cx = getContext().getApplicationContext();
    }

    @Override
    public void onStart()
    {

        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        // Width comes from the activity window's visible frame, so the dialog spans the visible
        // screen width. Height is a fixed 250 dp converted to pixels, for example 500 px at
        // density 2.0.
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        float density = getResources().getDisplayMetrics().density;

        int dpHeight = (int)((250) * density);

        getDialog().getWindow().setLayout(displayRectangle.width(), dpHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requested before the view is returned, while the dialog content is not yet set, which a
        // window feature request requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_demo, container, false);

        Textview_icon imageViewCloseFragmentDialogIqamaMode = v.findViewById(R.id.imageViewCloseFragmentDialogIqamaMode);
        imageViewCloseFragmentDialogIqamaMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        ViewPager vpPager = v.findViewById(R.id.pager111);
        // Uses the child fragment manager, so the page fragments belong to this dialog and are
        // removed with it.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        return v;
    }
}
