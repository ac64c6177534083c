/*
 * The connect path's "override" of the stored server. There is one selected-server store, so the
 * override is that store's value (null when nothing is selected).
 */
package common;

import android.content.Context;

public final class ServerOverride {
    private ServerOverride() {
    }

    public static String get(Context context) {
        return ServerStore.getServer(context);
    }
}
