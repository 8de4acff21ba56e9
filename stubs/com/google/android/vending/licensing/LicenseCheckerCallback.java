// Stand-in for the licence verification library's callback
// (com.google.android.vending.licensing.LicenseCheckerCallback): the licence server's answer.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);
}
