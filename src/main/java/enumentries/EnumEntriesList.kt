/*
 * Presents an enum constants array as a read-only list, using each element's ordinal as its array
 * position for membership and index lookups instead of scanning.
 */
package enumentries

import java.io.Serializable

/**
 * Class that implements [EnumEntries] interface by wrapping the entries array.
 */
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
    AbstractList<T>(), EnumEntries<T>,
    Serializable {
    override val size: Int get() = entries.size

    /**
     * getOrNull yields null for an ordinal past the end, and the identity check rejects a constant
     * whose ordinal slot holds something else.
     */
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // With three entries, an element of ordinal 5 returns -1.
        return if (entries.getOrNull(ordinal) !== element) -1 else ordinal
    }

    /**
     * The ordinal lookup gives one position per element, so the last index equals the first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
