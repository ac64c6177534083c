/*
 * The read of items[i] still throws for an out-of-range index, even though its value is discarded.
 */
package app.glass

/** Content type callback for the items list: reads the item at the index and gives every item the null type. */
private class ListItemAccessor(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return getItem(index) }
    private fun getItem(i: Int): Any? {
    items[i]
    return null
}
}
