/*
 * A base entry set that accepts only Map.Entry objects. contains and remove return false for any
 * other object or for null, so the abstract containsEntryImpl and removeEntryImpl that subclasses
 * implement are only ever called with a non-null entry.
 */
package app.glass;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;

public abstract class AbstractEntrySet extends AbstractMutableSet {
    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        } else {
            return this.containsEntry((Map.Entry) o);
        }
    }

    public final boolean containsEntry(Map.Entry entry) {
        return entry == null ? false : this.containsEntryImpl(entry);
    }

    public abstract boolean containsEntryImpl(Map.Entry entry);

    public final boolean removeEntry(Map.Entry entry) {
        return entry == null ? false : this.removeEntryImpl(entry);
    }

    public abstract boolean removeEntryImpl(Map.Entry entry);

    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        } else {
            return this.removeEntry((Map.Entry) o);
        }
    }
}
