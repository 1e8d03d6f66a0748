/*
 * Stand-in for Google Analytics' Tracker: it sends nothing anywhere and logs each hit under the
 * tag "GAv4", with the tracking id and the screen name set last.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Nothing is collected by the stand-in. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        hit.put("&cd", screenName);
        Log.i("GAv4", "hit " + hit);
    }
}
