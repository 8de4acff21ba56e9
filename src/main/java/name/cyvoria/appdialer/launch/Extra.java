/*
 * Carries one optional string, a phone number for SMS and CALL, and is Serializable so it can
 * travel inside LaunchData in an Intent.
 */
package name.cyvoria.appdialer.launch;

import java.io.Serializable;

public class Extra implements Serializable {
    public String mExtra;

    /**
     * Package-private; leaves mExtra null.
     */
    Extra() {
        this.mExtra = null;
    }

    public Extra(String extra) {
        this.mExtra = extra;
    }
}
