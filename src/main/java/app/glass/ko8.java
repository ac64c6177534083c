/*
 * kotlin.Unit: a is Unit.INSTANCE.
 */
package app.glass;

import kotlin.Unit;

public final class ko8 {
    public static final Unit a = Unit.INSTANCE;

    private ko8() {
    }
}
