/*
 * Iterates the entries of a PersistentMap by delegating hasNext, next and remove to a
 * MapIteratorCore; putEntry writes a key and value through the same core.
 */
package app.glass;

import java.util.Iterator;
import java.util.Map;

public final class PersistentMapIterator implements Iterator, MappedMarker {

    public final MapIteratorCore core;

    public void remove() {
        core.remove();
    }

    public boolean hasNext() {
        return core.hasNext();
    }

    public Map.Entry next() {
        return (Map.Entry) core.next();
    }

    public final void putEntry(Object key, Object value) {
        core.put(key, value);
    }

    public PersistentMapIterator(PersistentMap persistentmap) {
        // The core receives eight IteratorNode objects, each holding a reference back to this
        // iterator, all created before the core exists.
        MapNode[] nodes = new MapNode[8];
        for (int i = 0; i < 8; ++i) {
            nodes[i] = new IteratorNode(this);
        }
        core = new MapIteratorCore(persistentmap, nodes);
    }
}
