/*
 * Collector that TransformedFlow hands to its source: before the first value is passed on, it runs
 * transform once on the caller's collector (so transform may emit values of its own first); every
 * value is then emitted to the caller's collector unchanged.
 */
package app.glass

import kotlinx.coroutines.flow.FlowCollector

class TransformCollector<T>(
    private val collector: FlowCollector<T>,
    private val transform: suspend FlowCollector<T>.() -> Unit,
) : FlowCollector<T> {
    private var started = false

    override suspend fun emit(value: T) {
        if (!started) {
            started = true
            collector.transform()
        }
        collector.emit(value)
    }
}
