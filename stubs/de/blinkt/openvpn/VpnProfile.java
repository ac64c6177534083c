/*
 * Stand-in for the OpenVPN engine's VpnProfile: a parsed connection profile with its servers, the
 * display name and the per-app filter the app sets before launch.
 */
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.util.HashSet;

public class VpnProfile {

    public String mName;
    /** Servers in the order the config lists them. */
    public Connection[] mConnections = new Connection[0];
    /** Package names of the app filter; empty means every app uses the tunnel. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    /** True: the listed apps bypass the tunnel. False: only the listed apps use it. */
    public boolean mAllowedAppsVpnAreDisallowed = true;
    /** CA certificate: a file path, or the inline block prefixed with INLINE_TAG. */
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;

    public static final String INLINE_TAG = "[[INLINE]]";

    public VpnProfile(String name) {
        mName = name;
    }
}
