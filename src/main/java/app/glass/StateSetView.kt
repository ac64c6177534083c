/*
 * Exposes a StateSet as a MutableSet, with every change forwarded to the parent so both always
 * agree. Iteration walks the parent's metadata words lazily, eight slots per word, and yields the
 * values of occupied slots. The iterator's remove deletes the slot last returned.
 */
package app.glass

internal class StateSetView(
    private val parent: StateSet
) : AbstractStateSet(parent), MutableSet<Any?> {
    override fun add(element: Any?): Boolean =
        parent.add(element)

    override fun addAll(elements: Collection<Any?>): Boolean =
        parent.addAll(elements)

    override fun clear() =
        parent.clear()

    override fun iterator(): MutableIterator<Any?> =
        SetViewIterator(this)

    override fun remove(element: Any?): Boolean =
        parent.remove(element)

    override fun removeAll(elements: Collection<Any?>): Boolean =
        parent.removeAll(elements)

    override fun retainAll(elements: Collection<Any?>): Boolean =
        parent.retainAll(elements)

    private class SetViewIterator(
        private val owner: StateSetView
    ) : MutableIterator<Any?> {
        // -1 means there is nothing to remove; it is set just before each yield and reset after a
        // removal, so a second remove does nothing.
        private var index = -1

        private val sequence = sequence {
            val parentSet = owner.parent
            val metadata = parentSet.words
            // Groups run from the first word up to the second-to-last, and the final word is never
            // scanned; fewer than two words yields nothing.
            val lastGroup = metadata.size - 2
            when {
                lastGroup < 0 -> return@sequence
            }
            var group = 0
            loop@ while (true) {
                var word = metadata[group]
                when {
                    // Skip groups that hold no element at all.
                    word.inv() shl 7 and word and 0x8080808080808080uL.toLong() != 0x8080808080808080uL.toLong() -> {
                        // Earlier groups scan 8 slots and the last group scans 7: with group 3 and
                        // lastGroup 3, 0.inv() is -1, ushr 31 gives 1, and 8 - 1 = 7.
                        val slotCount = 8 - (group - lastGroup).inv().ushr(31)
                        var slot = 0
                        while (slot < slotCount) {
                            when {
                                // A slot byte below 0x80 marks an occupied slot.
                                (word and 0xffuL.toLong()) < 128uL.toLong() -> {
                                    // Each word holds eight slot bytes, so group 2, slot 5 maps to
                                    // value index 21.
                                    val slotIndex = (group shl 3) + slot
                                    setIndex(slotIndex)
                                    val element = owner.parent.values[slotIndex]
                                    yield(element)
                                }
                            }
                            // Shifting the word right by 8 brings the next slot's byte into the
                            // low byte.
                            slot++
                            word = word shr 8
                        }
                        when {
                            // Only the last group scans fewer than 8 slots, so this ends the walk
                            // after it.
                            slotCount != 8 -> return@sequence
                        }
                    }
                }
                when {
                    group == lastGroup -> break@loop
                }
                group++
            }
        }.iterator()

        fun setIndex(value: Int) {
            index = value
        }

        override fun hasNext(): Boolean =
            sequence.hasNext()

        override fun next(): Any? =
            sequence.next()

        override fun remove() {
            when {
                index != -1 -> {
                    owner.parent.removeAt(index)
                    index = -1
                }
            }
        }
    }

}
