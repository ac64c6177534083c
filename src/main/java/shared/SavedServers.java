/*
 * The server ids the widget picker offers: the one saved in the selected-server store
 * (common.ServerStore), or none.
 */
package shared;

import android.content.Context;

import java.util.Collections;

import common.ServerStore;

public final class SavedServers {
    private SavedServers() {
    }

    public static Iterable<String> load(Context context) {
        String id = ServerStore.getServer(context);
        return id == null ? Collections.<String>emptyList() : Collections.singletonList(id);
    }
}
