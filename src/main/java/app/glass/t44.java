/*
 * kotlin.LazyKt.lazy: a(initializer) makes a synchronized lazy value as a k44.
 */
package app.glass;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class t44 {
    private t44() {
    }

    public static k44 a(Function0<?> initializer) {
        // LazyKt.lazy uses synchronized mode, so the initializer runs at most once across threads.
        Lazy<?> lazy = LazyKt.lazy(initializer);
        // Forwards to the Kotlin Lazy, because that object is not itself a k44.
        return new k44() {
            @Override
            public Object getValue() {
                return lazy.getValue();
            }

            @Override
            public boolean isInitialized() {
                return lazy.isInitialized();
            }
        };
    }
}
