/*
 * Keeps the recent-seed history and per-seed usage stats, and saves both through Storage after
 * each change. load reads saved data; when the history is empty it imports from the old database,
 * or else fills the history with persistent seeds. recordUse moves a seed to the front and updates
 * its stats. applyChanges and clearInvalidActions keep history and stats in step with added,
 * removed or changed seeds. Stats are keyed by the seed's hashCode, so seeds sharing a hash share
 * one record.
 */
package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.db.OldPaperDbHelper;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.search.contacts.Contact;

public class StatsManager {

    private List<Seed> recentSeeds = new ArrayList<Seed>();
    private Map<Integer, Stats> statsById = new HashMap<Integer, Stats>();

    public final void load(Set<Seed> persistent) {
        // Both collections are replaced outright, outside the lock, before any migration runs.
        recentSeeds = Storage.loadHistory();
        statsById = Storage.loadStats();
        if (isRecentEmpty()) {
            migrateFromOldDb(persistent);
        }
    }

    private synchronized boolean isRecentEmpty() {
        return recentSeeds.isEmpty();
    }

    private synchronized void migrateFromOldDb(Set<Seed> persistent) {
        boolean imported = false;

        // If the old database yields anything, both collections are saved and the persistent seeds
        // are not added.
        List<Seed> seeds = OldPaperDbHelper.INSTANCE.readHistory();
        Map<Integer, Stats> oldStats = OldPaperDbHelper.INSTANCE.readStats();

        recentSeeds.addAll(seeds);
        statsById.putAll(oldStats);

        if (!recentSeeds.isEmpty() || !statsById.isEmpty()) {
            Storage.saveHistory(recentSeeds);
            Storage.saveStats(statsById);
            imported = true;
        }

        // With nothing to import, the first 20 persistent seeds in the set's iteration order
        // become the history.
        if (!imported) {
            // Add persistent seeds to recent automatically
            List<Seed> seedList = new ArrayList<Seed>(persistent);
            recentSeeds.addAll(truncateRecent(seedList));
            Storage.saveHistory(recentSeeds);
        }
    }

    /**
     * The two steps take the lock separately, so another thread can run between them.
     */
    public final void recordUse(Action action, Seed seed, Extra extra) {
        moveToFront(seed);
        updateStats(action, seed, extra);
    }

    public final synchronized Stats getStats(Seed seed) {
        // Null for a seed with no recorded use.
        return statsById.get(seed.hashCode());
    }

    private synchronized void moveToFront(Seed seed) {
        // Removing first keeps each seed once: history [a, b, c] with seed c becomes [c, a, b].
        if (recentSeeds.contains(seed)) {
            recentSeeds.remove(seed);
        }
        recentSeeds.add(0, seed);
        // Only the saved history is cut to 20; the list in memory keeps every entry until it is
        // reloaded.
        List<Seed> truncated = truncateRecent(recentSeeds);
        Storage.saveHistory(truncated);
    }

    private synchronized void updateStats(Action action, Seed seed, Extra extra) {
        int hashCode = seed.hashCode();
        Stats stats = statsById.get(hashCode);
        if (stats == null) {
            stats = new Stats(seed);
            // Keyed by the stored hash, which equals the lookup key above.
            statsById.put(stats.seedHash, stats);
        }
        stats.mUseCount++;
        stats.lastUseTimestamp = System.currentTimeMillis();
        // A default launch leaves the last special action and extra in place, so a remembered call
        // or message survives it.
        if (action != Action.DEFAULT) {
            stats.mLastUsedAction = action;
            stats.mLastUsedExtra = extra;
        }
        Storage.saveStats(statsById);
    }

    private static List<Seed> truncateRecent(List<Seed> seeds) {
        int limit = 20;
        int bound = seeds.size() <= limit ? seeds.size() : limit;
        // Returns a view of the first entries, not a copy, so later changes to the list show
        // through it.
        return seeds.subList(0, bound);
    }

    public final synchronized List<Seed> getRecentSeeds() {
        // The live list itself, not a copy.
        return recentSeeds;
    }

    /**
     * Removals run first, then additions other than contacts go to the front. Entries equal to an
     * updated seed are replaced in place by the new instance.
     */
    public final synchronized void applyChanges(Set<Seed> toAdd, Set<Seed> toRemove, Collection<Seed> updated) {
        for (Seed seed : toRemove) {
            recentSeeds.remove(seed);
        }

        // Contacts are never pushed to the front here; the last addition visited ends up first.
        for (Seed seed : toAdd) {
            if (seed instanceof Contact) {
                continue;
            }
            if (recentSeeds.contains(seed)) {
                recentSeeds.remove(seed);
            }
            recentSeeds.add(0, seed);
        }

        for (Seed seed: updated) {
            // Finds the old entry by equals, then puts the new object at the same position.
            final int i = recentSeeds.indexOf(seed);
            if (i >= 0) {
                recentSeeds.set(i, seed);
            }
        }

        Storage.saveHistory(recentSeeds);
    }

    public final synchronized void clearInvalidActions(Collection<Seed> seeds) {
        boolean modified = false;
        for (Seed seed : seeds) {
            Stats stats = statsById.get(seed.hashCode());
            if (stats != null) {
                Action action = stats.mLastUsedAction;
                // For call and message actions, the remembered number is checked against the
                // contact's current numbers. If it is gone, the action becomes null rather than
                // DEFAULT.
                if (action == Action.CALL || action == Action.SMS) {
                    List<String> numbers = ((Contact) seed).getPhoneNumbersCopy();
                    if (!numbers.contains(stats.mLastUsedExtra.mExtra)) {
                        stats.mLastUsedAction = null;
                        stats.mLastUsedExtra = null;
                        modified = true;
                    }
                }
            }
        }
        // Saved only when at least one record changed.
        if (modified) {
            Storage.saveStats(statsById);
        }
    }
}
