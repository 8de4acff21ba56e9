package name.cyvoria.appdialer;

import android.view.View;

/**
 * Set on the container around the dialer card: a tap outside the card closes the dialer.
 */
class DialerClickListener implements View.OnClickListener {
    private final AppDialer activity;

    DialerClickListener(AppDialer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
