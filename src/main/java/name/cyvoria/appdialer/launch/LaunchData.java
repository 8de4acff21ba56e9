package name.cyvoria.appdialer.launch;

import java.io.Serializable;

import name.cyvoria.appdialer.search.Seed;

/**
 * One launch, carried as an intent extra to LauncherActivity and to the post-launch bookkeeping.
 */
public class LaunchData implements Serializable {
    public Action action;
    public Extra extra;
    public Referrer referrer;
    public Seed seed;
}
