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

/**
 * Static helpers over Paper with fixed key names; init must run before any other call.
 */
public class Storage {
    private static Context appContext;

    /**
     * Keeps the application context so no Activity is held in a static field.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Paper.a(appContext);
    }

    public static void saveApps(Set apps) {
        Paper.a("apps_cache", apps);
        Log.debug("Save apps " + apps.size());
    }

    public static Set loadApps() {
        // Every load wraps its result in a new collection, so the caller always gets a mutable
        // copy of its own.
        Set apps = (Set) Paper.b("apps_cache", Collections.emptySet());
        Log.debug("Read apps " + apps.size());
        return new HashSet<>(apps);
    }

    public static void saveHistory(List seeds) {
        Paper.a("history", seeds);
        Log.debug("Save recent seeds " + seeds.size());
    }

    public static List loadHistory() {
        List seeds = (List) Paper.b("history", Collections.emptyList());
        Log.debug("Read history seeds " + seeds.size());
        return new ArrayList<>(seeds);
    }

    public static void saveStats(Map stats) {
        Paper.a("stats", stats);
        Log.debug("Save stats " + stats.size());
    }

    public static Map loadStats() {
        Map stats = (Map) Paper.b("stats", Collections.emptyMap());
        Log.debug("Read stats " + stats.size());
        return new HashMap(stats);
    }

    public static void saveContacts(Map contacts) {
        Paper.a("contact_cache", contacts);
        Log.debug("Save contacts " + contacts.size());
    }

    public static Map loadContacts() {
        Map cache = (Map) Paper.b("contact_cache", Collections.emptyMap());
        Log.debug("Read contacts " + cache.size());
        return new HashMap(cache);
    }

    public static void clearContacts() {
        Paper.a("contact_cache");
    }
}
