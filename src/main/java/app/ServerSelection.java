/*
 * The notification's and large widget's name for the one selected-server store
 * (common.ServerStore).
 */
package app;

import android.content.Context;

import common.ServerStore;

public final class ServerSelection {
    private ServerSelection() {
    }

    public static String getSelectedServerId(Context context) {
        return ServerStore.getServer(context);
    }
}
