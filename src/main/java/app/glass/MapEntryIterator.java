/*
 * Base iterator over a MutableMapLike that stays one entry ahead: advance moves next into previous
 * and pulls the following entry from the underlying iterator. remove deletes the previous entry
 * through the map. It uses the map's modCount to detect changes made outside this iterator.
 */
package app.glass;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import androidx.compose.runtime.snapshots.SnapshotStateMap;

public abstract class MapEntryIterator {

    public final SnapshotStateMap map;
    public Map.Entry previous;
    public final Iterator iterator;
    /**
     * A snapshot of the map's modCount; remove refreshes it after its own deletion, so only
     * changes made elsewhere cause a ConcurrentModificationException.
     */
    public int expectedModCount;
    public Map.Entry next;

    public static final int getExpectedModCount(MapEntryIterator entryIterator) {
        return entryIterator.expectedModCount;
    }

    public static final void setExpectedModCount(MapEntryIterator entryIterator, int modCount) {
        entryIterator.expectedModCount = modCount;
    }

    public final Map.Entry getNextEntry() {
        return next;
    }

    public final Map.Entry getPreviousEntry() {
        return previous;
    }

    public final SnapshotStateMap getMap() {
        return map;
    }

    public final boolean hasNext() {
        return next != null;
    }

    public final void remove() {
        if (map.getModification$runtime_release() != expectedModCount) {
            throw new ConcurrentModificationException();
        }
        Map.Entry entry = previous;
        if (entry == null) {
            // previous is null until advance has been called again after construction, and after a
            // remove, so two removes in a row throw.
            throw new IllegalStateException();
        }
        map.remove(entry.getKey());
        previous = null;
        expectedModCount = map.getModification$runtime_release();
    }

    public MapEntryIterator(SnapshotStateMap map, Iterator iterator) {
        this.map = map;
        this.iterator = iterator;
        expectedModCount = map.getModification$runtime_release();
        // Loads the first entry into next, so hasNext is correct before any entry has been
        // consumed.
        advance();
    }

    public final void advance() {
        previous = next;
        next = iterator.hasNext() ? ((Map.Entry) iterator.next()) : null;
    }

}
