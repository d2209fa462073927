/*
 * Reports a screen view to Google Analytics for an activity, using the tracker supplied by the
 * application object.
 */
package com.teltetro.riderblack.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsRequest {
    /**
     * The title is set as screen name before sending, so the hit carries it; advertising ID
     * collection is switched on only after this hit is sent.
     */
    public static void setRequestAnalytics(Activity context, String title) {
        // The cast needs the activity's Application to be an AppController, or a
        // ClassCastException is thrown.
        Tracker t = ((AppController) context.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(title);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Enable advertising ID collection.
        t.enableAdvertisingIdCollection(true);
    }
}
