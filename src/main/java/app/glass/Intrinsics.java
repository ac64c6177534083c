/*
 * kotlin.jvm.internal.Intrinsics for the app.glass Java files that name it without an import:
 * areEqual is null-safe equality.
 */
package app.glass;

public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
