// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): it sends no
// hit anywhere and only logs each hit it is sent, with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i("GoogleAnalytics", trackingId + " hit " + hit);
    }
}
