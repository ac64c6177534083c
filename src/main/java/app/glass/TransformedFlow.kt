/*
 * Acts as source for every SharedFlow member except collect, which hands source a
 * TransformCollector wrapping the caller's collector and transform.
 */
package app.glass

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

class TransformedFlow<T>(val source: SharedFlow<T>, val transform: suspend FlowCollector<T>.() -> Unit) : SharedFlow<T> by source {
    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        val wrappedCollector = TransformCollector(collector, transform)
        source.collect(wrappedCollector)
    }
}
