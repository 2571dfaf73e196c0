/*
 * Walks an array front to back and turns a read past the end into NoSuchElementException.
 */
package util

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index: Int = 0
    operator override fun hasNext(): Boolean {
        return index < array.size
    }

    operator override fun next(): T {
        try {
            return array[(index++)]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the post-increment so later hasNext calls still report the end.
            index--
            throw NoSuchElementException(e.message)
        }

    }
}
