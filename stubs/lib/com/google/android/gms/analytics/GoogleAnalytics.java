// Stand-in for Google Analytics of Google Play services (play-services-analytics), which needs
// Play services at run time. It is not Google's code and sends nothing: the hits are kept in
// memory, where a test reads them with GoogleAnalytics.getHits().
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    /**
     * Never emptied, as nothing is dispatched; only a new instance from getInstance starts empty.
     */
    final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per application, so a new application starts with no hits.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Nothing is dispatched, so the period changes nothing.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /**
     * Test hook: the hits every tracker of this instance has sent, oldest first. Each hit maps
     * Measurement Protocol parameters to values: "&t" hit type ("event", "screenview"),
     * "&ec"/"&ea"/"&el" event category/action/label, "&cd" screen name, "&tid" tracking id.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
