/*
 * Implements the size-animation part of an animated content transition on top of a Compose
 * Transition. createSizeAnimationModifier decides during composition whether the container size
 * should animate. When it should, it creates a deferred IntSize animation on the transition, and
 * it always chains a SizeTransitionElement whose node does the measuring. That node reads this
 * scope's alignment, initialState and sizeMap and writes lastSizeTransform back, so the scope is
 * mutable state shared between composition and layout. A state with no sizeMap entry gives
 * IntSize.Zero as its animation endpoint.
 */
package app.glass

import androidx.collection.MutableScatterMap
import androidx.collection.mutableScatterMapOf
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.createDeferredAnimation
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import app.glass.s34
import app.glass.uj

internal class AnimatedContentTransitionScopeImpl<S>(
    private val scope: Transition<S>,
    initialContentAlignment: Alignment,
    layoutDirection: LayoutDirection,
) : SizeAnimationScope<S> {
    /**
     * Read during placement, so a new alignment moves the child inside the animated bounds on the
     * next layout.
     */
    var contentAlignment: Alignment = initialContentAlignment
    var layoutDirection: LayoutDirection = layoutDirection
    var lastSizeTransform: State<IntSize>? = null
    /**
     * Sizes per transition state; a state with no entry is treated as IntSize.Zero when the
     * animation picks its start and end.
     */
    val sizeMap: MutableScatterMap<S, State<IntSize>> = mutableScatterMapOf()

    fun setTargetSize(size: IntSize) {
        targetSize.value = size
    }

    private val targetSize: MutableState<IntSize> = mutableStateOf(IntSize.Zero)

    class SizeTransitionElement<S>(
        private val sizeAnimation: Transition<S>.DeferredAnimation<IntSize, AnimationVector2D>?,
        private val sizeTransform: State<SizeTransform?>,
        private val scope: AnimatedContentTransitionScopeImpl<S>,
    ) : ModifierNodeElement<SizeTransitionNode<S>>() {
        override fun create(): SizeTransitionNode<S> {
            return SizeTransitionNode(sizeAnimation, sizeTransform, scope)
        }

        // The reused node takes all three new references, so its next measure pass uses the
        // current animation and transform.
        override fun update(node: SizeTransitionNode<S>) {
            node.setSizeAnimation(sizeAnimation)
            node.setSizeTransform(sizeTransform)
            node.setScope(scope)
        }

        override fun equals(other: Any?): Boolean {
            return when {
                other !is SizeTransitionElement<*> -> false
                other.sizeAnimation == sizeAnimation && other.sizeTransform == sizeTransform -> true
                else -> false
            }
        }

        override fun hashCode(): Int {
            return (scope.hashCode() * 31 + (sizeAnimation?.hashCode() ?: 0)) * 31 +
                    sizeTransform.hashCode()
        }
    }

    class SizeTransitionNode<S>(
        private var sizeAnimation: Transition<S>.DeferredAnimation<IntSize, AnimationVector2D>?,
        private var sizeTransform: State<SizeTransform?>,
        private var scope: AnimatedContentTransitionScopeImpl<S>,
    ) : s34() {
        private var measuredSize: IntSize = uj.e()

        override fun onReset() {
            super.onReset()
            measuredSize = uj.e()
        }

        fun setSizeAnimation(animation: Transition<S>.DeferredAnimation<IntSize, AnimationVector2D>?) {
            sizeAnimation = animation
        }

        fun setSizeTransform(sizeTransform: State<SizeTransform?>) {
            this.sizeTransform = sizeTransform
        }

        fun setScope(scope: AnimatedContentTransitionScopeImpl<S>) {
            this.scope = scope
        }

        // Last measured size, or the given size while none has been recorded.
        private fun getMeasuredSize(fallback: IntSize): IntSize {
            return if (measuredSize == uj.e()) fallback else measuredSize
        }

        override fun MeasureScope.measure(
            measurable: Measurable,
            constraints: Constraints,
        ): MeasureResult {
            val placeable = measurable.measure(constraints)
            // The lookahead pass reports the child's own size; only the main pass goes through
            // calculateTargetSize.
            val size = if (isLookingAhead) {
                IntSize(placeable.width, placeable.height)
            } else {
                calculateTargetSize(IntSize(placeable.width, placeable.height))
            }
            return layout(size.width, size.height) {
                // The child is aligned inside the reported box; for example, a 100x40 child in a
                // 200x40 box with Alignment.Center is placed at x = 50, y = 0.
                val offset = scope.contentAlignment.align(
                    IntSize(placeable.width, placeable.height),
                    size,
                    LayoutDirection.Ltr,
                )
                placeable.place(offset)
            }
        }

        /**
         * Without a deferred animation, the child's size is recorded and returned unchanged.
         * Otherwise the animation runs from a start size to the target state's sizeMap entry. The
         * start is the last measured size when the segment's initial state is the scope's initial
         * state, and the sizeMap entry of the initial state otherwise. It uses the SizeTransform's
         * spec, or a spring of stiffness 400 when there is none.
         */
        private fun calculateTargetSize(defaultSize: IntSize): IntSize {
            return if (sizeAnimation == null) {
                defaultSize.also { measuredSize = it }
            } else {
                val animation = sizeAnimation!!.animate(
                    transitionSpec = {
                        val initialSize = if (initialState == scope.initialState) {
                            getMeasuredSize(defaultSize)
                        } else {
                            scope.sizeMap[initialState]?.value ?: IntSize.Zero
                        }
                        val targetSize = scope.sizeMap[targetState]?.value ?: IntSize.Zero
                        sizeTransform.value?.createAnimationSpec(initialSize, targetSize)
                            ?: spring<IntSize>(stiffness = 400f)
                    },
                ) {
                    // Gives the value the animation settles at for a state, using the same sources
                    // as the spec.
                    if (it == scope.initialState) {
                        getMeasuredSize(defaultSize)
                    } else {
                        scope.sizeMap[it]?.value ?: IntSize.Zero
                    }
                }
                // The animated value is recorded as measuredSize, so later lookups for the initial
                // state start from the size last reported.
                scope.lastSizeTransform = animation
                animation.value.also { measuredSize = it }
            }
        }
    }

    /**
     * Mutates and returns the given transform rather than a copy.
     */
    @Suppress("INVISIBLE_SETTER")
    override fun using(
        contentTransform: ContentTransform,
        sizeTransform: SizeTransform,
    ): ContentTransform {
        contentTransform.sizeTransform = sizeTransform
        return contentTransform
    }

    /**
     * Both states are read live from the transition's current segment.
     */
    override val initialState: S
        get() = scope.segment.initialState

    override val targetState: S
        get() = scope.segment.targetState

    @Composable
    fun createSizeAnimationModifier(contentTransform: ContentTransform): Modifier {
        // Keyed on this scope, so a new scope object starts with the flag off.
        var animateContentSize by remember(this) { mutableStateOf(false) }
        val sizeTransform = rememberUpdatedState(contentTransform.sizeTransform)
        // The flag turns off once the transition settles. It turns on only while the states differ
        // and a SizeTransform is present; otherwise it keeps its last value, so a null
        // sizeTransform mid-transition does not stop a running animation.
        if (scope.currentState == scope.targetState) {
            animateContentSize = false
        } else if (sizeTransform.value != null) {
            animateContentSize = true
        }

        var animatedSize: Transition<S>.DeferredAnimation<IntSize, AnimationVector2D>? = null
        val sharedDescendantModifier = if (animateContentSize) {
            // A deferred IntSize animation is attached to the transition only while the flag is
            // on; when it is off, lastSizeTransform is cleared instead.
            animatedSize = scope.createDeferredAnimation(IntSize.VectorConverter)
            // Content is clipped unless the size transform explicitly disables clipping.
            remember(animatedSize) {
                if (sizeTransform.value?.clip == false) Modifier else Modifier.clipToBounds()
            }
        } else {
            lastSizeTransform = null
            Modifier
        }
        // The element is always attached; with a null animation, its node reports the child's own
        // size.
        return sharedDescendantModifier.then(
            SizeTransitionElement(animatedSize, sizeTransform, this)
        )
    }

    /**
     * Parent data that hands this flag object itself to the parent layout, which can then read
     * isExpanded. The value lives in snapshot state, so reads during measure or composition see
     * later changes.
     */
    class ExpandedFlag(initialState: Boolean) : ParentDataModifier {
        private val expanded = mutableStateOf(initialState)

        var isExpanded: Boolean
            get() = expanded.value
            set(value) {
                expanded.value = value
            }

        override fun Density.modifyParentData(parentData: Any?): Any? {
            return this@ExpandedFlag
        }
    }
}
