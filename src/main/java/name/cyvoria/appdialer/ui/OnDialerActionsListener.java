package name.cyvoria.appdialer.ui;

import android.view.View;

/**
 * Callbacks for user actions in the Dialer, called only after a listener is set.
 */
public abstract interface OnDialerActionsListener
{
    public abstract void onQueryChanged(String query);

    public abstract void onIconSelected(LaunchIcon icon);

    public abstract void onSearchCleared();

    public abstract void onQuerySubmitted(String query);

    public abstract void onMoreRequested();

    public abstract void onMessageClicked();

    public abstract void onRegisterForContextMenu(View view);
}
