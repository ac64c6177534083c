/*
 * Future completed from outside: create one, then finish it with set, setException or setFuture,
 * each passing straight to BaseFuture and returning its result.
 */
package app.glass;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

public final class SettableFuture extends AbstractFuture {
   public static SettableFuture create() {
      return new SettableFuture();
   }

   @Override
   public boolean set(Object value) {
      return super.set(value);
   }

   @Override
   public boolean setException(Throwable throwable) {
      return super.setException(throwable);
   }

   @Override
   public boolean setFuture(ListenableFuture future) {
      return super.setFuture(future);
   }
}
