/*
 * kotlin.jvm.internal.Intrinsics: h(value, name) is checkNotNullParameter.
 */
package app.glass;

import kotlin.jvm.internal.Intrinsics;

public final class zt3 {
    private zt3() {
    }

    public static void h(Object value, String paramName) {
        // Throws when value is null, with paramName in the message; otherwise does nothing.
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
