/*
 * kotlin.Result as the decompiled consent and service continuations name it: a(value) boxes a raw
 * result into a Result object (box-impl), b(value) is the constructor (the raw value itself) and the
 * field b is the companion.
 */
package app.glass;

public final class ll6 {
    public static final a b = new a();

    private ll6() {
    }

    public static Object a(Object value) {
        return ResultUtils.box(value);
    }

    public static Object b(Object value) {
        return ResultUtils.wrap(value);
    }

    public static final class a {
        private a() {
        }
    }
}
