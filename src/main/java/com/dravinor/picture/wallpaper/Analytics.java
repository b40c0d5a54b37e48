package com.dravinor.picture.wallpaper;

import android.util.Log;

/**
 * Records the app's events. No analytics service exists here, so they go to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }

    public static void logLabeledEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
