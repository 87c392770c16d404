/*
 * Stand-in for Google Analytics (play-services-analytics): takes the hits it is sent and neither
 * reports nor keeps them. Only the members the app calls; see README.md, "Stand-ins".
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
        return new Tracker();
    }
}
