// Stand-in for Google Analytics 8.4.0 (play-services-analytics): the served SDK dispatches hits to
// Google's servers, so this one keeps the trackers' hits on the device and dispatches nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId is the tracker's xml resource (tracking id and settings). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Logger getLogger() {
        return logger;
    }
}
