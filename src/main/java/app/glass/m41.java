/*
 * kotlin.coroutines.jvm.internal.ContinuationImpl under the name the decompiled Appodeal
 * continuations extend.
 */
package app.glass;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class m41 extends ContinuationImpl {
    public m41(Continuation<Object> completion) {
        super(completion);
    }
}
