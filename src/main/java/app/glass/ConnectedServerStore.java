/*
 * The server of the current connection. Connects store their server in the one selected-server
 * store (common.ServerStore), so this reads that value.
 */
package app.glass;

import android.content.Context;

import common.ServerStore;

public final class ConnectedServerStore {
    private ConnectedServerStore() {
    }

    public static String getConnectedServerKey(Context context) {
        return ServerStore.getServer(context);
    }
}
