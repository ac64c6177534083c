/*
 * The one protocol store: the VPN protocol the next connect uses and the last connect stored
 * (OPENVPN, WIREGUARD, IKEV2, MIMIC or SECLINK). Key "protocol" in the MetrixSelectedProtocol
 * preferences, beside the OpenVPN transport keys. PendingProtocol, ActiveVpnStore and
 * TunnelStateStore read and write through here.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProtocolStore {
    private ProtocolStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("MetrixSelectedProtocol", 0);
    }

    /** The stored protocol, or null when none was stored yet. */
    public static String getProtocol(Context context) {
        return prefs(context).getString("protocol", null);
    }

    public static void setProtocol(Context context, String protocol) {
        prefs(context).edit().putString("protocol", protocol).apply();
    }
}
