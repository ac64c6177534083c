/*
 * The IKEv2 plugin's name for common.Ikev2Support.init.
 */
package app.glass;

import common.Ikev2Support;

public final class VpnPlatformSetup {
    private VpnPlatformSetup() {
    }

    public static void prepare() {
        Ikev2Support.init();
    }
}
