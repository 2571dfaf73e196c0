/*
 * Wraps an array in the iterator that walks it front to back.
 */
package util

fun <T> iterator(array: Array<T>): Iterator<T> {
    return ArrayIterator(array)
}
