/*
 * Modifier-element kinds for the modifier-chain diff: two elements are of one kind when they are
 * instances of the same class, so the node of the old one can be updated with the new one.
 */
package app.glass

import androidx.compose.ui.Modifier

internal object ModifierKinds {
    fun matchesKind(prev: Modifier.Element, next: Modifier.Element): Boolean =
        prev.javaClass == next.javaClass
}
