/*
 * Entry-set base whose contains and remove accept any object, answer false for anything that is
 * not a Map.Entry, and pass entries on to the subclass hooks.
 */
package app.glass;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

public abstract class MapEntrySet extends AbstractMutableSet {
    public abstract boolean doContainsEntry(Map.Entry entry);

    public abstract boolean doRemoveEntry(Map.Entry entry);

    @Override
    public final boolean contains(Object obj) {
        return (obj instanceof Map.Entry) && containsEntry((Map.Entry) obj);
    }

    public final boolean containsEntry(Map.Entry entry) {
        Intrinsics.checkNotNullParameter(entry, "element");
        return doContainsEntry(entry);
    }

    @Override
    public final boolean remove(Object obj) {
        // Unlike contains, remove goes straight to doRemoveEntry and skips the zt3.h call in
        // containsEntry.
        return (obj instanceof Map.Entry) && doRemoveEntry((Map.Entry) obj);
    }
}
