/*
 * kotlin.coroutines.Continuation under the name the decompiled Appodeal continuations take.
 */
package app.glass;

import kotlin.coroutines.Continuation;

public interface l41 extends Continuation<Object> {
}
