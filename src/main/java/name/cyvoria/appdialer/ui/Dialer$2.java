package name.cyvoria.appdialer.ui;

import kotlin.reflect.KFunction1;

import name.cyvoria.appdialer.Analytics;

/**
 * Key long click: submits the query as it stands. Needs the listener set.
 */
class Dialer$2 implements KFunction1 {
    Dialer$2(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public Object invoke(Object arg) {
        String key = (String) arg;
        this.dialer.actionsListener.onQuerySubmitted(key);
        Analytics.trackFirstActionTimeout();
        return null;
    }

    final Dialer dialer;
}
