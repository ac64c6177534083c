/*
 * A growable object list (androidx.collection's MutableObjectList): n(element) appends, u()
 * clears. The constructor has the form of the library's default-argument one (capacity, mask,
 * marker); with bit 0 of mask set the capacity is the default 16.
 */
package app.glass;

import java.util.Arrays;

public final class u45 extends zg5 {
    public u45(int capacity, int defaults, Object marker) {
        super((defaults & 1) != 0 ? 16 : capacity);
    }

    public boolean n(Object element) {
        if (b == a.length) {
            a = Arrays.copyOf(a, Math.max(16, b * 2));
        }
        a[b++] = element;
        return true;
    }

    public void u() {
        Arrays.fill(a, 0, b, null);
        b = 0;
    }
}
