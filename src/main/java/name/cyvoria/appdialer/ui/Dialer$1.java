package name.cyvoria.appdialer.ui;

import kotlin.reflect.KFunction1;

import name.cyvoria.appdialer.Analytics;

/**
 * Key click: reports the changed query. Needs a listener already set.
 */
class Dialer$1 implements KFunction1 {
    Dialer$1(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public Object invoke(Object arg) {
        String key = (String) arg;
        this.dialer.actionsListener.onQueryChanged(key);
        Analytics.trackFirstActionTimeout();
        return null;
    }

    final Dialer dialer;
}
