package name.cyvoria.appdialer.ui;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.SearchResultAdapter$OnIconSelectedListener;

/**
 * Icon choice: forwards it and is the only callback that also tracks the last-action timeout.
 */
class Dialer$6 implements SearchResultAdapter$OnIconSelectedListener {
    Dialer$6(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public final void onIconSelected(LaunchIcon icon) {
        this.dialer.actionsListener.onIconSelected(icon);
        Analytics.trackFirstActionTimeout();
        Analytics.trackLastActionTimeout();
    }

    final Dialer dialer;
}
