/*
 * ValueProvider that returns the same stored value for every scope. Equality, hash and string form
 * all come from that value, so two holders of equal values are interchangeable.
 */
package app.glass;

import kotlin.jvm.internal.Intrinsics;

public final class StaticValueHolder implements ValueProvider {

    public final Object value;

    public StaticValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object provide(Scope scope) {
        return value;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StaticValueHolder)) {
            return false;
        }
        StaticValueHolder staticvalueholder = (StaticValueHolder) obj;
        if (!Intrinsics.areEqual(value, staticvalueholder.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0.
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "StaticValueHolder(value=" + value + ")";
    }
}
