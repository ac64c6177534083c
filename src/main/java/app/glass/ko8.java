/*
 * kotlin.Unit as the decompiled code names it: a is the one value a call with no result returns.
 * Unit itself is final, and Notifier declares ko8 as a return type, so ko8 is its own class.
 */
package app.glass;

public final class ko8 {
    public static final ko8 a = new ko8();

    private ko8() {
    }
}
