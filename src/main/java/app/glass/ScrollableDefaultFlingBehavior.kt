/*
 * A fling behaviour that can be told the current density (FlingScroller is the one implementation),
 * and the motion duration scale a fling runs under when none is given: 1, so animations run at
 * normal speed.
 */
package app.glass

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.unit.Density

interface ScrollableDefaultFlingBehavior : FlingBehavior {
    fun updateDensity(density: Density)
}

val DefaultScrollMotionDurationScale: MotionDurationScale = object : MotionDurationScale {
    override val scaleFactor: Float
        get() = 1f
}
