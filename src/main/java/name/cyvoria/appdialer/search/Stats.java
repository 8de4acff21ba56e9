/*
 * Per-seed usage record: how often and when a seed was used, and the last non-default action with
 * its extra. The seed constructor stores the seed's hash, which StatsManager uses as its map key.
 */
package name.cyvoria.appdialer.search;

import java.io.Serializable;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;

public class Stats implements Serializable {
    public int mUseCount;
    public long lastUseTimestamp;
    public Extra mLastUsedExtra;
    public Action mLastUsedAction;
    public int seedHash;

    Stats() {
        mUseCount = 0;
        lastUseTimestamp = 0;
        mLastUsedExtra = null;
        mLastUsedAction = Action.DEFAULT;
    }

    public Stats(Seed seed) {
        this();
        seedHash = seed.hashCode();
    }
}
