// Stand-in for the licence verification library's LicenseChecker
// (com.google.android.vending.licensing.LicenseChecker), which asks the app store's licence server.
// That server can't be reached here: the stand-in always refuses the licence.
package com.google.android.vending.licensing;

import android.content.Context;

public final class LicenseChecker {
    /** The server's reason for a refusal: the user holds no licence for the app. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
