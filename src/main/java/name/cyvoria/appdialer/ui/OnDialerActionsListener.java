/*
 * Callbacks a Dialer sends to its host for query edits and submits, clears, more requests, message
 * taps, icon picks and context menus.
 */
package name.cyvoria.appdialer.ui;

import android.view.View;

public interface OnDialerActionsListener {
    void onQueryChanged(String query);

    void onIconSelected(LaunchIcon icon);

    void onSearchCleared();

    void onQuerySubmitted(String query);

    void onMoreRequested();

    void onMessageClicked();

    void onRegisterForContextMenu(View view);
}
