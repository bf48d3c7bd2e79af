package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: each sent hit gets the tracker's own parameters and is
 * kept in sentHits and logged, nothing leaves the device.
 */
public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enabled) {
        params.put("&exception_reporting", String.valueOf(enabled));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&adid_collection", String.valueOf(enabled));
    }

    public void enableAutoActivityTracking(boolean enabled) {
        params.put("&auto_activity_tracking", String.valueOf(enabled));
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<>(params);
        full.putAll(hit);
        sentHits.add(full);
        Log.d("Tracker", "hit " + full);
    }
}
