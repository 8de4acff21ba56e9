package name.cyvoria.appdialer;

import android.view.View;

/**
 * Handed each result view so the host can register it for a context menu.
 */
public interface SearchResultAdapter$OnRegisterContextMenuListener {
    void onRegisterContextMenu(View view);
}
