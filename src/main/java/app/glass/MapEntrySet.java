/*
 * Entry-set base whose contains and remove accept any object, answer false for anything that is
 * not a Map.Entry, and pass entries on to the subclass hooks.
 */
package app.glass;

import java.util.Map;

import app.glass.k1;
import app.glass.zt3;

public abstract class MapEntrySet extends k1 {
    public abstract boolean doContainsEntry(Map.Entry entry);

    public abstract boolean doRemoveEntry(Map.Entry entry);

    @Override
    public final boolean contains(Object obj) {
        return (obj instanceof Map.Entry) && containsEntry((Map.Entry) obj);
    }

    public final boolean containsEntry(Map.Entry entry) {
        zt3.h(entry, "element");
        return doContainsEntry(entry);
    }

    @Override
    public final boolean remove(Object obj) {
        // Unlike contains, remove goes straight to doRemoveEntry and skips the zt3.h call in
        // containsEntry.
        return (obj instanceof Map.Entry) && doRemoveEntry((Map.Entry) obj);
    }
}
