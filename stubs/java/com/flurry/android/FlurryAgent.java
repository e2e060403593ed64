// Stand-in for Flurry analytics' FlurryAgent: sessions are not reported, events go to the device log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Nothing is stored: timed events are not timed, and endTimedEvent only writes a log line under
 * the same tag.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String event) {
        Log.d(TAG, "logEvent " + event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "logEvent " + event + " timed=" + timed);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, "logEvent " + event + " " + params);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.d(TAG, "logEvent " + event + " " + params + " timed=" + timed);
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "endTimedEvent " + event);
    }
}
