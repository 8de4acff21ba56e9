package name.cyvoria.appdialer.ui;

import kotlin.reflect.KFunction0;

import name.cyvoria.appdialer.Analytics;

/**
 * Clear click: reports a cleared search. Needs the listener set.
 */
class Dialer$3 implements KFunction0 {
    Dialer$3(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public Object invoke() {
        this.dialer.actionsListener.onSearchCleared();
        Analytics.trackFirstActionTimeout();
        return null;
    }

    final Dialer dialer;
}
