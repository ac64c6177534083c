/*
 * Defers building modifiers until composition: composed wraps a factory in ComposedModifier, and
 * materializeWithGroup later walks the chain and swaps each such element for what its factory
 * returns.
 */
package app.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

fun Modifier.composed(
	info: (Any?) -> Unit = defaultInfo(),
	factory: @Composable Modifier.() -> Modifier,
): Modifier =
	this.then(ComposedModifier(info, factory))

// Replaces every composed element with the modifier its factory produces.
private fun materializeImpl(composer: Composer, modifier: Modifier): Modifier {
	// A chain with no ComposedModifier is returned unchanged.
	if (modifier.all { it !is ComposedModifier })
		return modifier
	composer.startReplaceableGroup(1219399079)
	val result = modifier.foldIn<Modifier>(Modifier) { acc, element ->
		var next: Modifier = element
		if (element is ComposedModifier) {
			@Suppress("UNCHECKED_CAST")
			val factory = element.factory as Modifier.(Composer, Int) -> Modifier
			val produced = factory.invoke(Modifier, composer, 0)
			// Recursing also expands composed elements that a factory itself returns.
			next = materializeImpl(composer, produced)
		}
		acc.then(next)
	}
	composer.endReplaceableGroup()
	return result
}

fun materializeWithGroup(composer: Composer, modifier: Modifier): Modifier {
	composer.startReplaceGroup(439770924)
	val materialized = materializeImpl(composer, modifier)
	composer.endReplaceGroup()
	return materialized
}
