/*
 * Builds read-only lists for Java code (Kotlin's listOf over an array).
 */
package app.glass;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListUtils {
    private ListUtils() {
    }

    public static List listOf(Object[] items) {
        return CollectionsKt.listOf(items);
    }
}
