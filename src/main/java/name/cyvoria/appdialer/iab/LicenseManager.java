/*
 * Runs a check with the licensing library and stores the answer through ProHelper: 1 when allowed,
 * -1 when refused. The stored state changes only when one of these callbacks arrives; each check()
 * builds a new checker.
 */
package name.cyvoria.appdialer.iab;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import name.cyvoria.appdialer.util.Log;

/**
 * Asks the licence server whether this install is licensed and records its answer.
 */
public class LicenseManager implements LicenseCheckerCallback {
    private final Context context;

    public LicenseManager(Context context) {
        this.context = context;
    }

    public void check() {
        new LicenseChecker(context).checkAccess(this);
    }

    @Override
    public void allow(int reason) {
        ProHelper.recordLicenseState(context, 1);
    }

    @Override
    public void dontAllow(int reason) {
        Log.warn("Licence refused: " + reason);
        // The reason is only logged; ProHelper keeps just -1.
        ProHelper.recordLicenseState(context, -1);
    }
}
