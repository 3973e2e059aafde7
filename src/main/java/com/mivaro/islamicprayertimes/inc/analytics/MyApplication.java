/*
 * A plain stand-in: the analytics service that this app reported to can't be had, so the tracking
 * calls below only log what they are given (Log.d). No analytics SDK is used.
 */
package com.mivaro.islamicprayertimes.inc.analytics;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application, named in the manifest; screens and events are reported through it.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
