package name.cyvoria.appdialer.ui;

import kotlin.reflect.KFunction0;

import name.cyvoria.appdialer.Analytics;

/**
 * Clear long click: requests more results. Needs the listener set.
 */
class Dialer$4 implements KFunction0 {
    Dialer$4(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public Object invoke() {
        this.dialer.actionsListener.onMoreRequested();
        Analytics.trackFirstActionTimeout();
        return null;
    }

    final Dialer dialer;
}
