/*
 * Declares a type that supplies an Iterator, so for loops can traverse it directly.
 */
package collections

interface IterableSource<T> {
    operator fun iterator(): Iterator<T>
}
