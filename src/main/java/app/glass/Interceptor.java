/*
 * Declares a coroutine-context element whose key is always the one shared InterceptorKey instance
 * unless an implementation overrides getKey. InterceptorHelper exposes the remaining context
 * operations as static methods that delegate to Element.DefaultImpls.
 */
package app.glass;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface Interceptor extends CoroutineContext.Element {
    /**
     * The [Key] instance that defines the type of [Interceptor].
     */
    InterceptorKey KEY = InterceptorKey.INSTANCE;

    @Override
    default CoroutineContext.Key<?> getKey() {
        // Every implementation that keeps this default reports the same key, so a lookup by KEY
        // matches any Interceptor regardless of its concrete class.
        return KEY;
    }

    Object process(Function1 next, Continuation completion);

    final class InterceptorKey implements CoroutineContext.Key<Interceptor> {
        public static final InterceptorKey INSTANCE = new InterceptorKey();
    }


    abstract class InterceptorHelper {


        /**
         * These static forwarders take the interceptor as an explicit first argument and pass it
         * unchanged to the shared fold, get, minusKey and plus defaults.
         */
        static public Object intercept(Interceptor self, Object initial, Function2 operation) {
            return CoroutineContext.Element.DefaultImpls.fold(self, initial, operation);
        }


        static public CoroutineContext.Element getElement(Interceptor self, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.get(self, key);
        }


        static public CoroutineContext minusKey(Interceptor self, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(self, key);
        }


        static public CoroutineContext plus(Interceptor self, CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(self, context);
        }
    }

}
