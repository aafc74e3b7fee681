/*
 * Stand-in for the Adjust SDK (an attribution service, not rebuilt): nothing is sent; it keeps the
 * configuration, the session state and the tracked events, so a run or a test can read them, and
 * writes each call to the Android log under the tag "Adjust".
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i("Adjust", "trackEvent " + event.eventToken + " " + event.callbackParameters
                + (event.revenue == null ? "" : " " + event.revenue + " " + event.currency));
    }
}
