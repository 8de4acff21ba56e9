/*
 * Stand-in for com.crashlytics.android.Crashlytics, a crash-report service that is not served:
 * logs what it is given instead of reporting it.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
