/*
 * Wraps an IterableSource as a standard Iterable by delegating iterator calls.
 */
package collections

fun <T> IterableSource<out T>.asIterable() : Iterable<T> =
    object : Iterable<T> { operator override fun iterator() = this@asIterable.iterator() }
