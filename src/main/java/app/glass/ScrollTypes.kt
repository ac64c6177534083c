/*
 * Compose foundation's scrolling types under the names the scroll elements use unqualified.
 */
package app.glass

typealias ScrollState = androidx.compose.foundation.ScrollState
typealias Orientation = androidx.compose.foundation.gestures.Orientation
typealias FlingBehavior = androidx.compose.foundation.gestures.FlingBehavior
typealias InteractionSource = androidx.compose.foundation.interaction.InteractionSource
typealias OverscrollEffect = androidx.compose.foundation.OverscrollEffect
typealias BringIntoViewSpec = androidx.compose.foundation.gestures.BringIntoViewSpec
typealias ModifierNodeElement<N> = androidx.compose.ui.node.ModifierNodeElement<N>
