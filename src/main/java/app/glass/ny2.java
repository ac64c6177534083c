/*
 * kotlin.jvm.functions.Function0 under the name Notifier's start action has.
 */
package app.glass;

import kotlin.jvm.functions.Function0;

public interface ny2 extends Function0<Object> {
}
