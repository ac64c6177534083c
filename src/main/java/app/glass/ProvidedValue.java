/*
 * Holds one value offered by a ProviderSource in one of three forms: an explicit null, a state
 * holder read on each access, or a fixed value. It also records the owning scope and callback,
 * whether the value is optional, and whether it is still available.
 */
package app.glass;

import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.functions.Function1;

public final class ProvidedValue {
   public final CompositionLocal source;
   public final Function1 owner;
   public final SnapshotMutationPolicy scope;
   public final MutableState stateHolder;
   public final Object providedValue;
   public final boolean isNullValue;
   public final boolean optional;
   /**
    * Starts true; consume is its only writer and turns it off for good.
    */
   public boolean available;

   public ProvidedValue(CompositionLocal source, Object providedValue, boolean isNullValue, SnapshotMutationPolicy scope, MutableState stateHolder, Function1 owner, boolean optional) {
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

   public final CompositionLocal getSource() {
      return this.source;
   }

   public final Function1 getOwner() {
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
         MutableState stateHolder = this.stateHolder;
         if (stateHolder != null) {
            return stateHolder.getValue();
         } else {
            Object value = this.providedValue;
            if (value == null) {
               ComposerKt.composeImmediateRuntimeError("Unexpected form of a provided value");
               throw new KotlinNothingValueException();
            } else {
               return value;
            }
         }
      }
   }

   public final SnapshotMutationPolicy getScope() {
      return this.scope;
   }

   public final MutableState getStateHolder() {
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
