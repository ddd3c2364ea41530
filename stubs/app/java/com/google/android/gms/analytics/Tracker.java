// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services, not available
// here): each hit is written to the log (tag "Tracker") with the tracker's screen name and location.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private final String trackingId;
    private String screenName;
    private String location;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " hit " + hit + " screen=" + screenName + " location=" + location);
    }
}
