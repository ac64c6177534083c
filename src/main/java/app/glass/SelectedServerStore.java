/*
 * The OpenVPN plugin's name for the one selected-server store (common.ServerStore).
 */
package app.glass;

import android.content.Context;

import common.ServerStore;

public final class SelectedServerStore {
    private SelectedServerStore() {
    }

    public static void setSelected(Context context, String key) {
        ServerStore.saveServer(context, key);
    }

    public static String getSelected(Context context) {
        return ServerStore.getServer(context);
    }
}
