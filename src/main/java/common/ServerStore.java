/*
 * The one selected-server store. The server picked in the app, the widget picker or by the
 * auto-connect choice, and the server of the last successful connect, are one value: key "server"
 * in the app's MetrixNativeApp preferences, the key AppSettings.saveServer also writes. Every
 * other selected-server name (ServerSelection, SelectedServerStore, ConnectedServerStore,
 * app.glass.ServerStore, ServerPreferences, ServerOverride, SavedServers, ConfigStore) reads and
 * writes through here.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

public final class ServerStore {
    private ServerStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("MetrixNativeApp", 0);
    }

    /** The selected server id (its label), or null when none was picked. */
    public static String getServer(Context context) {
        return prefs(context).getString("server", null);
    }

    /** Stores the server id; null clears the choice. */
    public static void saveServer(Context context, String id) {
        if (id == null) {
            prefs(context).edit().remove("server").apply();
        } else {
            prefs(context).edit().putString("server", id).apply();
        }
    }
}
