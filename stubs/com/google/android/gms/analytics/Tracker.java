// Stand-in for Google Analytics' tracker: it sends nothing over the network and logs each hit instead.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", trackingId + " " + params.get("&t") + ": " + screenName);
    }

    /**
     * The argument is ignored here, unlike in the SDK.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
