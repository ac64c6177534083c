/*
 * kotlin.coroutines.intrinsics.IntrinsicsKt under the name the decompiled consent continuations
 * import: getCOROUTINE_SUSPENDED is the marker a suspending call returns.
 */
package glass;

public final class IntrinsicsKt {
    private IntrinsicsKt() {
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
