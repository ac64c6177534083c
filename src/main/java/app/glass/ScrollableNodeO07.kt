/*
 * ScrollableElement's names for foundation's scrolling types (d17 ScrollableState, fm5
 * Orientation, to2 FlingBehavior, k45 MutableInteractionSource, yb0 BringIntoViewSpec, jp5
 * OverscrollEffect) and its node o07: the gesture form of ScrollableNode, with X2 as its update.
 * Compose 1.7.6 has no local overscroll factory, so useLocalOverscrollFactory changes nothing.
 */
package app.glass

typealias d17 = androidx.compose.foundation.gestures.ScrollableState
typealias fm5 = Orientation
typealias to2 = FlingBehavior
typealias k45 = androidx.compose.foundation.interaction.MutableInteractionSource
typealias yb0 = BringIntoViewSpec
typealias jp5 = OverscrollEffect

internal class o07(
    state: d17,
    orientation: fm5,
    enabled: Boolean,
    reverseScrolling: Boolean,
    flingBehavior: to2?,
    interactionSource: k45?,
    bringIntoViewSpec: yb0?,
    useLocalOverscrollFactory: Boolean,
    overscrollEffect: jp5?
) : ScrollableNode(state, overscrollEffect, flingBehavior, orientation, enabled, reverseScrolling, interactionSource, bringIntoViewSpec) {
    fun X2(
        state: d17,
        orientation: fm5,
        useLocalOverscrollFactory: Boolean,
        overscrollEffect: jp5?,
        enabled: Boolean,
        reverseScrolling: Boolean,
        flingBehavior: to2?,
        interactionSource: k45?,
        bringIntoViewSpec: yb0?
    ) = updateParams(state, orientation, overscrollEffect, enabled, reverseScrolling, flingBehavior, interactionSource, bringIntoViewSpec)
}
