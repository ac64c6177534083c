/*
 * kotlin.jvm.functions.Function1 under the name Notifier's pending-listener consumer has.
 */
package app.glass;

import kotlin.jvm.functions.Function1;

public interface py2 extends Function1<Object, Object> {
}
