/*
 * Holds the WireGuard config text of the running headless tunnel in memory only. reveal keeps the
 * text it is given and returns it for parsing; clear drops it after a failed start.
 */
package common;

import android.content.Context;

public final class ConfigVault {
    private static volatile String current;

    private ConfigVault() {
    }

    public static String reveal(Context context, String config) {
        current = config;
        return config;
    }

    public static void clear() {
        current = null;
    }
}
