/*
 * Holds one value offered by a ProviderSource in one of three forms: an explicit null, a state
 * holder read on each access, or a fixed value. It also records the owning scope and callback,
 * whether the value is optional, and whether it is still available.
 */
package app.glass;

public final class ProvidedValue {
   public final ProviderSource source;
   public final Action1 owner;
   public final ProviderScope scope;
   public final MethodLabel stateHolder;
   public final Object providedValue;
   public final boolean isNullValue;
   public final boolean optional;
   /**
    * Starts true; consume is its only writer and turns it off for good.
    */
   public boolean available;

   public ProvidedValue(ProviderSource source, Object providedValue, boolean isNullValue, ProviderScope scope, MethodLabel stateHolder, Action1 owner, boolean optional) {
      this.source = source;
      this.isNullValue = isNullValue;
      this.scope = scope;
      this.stateHolder = stateHolder;
      this.owner = owner;
      this.optional = optional;
      this.providedValue = providedValue;
      this.available = true;
   }

   public final boolean isAvailable() {
      return this.available;
   }

   public final ProviderSource getSource() {
      return this.source;
   }

   public final Action1 getOwner() {
      return this.owner;
   }

   /**
    * The order matters: an explicit null wins, then the holder, then the fixed value. If none
    * applies, it reports an error and throws.
    */
   public final Object getValue() {
      if (this.isNullValue) {
         return null;
      } else {
         MethodLabel stateHolder = this.stateHolder;
         if (stateHolder != null) {
            return stateHolder.getValue();
         } else {
            Object value = this.providedValue;
            if (value == null) {
               Tracer.error("Unexpected form of a provided value");
               throw new KotlinNothingValueException();
            } else {
               return value;
            }
         }
      }
   }

   public final ProviderScope getScope() {
      return this.scope;
   }

   public final MethodLabel getStateHolder() {
      return this.stateHolder;
   }

   public final Object getProvidedValue() {
      return this.providedValue;
   }

   public final ProvidedValue consume() {
      this.available = false;
      return this;
   }

   public final boolean isOptional() {
      return this.optional;
   }

   public final boolean isDefined() {
      // False when the value is not an explicit null yet has no fixed value, as with a
      // holder-backed value; otherwise true unless optional.
      return !this.isNullValue && this.getProvidedValue() == null ? false : !this.optional;
   }
}
