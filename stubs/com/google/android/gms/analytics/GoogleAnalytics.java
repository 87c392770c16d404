/*
 * Stand-in for Google Analytics (play-services-analytics): keeps the hits it is sent instead of
 * reporting them. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
