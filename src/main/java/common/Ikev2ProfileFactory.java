/*
 * Starts the platform IKEv2 profile builder for a server address and a local identity.
 */
package common;

import android.net.Ikev2VpnProfile;

public final class Ikev2ProfileFactory {
    private Ikev2ProfileFactory() {
    }

    public static Ikev2VpnProfile.Builder newBuilder(String server, String identity) {
        return new Ikev2VpnProfile.Builder(server, identity);
    }
}
