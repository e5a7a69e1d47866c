/*
 * A read-only, index-based sequence: a size plus an element getter.
 */
package collections

/**
 * A list read by index only: its size and the element at an index.
 */
interface IndexedList<T> {
    val size: Int

    operator fun get(index: Int): T
}
