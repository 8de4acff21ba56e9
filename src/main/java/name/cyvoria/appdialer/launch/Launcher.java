package name.cyvoria.appdialer.launch;

import name.cyvoria.appdialer.search.Seed;

/**
 * Performs an action on one kind of seed.
 */
public interface Launcher {
    void perform(Action action, Seed seed, Extra extra);
}
