/*
 * The user's DNS choice for the tunnels, from the MetrixNativeApp preferences: "customDns" (a
 * resolver address, absent = the server's DNS) and "keepServerDns" (keep the server's resolver
 * next to the custom one).
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import app.glass.ServerInfo;

public final class DnsSettings {
    private DnsSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("MetrixNativeApp", 0);
    }

    /** The custom resolver address, or null when the server's DNS is used. */
    public static String getCustomDns(Context context) {
        String dns = prefs(context).getString("customDns", null);
        return dns == null || dns.trim().isEmpty() ? null : dns.trim();
    }

    public static boolean keepsServerDns(Context context) {
        return prefs(context).getBoolean("keepServerDns", false);
    }

    /** The DNS line of a WireGuard config: the custom resolver (plus the server's when kept), else the server's. */
    public static String resolveWireGuardDns(Context context, ServerInfo server, String address, String serverDns) {
        String custom = getCustomDns(context);
        if (custom == null) return serverDns;
        if (keepsServerDns(context) && serverDns != null && !serverDns.isEmpty()) return custom + ", " + serverDns;
        return custom;
    }
}
