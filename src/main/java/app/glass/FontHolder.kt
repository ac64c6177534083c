/*
 * Captures a State's value when built and checks this state and every parent state for changes
 * since then.
 */
package app.glass

import android.graphics.Typeface
import androidx.compose.runtime.State

class FontHolder(val state: State<Any?>, val parent: FontHolder?) {
    val value: Any? = state.value
    /**
     * Throws if the captured value is not a Typeface.
     */
    val typeface get() = value as Typeface

    // True when this state or any parent state no longer holds the captured value
    val isStale: Boolean get() {
        if (state.value === value) {
            val p = parent
            if (p == null || !p.isStale) return false
        }
        return true
    }
}
