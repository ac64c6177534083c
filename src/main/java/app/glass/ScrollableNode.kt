/*
 * The scroll node of ScrollModifierElement, ScrollableElement2 and (as o07) ScrollableElement, in
 * two forms. Layout form (state, reverseScrolling, isVertical): measures its content unbounded
 * along the scroll axis, tells the ScrollState its range and viewport, and places the content
 * moved by the scroll value. Gesture form (the eight-argument constructor, on any
 * ScrollableState): drags along the orientation scroll the state (reversed when
 * reverseDirection) and, with a fling behaviour, a release flings it; a disabled node ignores
 * drags and lays its content out as given. It draws no overscroll and emits no interactions, so
 * the overscroll effect, interaction source and bring-into-view spec are taken and not used.
 */
package app.glass

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import kotlinx.coroutines.launch

/**
 * The layout form and the gesture form share this class; the private gestures flag chooses the
 * form, and only the gesture form delegates pointerInput, so a layout-form node never reacts to
 * drags.
 */
internal open class ScrollableNode private constructor(
    private var scrollable: ScrollableState,
    var reverseScrolling: Boolean,
    var isVertical: Boolean,
    private val gestures: Boolean
) : DelegatingNode(), LayoutModifierNode {
    /**
     * Only the layout form reads this; the getter casts scrollable, so it throws when the node
     * wraps a ScrollableState that is not a ScrollState, and measure returns before reaching it in
     * the gesture form.
     */
    var state: ScrollState
        get() = scrollable as ScrollState
        set(value) {
            scrollable = value
        }
    private var orientation = if (isVertical) Orientation.Vertical else Orientation.Horizontal
    private var enabled = true
    private var flingBehavior: FlingBehavior? = null

    constructor(state: ScrollState, reverseScrolling: Boolean, isVertical: Boolean) :
        this(state, reverseScrolling, isVertical, false)

    /**
     * Kotlin runs the property initializers, pointerInput among them, with the primary
     * constructor, so pointerInput already exists when this body delegates to it.
     */
    constructor(
        state: ScrollableState,
        overscrollEffect: OverscrollEffect?,
        flingBehavior: FlingBehavior?,
        orientation: Orientation,
        enabled: Boolean,
        reverseDirection: Boolean,
        interactionSource: InteractionSource?,
        bringIntoViewSpec: BringIntoViewSpec?
    ) : this(state, reverseDirection, orientation == Orientation.Vertical, true) {
        updateParams(state, orientation, overscrollEffect, enabled, reverseDirection, flingBehavior, interactionSource, bringIntoViewSpec)
        delegate(pointerInput)
    }

    /**
     * The block reads orientation once to choose a detector and checks enabled only when it
     * starts, so updateParams must restart it when either changes; scrollable, reverseScrolling
     * and flingBehavior are read at each event.
     */
    private val pointerInput = SuspendingPointerInputModifierNode {
        if (!enabled) return@SuspendingPointerInputModifierNode
        val tracker = VelocityTracker()
        val onDrag = { change: PointerInputChange, delta: Float ->
            tracker.addPosition(change.uptimeMillis, change.position)
            scrollable.dispatchRawDelta(if (reverseScrolling) -delta else delta)
            Unit
        }
        // The callback cannot suspend, so stopScroll is launched; this halts a running fling as
        // soon as a new drag begins.
        val onDragStart = { _: Offset ->
            coroutineScope.launch { scrollable.stopScroll() }
            Unit
        }
        // The tracker is reset after reading its velocity, so the next drag starts from fresh
        // samples; with no fling behaviour, a release just stops.
        val onDragEnd = {
            val velocity = tracker.calculateVelocity()
            tracker.resetTracking()
            val fling = flingBehavior
            if (fling != null) {
                val along = if (orientation == Orientation.Vertical) velocity.y else velocity.x
                coroutineScope.launch {
                    // The velocity is negated with the same rule as the drag deltas, so a reversed
                    // node flings in the direction it was dragged.
                    scrollable.scroll { with(fling) { performFling(if (reverseScrolling) -along else along) } }
                }
            }
        }
        if (orientation == Orientation.Vertical) detectVerticalDragGestures(onDragStart = onDragStart, onDragEnd = onDragEnd, onVerticalDrag = onDrag)
        else detectHorizontalDragGestures(onDragStart = onDragStart, onDragEnd = onDragEnd, onHorizontalDrag = onDrag)
    }

    fun updateParams(
        state: ScrollableState,
        orientation: Orientation,
        overscrollEffect: OverscrollEffect?,
        enabled: Boolean,
        reverseDirection: Boolean,
        flingBehavior: FlingBehavior?,
        interactionSource: InteractionSource?,
        bringIntoViewSpec: BringIntoViewSpec?
    ) {
        // A change of fling behaviour alone does not restart, because onDragEnd reads the field
        // when it runs.
        val restart = state != scrollable || orientation != this.orientation || enabled != this.enabled ||
            reverseDirection != reverseScrolling
        this.scrollable = state
        this.orientation = orientation
        this.enabled = enabled
        this.reverseScrolling = reverseDirection
        this.isVertical = orientation == Orientation.Vertical
        this.flingBehavior = flingBehavior
        if (restart) pointerInput.resetPointerInputHandler()
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        if (gestures) {
            val placeable = measurable.measure(constraints)
            return layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
        }
        // Only the scroll axis is unbounded; the cross axis keeps the incoming limits.
        val placeable = measurable.measure(
            if (isVertical) constraints.copy(maxHeight = Constraints.Infinity)
            else constraints.copy(maxWidth = Constraints.Infinity)
        )
        // The content may be larger than the viewport along the scroll axis, so the node's own
        // size is clipped back to the constraints.
        val width = placeable.width.coerceAtMost(constraints.maxWidth)
        val height = placeable.height.coerceAtMost(constraints.maxHeight)
        // Example: maxHeight 800 and content 2000 tall give height 800 and range 1200; content no
        // taller than the viewport gives range 0.
        val range = if (isVertical) placeable.height - height else placeable.width - width
        state.maxValue = range
        state.viewportSize = if (isVertical) height else width
        return layout(width, height) {
            // With range 1200, value 300 places the content at -300; reversed, it is placed at 300
            // - 1200 = -900, so value 0 shows the content's end.
            val scroll = state.value.coerceIn(0, range)
            val moved = if (reverseScrolling) scroll - range else -scroll
            placeable.placeRelativeWithLayer(if (isVertical) 0 else moved, if (isVertical) moved else 0)
        }
    }
}
