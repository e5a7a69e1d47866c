/*
 * Lets an IndexedList be used in for loops, reading elements by increasing index.
 */
package collections

operator fun <T> IndexedList<T>.iterator(): Iterator<T> = object : Iterator<T> {
    var index = 0

    override fun hasNext(): Boolean = index < size

    override fun next(): T = get(index++)
}
