/*
 * Stand-in for Google Analytics (play-services-analytics): keeps the hits it is sent instead of
 * reporting them. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps the hit, stamped with the tracker and the screen it was sent from. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("tid", trackingId);
        kept.put("cd", screenName);
        hits.add(kept);
    }
}
