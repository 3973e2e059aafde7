package com.mivaro.islamicprayertimes.inc;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the day pager's adapter: a state pager adapter, which keeps only the pages near the
 * current one and saves the state of the others.
 */
public abstract class CachingFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CachingFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
