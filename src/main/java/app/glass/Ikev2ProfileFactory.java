/*
 * The IKEv2 plugin's name for common.Ikev2ProfileFactory.
 */
package app.glass;

import android.net.Ikev2VpnProfile;

public final class Ikev2ProfileFactory {
    /**
     * Private, so the class is never instantiated; only the static method is used.
     */
    private Ikev2ProfileFactory() {
    }

    /**
     * Passes server and identity unchanged to common.Ikev2ProfileFactory and returns its builder.
     */
    public static Ikev2VpnProfile.Builder newBuilder(String server, String identity) {
        return common.Ikev2ProfileFactory.newBuilder(server, identity);
    }
}
