/*
 * Stand-in for Google Analytics (play-services-analytics): takes the hits it is sent and neither
 * reports nor keeps them. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
