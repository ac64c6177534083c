/*
 * Flattens a Modifier chain into a flat vector of elements using an explicit stack instead of
 * recursion, applies an element's update to an existing node, and scores how closely two elements
 * match. Callers supply both vectors, so they can be reused across calls.
 */
package app.glass

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.CombinedModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Appends to result without clearing it and returns that same vector; stack is always empty again
 * when the walk ends.
 */
internal fun flattenModifier(modifier: Modifier, result: MutableVector<Modifier.Element>, stack: MutableVector<Modifier>): MutableVector<Modifier.Element> {
  val flattened = flattenModifierInto(modifier, result, stack)
  return flattened
}

internal fun updateNode(element: ModifierNodeElement<*>, node: Modifier.Node) {
  updateUnsafe(element, node)
}

/**
 * Scores 2 for equal elements, 1 when ModifierKinds.matchesKind accepts the pair, and 0 otherwise.
 */
internal fun compareModifiers(prev: Modifier.Element, next: Modifier.Element): Int {
  if (prev == next) {
    return 2
  }
  if (ModifierKinds.matchesKind(prev, next)) {
    return 1
  }
  return 0
}

private fun flattenModifierInto(modifier: Modifier, result: MutableVector<Modifier.Element>, stack: MutableVector<Modifier>): MutableVector<Modifier.Element> {
  stack.add(modifier)
  // Created on first use and reused for every later non-element modifier.
  var addToResult: ((Modifier.Element) -> Boolean)? = null

  while (stack.size != 0) {

    val next = stack.removeAt(stack.size - 1)

    // Outer is pushed last, so it pops first: for CombinedModifier(outer = a, inner = b) the
    // result reads a, then b.
    if (next is CombinedModifier) {
      stack.add(next.inner)
      stack.add(next.outer)
      continue
    } else {
      if (next is Modifier.Element) {
        result.add(next)
      } else {
        // The predicate always returns true, so all visits every element of the modifier.
        val predicate = addToResult ?: { element: Modifier.Element ->
          result.add(element)
          true
        }.also { addToResult = it }
        next.all(predicate)
      }
    }
  }

  return result
}

private fun <T : Modifier.Node> updateUnsafe(element: ModifierNodeElement<T>, node: Modifier.Node) {
  @Suppress("UNCHECKED_CAST")
  element.update(node as T)
}
