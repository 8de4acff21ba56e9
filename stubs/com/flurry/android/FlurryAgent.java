// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), an outside analytics
// service: it sends nothing and only logs the sessions and events it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setLogEnabled(boolean enabled) {
        // Turns Flurry's own debug log on or off; the stand-in logs the events either way.
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        log("capture uncaught exceptions: " + capture);
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session started by " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session ended by " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        log("event: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event: " + eventId + " " + parameters);
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }
}
