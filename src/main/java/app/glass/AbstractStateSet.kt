/*
 * Read-only Set view of a StateSet: size and membership come from the parent set.
 */
package app.glass

internal abstract class AbstractStateSet(private val parent: StateSet) : Set<Any?> {
    override val size: Int
        get() = parent.size

    override fun isEmpty(): Boolean = parent.size == 0

    override fun contains(element: Any?): Boolean = parent.contains(element)

    override fun containsAll(elements: Collection<Any?>): Boolean = elements.all { parent.contains(it) }
}
