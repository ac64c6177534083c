/*
 * A mutable int a lambda can change (kotlin.jvm.internal.Ref.IntRef): a is the value.
 */
package app.glass;

public final class gi6 {
    public int a;
}
