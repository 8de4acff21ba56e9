package name.cyvoria.appdialer.search;

import java.util.Collection;
import java.util.Set;

/**
 * Told by AppManager and ContactManager when the seeds they hold change.
 */
public interface OnIndexChangeListener {
    void onIndexChanged(Set added, Set removed, Collection all);

    void onIndexReloaded();
}
