/*
 * Robolectric tests of how the engine's index follows changes made outside the dialer: package
 * broadcasts, contact provider changes, a process restart and turning contact search off. Each
 * test builds its world with TestWorld.setUp and makes the change. It then runs the queued index
 * update services through runIndexUpdates before checking search results, recent seeds and what
 * Storage reads back. runIndexUpdates is public and LaunchTest reuses it.
 */
package name.cyvoria.appdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.update.AppUpdateReceiver;
import name.cyvoria.appdialer.update.IndexUpdateService;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private static final String NOTES = "com.example.notes";
    private final Context context = TestWorld.context();

    /** Runs the IndexUpdateService intents the app started, as Android would, and the restart they queue. */
    public static void runIndexUpdates() {
        Intent intent;
        // Loops until no started service is left, because handling one intent can start more.
        // Services of other classes are taken off the queue without being run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (IndexUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(IndexUpdateService.class, intent).create().handleIntent().destroy();
                // Waits for the engine's launch after each update, so the next checks and intents
                // see a finished engine.
                AppDialerApp.getEngine().awaitLaunch();
            }
            TestWorld.idle();
        }
    }


    private void broadcast(String action, String pkg, boolean replacing) {
        new AppUpdateReceiver().onReceive(context, new Intent(action, Uri.fromParts("package", pkg, null))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        runIndexUpdates();
    }

    static List<String> search(Engine engine, String... keys) {
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        // Calls setQuery once per key, in typing order. Only the labels of at most 6 results are
        // returned.
        for (String key : keys) {
            request.setQuery(key);
        }
        List<String> labels = new ArrayList<>();
        for (LaunchIcon icon : engine.getSearchManager().search(request, 6)) {
            labels.add(icon.getLabel());
        }
        return labels;
    }

    private static List<String> recents(Engine engine) {
        List<String> labels = new ArrayList<>();
        for (Object seed : engine.getStatsManager().getRecentSeeds()) {
            // Seeds are compared by toString, which these assertions expect to give an app's
            // label.
            labels.add(seed.toString());
        }
        return labels;
    }

    @Test
    public void packageAndContactChangesReachTheIndexWithoutARestart() {
        Engine engine = TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        // The starting world must already hold these three recents, so each later check starts
        // from a known state.
        assertTrue(recents(engine).containsAll(Arrays.asList("Google Maps", "Camera", "My Files")));

        TestWorld.installApp(NOTES, "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES, false);
        App notes = new App("Notes", NOTES, NOTES + ".Main");
        // On the numpad, N-O-T-E-S is 6-6-8-3-7, so the new app must be found by that key
        // sequence.
        assertTrue(search(engine, "6", "6", "8", "3", "7").contains("Notes"));
        // A newly added package becomes the first recent seed.
        assertEquals("Notes", recents(engine).get(0));
        assertTrue(Storage.loadApps().contains(notes));

        // A removal that is not a replacement must drop the app from search, the recents and the
        // stored app list.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES, false);
        assertFalse(search(engine, "6", "6", "8", "3", "7").contains("Notes"));
        assertFalse(recents(engine).contains("Notes"));
        assertFalse(Storage.loadApps().contains(notes));

        // Anna, called before, leaves the stored recents in the change that brings Bob.
        Seed anna = (Seed) engine.getContactManager().getContacts().iterator().next();
        engine.getStatsManager().recordUse(Action.CALL, anna, new Extra("+1 (555) 010-2030"));
        TestWorld.removeContact("anna");
        TestWorld.addContact("bob", "Bob Stone", "777");
        // The contact change is reported only through the phone content URI, with no broadcast.
        // Bob (B-O-B, 2-6-2) must then be found, and Anna's stored history entry must be gone.
        context.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        runIndexUpdates();
        assertTrue(search(engine, "2", "6", "2").contains("Bob Stone"));
        assertFalse(Storage.loadHistory().contains(anna));
    }

    @Test
    public void replacingRemovalKeepsTheApp() {
        Engine engine = TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        // With replacing set to true, the removal is part of an update, so Camera (C-A-M, 2-2-6)
        // must stay both searchable and in the app list.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, TestWorld.CAMERA, true);
        assertTrue(search(engine, "2", "2", "6").contains("Camera"));
        assertTrue(engine.getAppManager().getApps().contains(new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main")));
    }

    @Test
    public void statsAndHistorySurviveARestart() {
        Engine engine = TestWorld.setUp();
        App maps = new App("Google Maps", TestWorld.MAPS, TestWorld.MAPS + ".Main");
        App camera = new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main");
        engine.getStatsManager().recordUse(Action.LAUNCH, maps, null);
        engine.getStatsManager().recordUse(Action.LAUNCH, camera, null);
        engine.getStatsManager().recordUse(Action.LAUNCH, camera, null);

        // A new process over the same files.
        Storage.init(context);
        Engine restarted = new Engine(context);
        restarted.start();
        restarted.awaitLaunch();
        StatsManager stats = restarted.getStatsManager();
        // Camera was used last, so it leads Maps in the recents. The use counts of 2 and 1 match
        // the recordUse calls above.
        assertEquals(Arrays.asList(camera, maps), stats.getRecentSeeds().subList(0, 2));
        assertEquals(2, stats.getStats(camera).mUseCount);
        assertEquals(1, stats.getStats(maps).mUseCount);
    }

    @Test
    public void contactSearchOffKeepsNoContacts() {
        Engine engine = TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        assertTrue(search(engine, "2", "6", "6", "2").contains("Anna Smith"));

        // A-N-N-A on the numpad is 2-6-6-2. commit writes synchronously, so the restarted engine
        // reads the setting as off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_contact_search", false).commit();
        engine.restart();
        engine.awaitLaunch();
        // Turning contact search off must also empty the stored contacts, not just hide them from
        // search.
        assertTrue(engine.getContactManager().getContacts().isEmpty());
        assertTrue(Storage.loadContacts().isEmpty());
        assertFalse(search(engine, "2", "6", "6", "2").contains("Anna Smith"));
    }
}
