package name.cyvoria.appdialer;

import name.cyvoria.appdialer.ui.LaunchIcon;

/**
 * Told when a result icon is tapped.
 */
public interface SearchResultAdapter$OnIconSelectedListener {
    void onIconSelected(LaunchIcon icon);
}
