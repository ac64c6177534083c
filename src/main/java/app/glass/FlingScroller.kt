/*
 * Runs a fling as a decay animation whose per-frame distance is fed into scrollBy, and returns the
 * velocity left when it stops. updateDensity replaces the given decay spec with a spline decay for
 * that density. The fling runs with scrollMutex added to the coroutine context as the motion
 * duration scale. stepCount counts frames of the latest fling and is reset when each fling starts.
 */
package app.glass

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.splineBasedDecay
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.unit.Density
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.withContext

class FlingScroller(private var flingSpec: DecayAnimationSpec<Float>, private val scrollMutex: MotionDurationScale = DefaultScrollMotionDurationScale) : ScrollableDefaultFlingBehavior {
    var stepCount = 0

    override fun updateDensity(density: Density) {
        flingSpec = splineBasedDecay(density)
    }

    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        stepCount = 0
        return withContext(scrollMutex) {
            // A velocity of magnitude 1 or less skips the animation and is returned unchanged.
            if (abs(initialVelocity) > 1f) {
                var prevValue = 0f
                var velocity = initialVelocity
                val animationState = AnimationState(0f, initialVelocity)
                try {
                    // The animated value is the total distance from 0, so each frame scrolls only
                    // the difference from the previous value.
                    animationState.animateDecay(flingSpec, sequentialAnimation = false) {
                        val delta = value - prevValue
                        val consumed = scrollBy(delta)
                        prevValue = value
                        velocity = this.velocity
                        // Stop once the scroll no longer consumes the animated distance
                        if (abs(delta - consumed) > 0.5f) {
                            // For example, a delta of 10 with 4 consumed leaves a gap of 6, which
                            // cancels; the 0.5 tolerance absorbs rounding.
                            this.cancelAnimation()
                        }
                        stepCount++
                    }
                } catch (_: CancellationException) {
                    // Cancelling ends animateDecay with this exception, so the velocity at that
                    // moment is taken from the animation state.
                    velocity = animationState.velocity
                }
                // Non-zero when the fling stopped early, for example at a scroll bound.
                velocity
            } else {
                initialVelocity
            }
        }
    }
}
