/*
 * Persists the app cache, history, stats and contact cache as whole collections under fixed keys
 * in the default Paper book. init must run first, since it stores the application context and
 * initializes Paper. Each load returns the stored value, or an empty default when the key is
 * absent, copied into a new mutable collection so callers can change it.
 */
package name.cyvoria.appdialer;

import android.content.Context;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.util.Log;

public class Storage {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Paper.init(appContext);
    }

    public static void saveApps(Set apps) {
        Paper.book().write("apps_cache", apps);
        Log.debug("Save apps " + apps.size());
    }

    public static Set loadApps() {
        Set apps = Paper.book().read("apps_cache", Collections.emptySet());
        Log.debug("Read apps " + apps.size());
        return new HashSet<>(apps);
    }

    public static void saveHistory(List seeds) {
        Paper.book().write("history", seeds);
        Log.debug("Save recent seeds " + seeds.size());
    }

    public static List loadHistory() {
        List seeds = Paper.book().read("history", Collections.emptyList());
        Log.debug("Read history seeds " + seeds.size());
        return new ArrayList<>(seeds);
    }

    public static void saveStats(Map stats) {
        Paper.book().write("stats", stats);
        Log.debug("Save stats " + stats.size());
    }

    public static Map loadStats() {
        Map stats = Paper.book().read("stats", Collections.emptyMap());
        Log.debug("Read stats " + stats.size());
        return new HashMap(stats);
    }

    public static void saveContacts(Map contacts) {
        Paper.book().write("contact_cache", contacts);
        Log.debug("Save contacts " + contacts.size());
    }

    public static Map loadContacts() {
        Map cache = Paper.book().read("contact_cache", Collections.emptyMap());
        Log.debug("Read contacts " + cache.size());
        return new HashMap(cache);
    }

    /**
     * Removes only the contact cache, so the next loadContacts returns an empty map.
     */
    public static void clearContacts() {
        Paper.book().delete("contact_cache");
    }
}
