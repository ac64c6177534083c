/*
 * kotlin.coroutines.jvm.internal.ContinuationImpl under the name the decompiled consent
 * continuations extend.
 */
package glass;

import kotlin.coroutines.Continuation;

public abstract class ContinuationImpl extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ContinuationImpl(Continuation<Object> completion) {
        super(completion);
    }
}
