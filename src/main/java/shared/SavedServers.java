/*
 * The server ids the widget picker offers: the one saved in the selected-server store
 * (common.ServerStore) first, then the app's favourites (pref "favorites", AppSettings.toggleFavorite).
 */
package shared;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import common.ServerStore;

public final class SavedServers {
    private SavedServers() {
    }

    public static Iterable<String> load(Context context) {
        Set<String> ids = new LinkedHashSet<>();
        String id = ServerStore.getServer(context);
        if (id != null) ids.add(id);
        ids.addAll(context.getApplicationContext().getSharedPreferences("MetrixNativeApp", 0)
                .getStringSet("favorites", Collections.<String>emptySet()));
        return ids;
    }
}
