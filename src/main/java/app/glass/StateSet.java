/*
 * A mutable set of state objects on androidx.collection's MutableScatterSet, opened up for
 * StateSetView: words are its slot metadata (one byte per slot, below 0x80 when the slot is full)
 * and values its slots, so a slot index can be removed directly.
 */
package app.glass;

import androidx.collection.MutableScatterSet;

import java.util.Collection;

public final class StateSet {
    private final MutableScatterSet<Object> set = new MutableScatterSet<>(6);

    public long[] getWords() {
        return set.metadata;
    }

    public Object[] getValues() {
        return set.elements;
    }

    public int getSize() {
        return set.getSize();
    }

    public boolean contains(Object element) {
        return set.contains(element);
    }

    public boolean add(Object element) {
        return set.add(element);
    }

    public boolean addAll(Collection<?> elements) {
        int before = set.getSize();
        for (Object element : elements) {
            set.add(element);
        }
        return set.getSize() != before;
    }

    public void clear() {
        set.clear();
    }

    public boolean remove(Object element) {
        return set.remove(element);
    }

    public boolean removeAll(Collection<?> elements) {
        int before = set.getSize();
        for (Object element : elements) {
            set.remove(element);
        }
        return set.getSize() != before;
    }

    public boolean retainAll(Collection<?> elements) {
        int before = set.getSize();
        set.removeIf(element -> !elements.contains(element));
        return set.getSize() != before;
    }

    public void removeAt(int index) {
        set.removeElementAt(index);
    }
}
