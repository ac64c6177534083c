/*
 * A read-only object list as Notifier walks it (androidx.collection's ObjectList): a holds the
 * elements, b how many of them are in use.
 */
package app.glass;

public abstract class zg5 {
    public Object[] a;
    public int b;

    zg5(int capacity) {
        a = new Object[capacity];
    }

    public final int e() {
        return b;
    }

    public final Object d(int index) {
        if (index < 0 || index >= b) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + b);
        }
        return a[index];
    }
}
