/*
 * The app-side name for the one selected-server store (common.ServerStore): the IKEv2 plugin saves
 * the connected server through it, and the sheets list the servers to choose from.
 */
package app.glass;

import android.content.Context;

import java.util.List;

public final class ServerStore {
    private ServerStore() {
    }

    public static void saveServerName(Context context, String name) {
        common.ServerStore.saveServer(context, name);
    }

    public static List<ServerInfo> getAllServers() {
        return ServerCatalog.listVisible();
    }
}
