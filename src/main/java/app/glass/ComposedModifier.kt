/*
 * The element that composed (ComposeModifier.kt) puts in a modifier chain: it keeps the inspector
 * callback and the factory until materializeWithGroup replaces it with the factory's result.
 * defaultInfo is the inspector callback used when none is given; it records nothing.
 */
package app.glass

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ComposedModifier(
    val info: (Any?) -> Unit,
    val factory: @Composable Modifier.() -> Modifier,
) : Modifier.Element

fun defaultInfo(): (Any?) -> Unit = {}
