/*
 * kotlin.coroutines.intrinsics: f() is COROUTINE_SUSPENDED, the marker a suspending call returns.
 */
package app.glass;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class bu3 {
    private bu3() {
    }

    public static Object f() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
