/*
 * Keeps named integer counters in the default shared preferences.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts things.
 */
public class Counter {

    public static final String launchCountKey = "key-launch-app-count";

    /**
     * A missing key reads as 0, so the first call returns 1. apply writes to disk in the
     * background, but the new value is visible to reads at once.
     */
    public static int incrementCount(Context ctx, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        int count = getCount(ctx, key) + 1;
        sp.edit().putInt(key, count).apply();
        return count;
    }

    public static int getCount(Context ctx, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getInt(key, 0);
    }
}
