/*
 * Builds the app, contact, icon, stats, launch and search managers, then loads their data and
 * builds the search index on a single background worker thread. start() and restart() only queue a
 * task. A CrashableTask is given startHandler and an event code, and StartHandler turns those
 * codes into OnActionListener callbacks on the thread that created the Engine. The running and
 * starting flags, the cached keyboard and lastProviderState are shared between callers and that
 * worker thread. When either index manager reports added or removed seeds, IndexChangeListener
 * updates stats and icons and queues a restart.
 */
package name.cyvoria.appdialer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.launch.LaunchManager;
import name.cyvoria.appdialer.notifications.NotificationService;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.search.PiRank;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppGenesExtractor;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactGenesExtractor;
import name.cyvoria.appdialer.search.contacts.ContactManager;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.Numpad;
import name.cyvoria.appdialer.ui.Qwerty;
import name.cyvoria.appdialer.util.CrashableTask;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.Helper;
import name.cyvoria.appdialer.util.Log;

public class Engine {
    private final Context context;
    /**
     * Listeners called from StartHandler; being a HashSet, adding the same listener twice
     * registers it once.
     */
    final Set<OnActionListener> actionListeners = new HashSet<>();
    private final AppManager appManager;
    private final ContactManager contactManager;
    private final SearchManager searchManager;
    private final LaunchManager launchManager;
    final IconManager iconManager;
    final StatsManager statsManager;
    /**
     * Built lazily by getKeyboard and set back to null by restartEngine, so a relaunch picks up
     * changed keyboard settings.
     */
    private IKeyboard keyboard;
    /**
     * Volatile because launches write these flags on the worker thread while isRunning and others
     * read them from other threads.
     */
    private volatile boolean running = false;
    private volatile boolean starting = false;
    /**
     * Future of the most recently queued start or restart; awaitLaunch blocks on it.
     */
    private volatile Future startFuture;

    /**
     * The managers are built in order: statsManager comes before launchManager and PiRank, which
     * take it. Both index managers share one IndexChangeListener, so a change in either app or
     * contact seeds leads to a restart.
     */
    Engine(Context context) {
        this.context = context.getApplicationContext();
        appManager = new AppManager(context);
        contactManager = new ContactManager(context);
        iconManager = new IconManager(context, appManager);
        statsManager = new StatsManager();
        launchManager = new LaunchManager(this.context, statsManager);
        PiRank rank = new PiRank(statsManager);
        searchManager = new SearchManager(rank);
        IndexChangeListener listener = new IndexChangeListener();
        appManager.setOnIndexChangeListener(listener);
        contactManager.setOnIndexChangeListener(listener);
    }

    public final AppManager getAppManager() {
        return appManager;
    }

    public final ContactManager getContactManager() {
        return contactManager;
    }

    public final IconManager getIconManager() {
        return iconManager;
    }

    public final SearchManager getSearchManager() {
        return searchManager;
    }

    public final StatsManager getStatsManager() {
        return statsManager;
    }

    public final LaunchManager getLaunchManager() {
        return launchManager;
    }

    /**
     * At most one worker thread and an unbounded queue, so start and restart tasks run one at a
     * time in the order they were queued. With zero core threads and zero keep-alive, the thread
     * is not kept once the queue is empty.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 1,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            startIfIdle();
        }
    };

    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            restartEngine();
        }
    };

    /**
     * Event codes handed to CrashableTask and matched in StartHandler to choose which listener
     * callback runs.
     */
    private final static int EVENT_ENGINE_LAUNCHED = 1;
    private final static int EVENT_ENGINE_RESTARTED = 2;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs the Engine and handles its messages there.
     */
    private final Handler startHandler = new StartHandler();

    /**
     * Returns at once; call awaitLaunch to block until the launch is done.
     */
    public final void start() {
        startFuture = executor.submit(new CrashableTask(startHandler, startTask, EVENT_ENGINE_LAUNCHED));
    }

    public final void restart() {
        startFuture = executor.submit(new CrashableTask(startHandler, restartTask, EVENT_ENGINE_RESTARTED));
    }

    public final boolean isRunning() {
        return running;
    }

    public final IKeyboard getKeyboard() {
        // If the saved name matches neither constant, keyboard stays null and null is returned.
        // The settings are read again on the next call.
        if (keyboard == null) {
            String name = Settings.getKeyboard(context);
            String additionalLang = Settings.getAdditionalLanguage(context);
            if (Settings.KEYBOARD_QWERTY.equals(name)) {
                keyboard = new Qwerty(additionalLang);
            } else if (Settings.KEYBOARD_NUMPAD.equals(name)) {
                keyboard = new Numpad(context.getResources(), additionalLang);
            }
        }
        return keyboard;
    }

    public final void addActionListener(OnActionListener listener) {
        actionListeners.add(listener);
    }
    public final void removeActionListener(OnActionListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * Must follow start() or restart(), because startFuture is only assigned there. Interruption
     * or a failure inside the task is logged and swallowed, so the method returns in every case.
     */
    public final void awaitLaunch() {
        Log.debug("Wait for launch engine");
        try {
            startFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            Crashlytics.logException(e);
        }
        Log.debug("Engine has been launched");
    }

    /**
     * Number of enabled search providers at the last launch. -1 never equals a real count, so the
     * first launch always takes the full-init path.
     */
    private int lastProviderState = -1;
    private void launchEngine(boolean init) {
        // A call while running only logs. restartEngine clears running first so that its relaunch
        // gets through.
        if (running) {
            Log.error("Engine already running who try to start it again?");
        } else {
            starting = true;
            Log.debug("Set fire engine!");
            boolean contactAccess = Settings.isContactSearchEnabled(context);
            contactManager.setEnabled(contactAccess);
            boolean[] providers = new boolean[] {
                    contactAccess
            };
            // Counts enabled providers; with contact search as the only one, the state is 0 or 1.
            // Example: contact search was off (last state 0) and is now on (1), so init becomes
            // true and a restart reloads everything.
            int state = 0;
            for (int idx = 0; idx <= 0; idx++) {
                state += providers[idx] ? 1 : 0;
            }
            if (lastProviderState != state) {
                lastProviderState = state;
                Log.debug("Provider config changed, full restart needed");
                init = true;
            }

            // Apps are loaded before history because statsManager.load is given the app set.
            if (init) {
                DelayMeasurer.start("init-apps");
                appManager.loadApps();
                DelayMeasurer.stop("init-apps");

                DelayMeasurer.start("init-history");
                statsManager.load(appManager.getApps());
                DelayMeasurer.stop("init-history");

                DelayMeasurer.start("init-contacts");
                contactManager.loadContacts();
                DelayMeasurer.stop("init-contacts");
            }

            Set<App> apps = appManager.getApps();
            Collection<Contact> contacts = contactManager.getContacts();
            // The icon cache is warmed only on full init. A plain restart keeps it, and removed
            // seeds have already been invalidated by IndexChangeListener.
            if (init) {
                iconManager.warmUpCache(apps);
            }

            DelayMeasurer.start("Init search manager");
            boolean isChineseLocale = Helper.isChineseLocale(context);
            // The search index is rebuilt on every launch, full or not, from the current apps,
            // contacts and keyboard. getKeyboard here recreates the keyboard after restartEngine
            // cleared it.
            new SearchManager.BUILDER(searchManager)
                    .setKeyboard(getKeyboard())
                    .addGroup(apps, new AppGenesExtractor(isChineseLocale))
                    .addGroup(contacts, new ContactGenesExtractor(isChineseLocale))
                    .build();

            if (isChineseLocale) {
                PinyinConverter.init();
            }
            DelayMeasurer.stop("Init search manager");

            // running is set only after every step has finished, so isRunning reports false while
            // a launch is in progress.
            starting = false;
            running = true;
        }
    }

    /**
     * Does nothing while starting is set; otherwise it runs a full-init launch.
     */
    final void startIfIdle() {
        if (! starting) {
            launchEngine(true);
        }
    }

    /**
     * Clears running so launchEngine accepts the call, and clears keyboard so it is rebuilt.
     * Passing init=false means apps, history and contacts are reloaded only if the provider count
     * changed. Afterwards it refreshes notifications and clears the reindex-in-progress preference
     * with commit, which writes synchronously on this worker thread.
     */
    final void restartEngine() {
        Log.debug("Do restart engine!");

        running = false;
        keyboard = null;

        launchEngine(false);
        NotificationService.startRefresh(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_key_reindex_in_progress", false).commit();
    }

    private class IndexChangeListener implements OnIndexChangeListener {
        @Override
        public final void onIndexReloaded() {
            Log.debug("On all apps reindexed");
            // A full reindex drops every cached icon, not just those of changed seeds.
            iconManager.clearCache();
        }

        @Override
        public final void onIndexChanged(Set added, Set removed, Collection allSeeds) {
            Log.debug("Index set changed. " + added.size() + " added, " + removed.size() + " removed");
            for (Object seed : added) {
                Log.debug("Added " + seed);
            }
            for (Object seed : removed) {
                Log.debug("Removed " + seed);
            }
            // Stats and the icon cache are first brought in line with the new seed set. Only then
            // does restart() queue the search index rebuild on the worker thread.
            statsManager.applyChanges(added, removed, allSeeds);
            iconManager.invalidate(removed);
            statsManager.clearInvalidActions(allSeeds);
            restart();
        }
    }

    private class StartHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the two engine events are ignored.
            switch (msg.what) {
                case EVENT_ENGINE_LAUNCHED:
                    Log.debug("Engine has started");
                    for (OnActionListener listener : actionListeners) {
                        listener.onEngineStarted();
                    }
                    break;
                case EVENT_ENGINE_RESTARTED:
                    Log.debug("Engine has restarted");
                    for (OnActionListener listener : actionListeners) {
                        listener.onEngineRestarted();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Told on the thread that created the Engine when a start or a restart has finished.
     */
    public interface OnActionListener {
        void onEngineStarted();

        void onEngineRestarted();
    }
}
