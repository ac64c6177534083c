/*
 * Setup step the IKEv2 paths run before a profile is built. Android's VpnManager needs no setup of
 * its own, so this does nothing.
 */
package common;

public final class Ikev2Support {
    private Ikev2Support() {
    }

    public static void init() {
    }
}
