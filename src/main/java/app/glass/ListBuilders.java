/*
 * Static helpers for creating and finishing list builders and for copying, wrapping and clearing
 * arrays.
 */
package app.glass;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;

public abstract class ListBuilders {
    /**
     * The argument must be a ListBuilder, as returned by createListBuilder or
     * createListBuilderWithCapacity; any other List fails the cast with ClassCastException.
     */
    public static List buildList(List builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        return ((ListBuilder) builder).build();
    }

    public static final Object[] copyToArrayOfType(Object[] copyToArrayOfAny, boolean z) {
        Intrinsics.checkNotNullParameter(copyToArrayOfAny, "<this>");
        // The array is reused only when z is true and its runtime class is exactly Object[]; a
        // String[] is copied into a new Object[] of the same length.
        if (z && Intrinsics.areEqual(copyToArrayOfAny.getClass(), Object[].class)) {
            return copyToArrayOfAny;
        }
        Object[] objArrCopyOf = Arrays.copyOf(copyToArrayOfAny, copyToArrayOfAny.length, Object[].class);
        Intrinsics.checkNotNullExpressionValue(objArrCopyOf, "copyOf(...)");
        return objArrCopyOf;
    }

    public static List createListBuilder() {
        return new ListBuilder();
    }

    public static List createListBuilderWithCapacity(int size) {
        return new ListBuilder(size);
    }

    public static List singletonListOf(Object element) {
        List listSingletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(listSingletonList, "singletonList(...)");
        return listSingletonList;
    }

    public static Object[] nullOutAt(int i, Object[] nullOutAt) {
        Intrinsics.checkNotNullParameter(nullOutAt, "array");
        // An index at or past the end is ignored instead of throwing, and the same array is
        // returned.
        if (i < nullOutAt.length) {
            nullOutAt[i] = null;
        }
        return nullOutAt;
    }
}
