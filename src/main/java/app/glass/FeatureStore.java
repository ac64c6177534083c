/*
 * Keeps the two VPN-side switches that ConfigFlags mirrors, the kill switch (tunnel) and LAN
 * access (service), in a preferences file of their own so the VPN code can read them without
 * ConfigFlags. Both are off until set.
 */
package app.glass;

import android.content.Context;
import android.content.SharedPreferences;

public final class FeatureStore {
    private FeatureStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("MetrixFeatures", 0);
    }

    public static boolean isTunnelEnabled(Context context) {
        return prefs(context).getBoolean("tunnelEnabled", false);
    }

    public static boolean isServiceEnabled(Context context) {
        return prefs(context).getBoolean("serviceEnabled", false);
    }

    public static void setTunnelEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("tunnelEnabled", enabled).apply();
    }

    public static void setServiceEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("serviceEnabled", enabled).apply();
    }
}
