/*
 * kotlinx.coroutines.DisposableHandle under the name Notifier's subscriptions return;
 * a_4.c() is the handle that has nothing to dispose.
 */
package app.glass;

import kotlinx.coroutines.DisposableHandle;

public interface pg0 extends DisposableHandle {
    final class a_4 {
        private static final pg0 NONE = () -> {
        };

        private a_4() {
        }

        public static pg0 c() {
            return NONE;
        }
    }
}
