package com.standin.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad and analytics channels (Adjust, Facebook, Firebase Analytics, AppsFlyer and
 * the SDK's own event reports): logs each event with its channel, name and values, and keeps it.
 */
public final class AnalyticsRecorder {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AnalyticsRecorder() {
    }

    public static void record(String channel, String name, Object values) {
        String event = channel + ":" + name + (values == null ? "" : " " + values);
        Log.i("AnalyticsRecorder", event);
        EVENTS.add(event);
    }

    /** Every event recorded so far, as "channel:name values". */
    public static List<String> events() {
        return new ArrayList<>(EVENTS);
    }
}
