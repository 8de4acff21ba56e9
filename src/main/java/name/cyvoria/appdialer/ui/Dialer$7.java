package name.cyvoria.appdialer.ui;

import android.view.View;

import name.cyvoria.appdialer.SearchResultAdapter$OnRegisterContextMenuListener;

/**
 * Forwards result views so the host can register them for context menus.
 */
class Dialer$7 implements SearchResultAdapter$OnRegisterContextMenuListener {
    Dialer$7(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public final void onRegisterContextMenu(View view) {
        this.dialer.actionsListener.onRegisterForContextMenu(view);
    }

    final Dialer dialer;
}
