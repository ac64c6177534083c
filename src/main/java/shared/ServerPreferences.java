/*
 * The widget picker's name for the one selected-server store (common.ServerStore).
 */
package shared;

import android.content.Context;

import common.ServerStore;

public final class ServerPreferences {
    private ServerPreferences() {
    }

    public static void setSelected(Context context, String id) {
        ServerStore.saveServer(context, id);
    }
}
