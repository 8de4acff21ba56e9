package name.cyvoria.appdialer.ui;

import android.view.View;

/**
 * Message tap: forwarded to the listener, with no analytics call.
 */
class Dialer$5 implements View.OnClickListener {
    Dialer$5(Dialer dialer) {
        this.dialer = dialer;
    }

    @Override
    public void onClick(View v) {
        this.dialer.actionsListener.onMessageClicked();
    }

    final Dialer dialer;
}
