// Stand-in for Google Analytics of Google Play services (play-services-analytics), which needs
// Play services at run time. It is not Google's code and sends nothing: the hits are kept in
// memory, where a test reads them with GoogleAnalytics.getHits().
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds its tracking id and current screen name to each hit it sends.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> parameters = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        parameters.put("&tid", trackingId);
    }

    /**
     * No report leaves the device, so there is nothing to switch on.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    /**
     * No report leaves the device, so there is nothing to switch on.
     */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /**
     * Screens are only reported through setScreenName and send, as the app does.
     */
    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        parameters.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        // Only &tid and &cd are added; the real tracker also adds fields such as the client id
        // &cid.
        Map<String, String> hit = new HashMap<String, String>(parameters);
        hit.putAll(params);
        synchronized (analytics) {
            analytics.hits.add(hit);
        }
    }
}
