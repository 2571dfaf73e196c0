/*
 * Copies a collection's elements into an Object array, either a new one or one the caller
 * supplies. The iterator's output is trusted over the reported size. Both functions start with an
 * array of the reported size. They grow it by half when the iterator yields more elements, and
 * trim it when it yields fewer.
 */
package util

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // fast path
            if (!it.hasNext()) {
                return result
            }
            // grow by half; once that overflows, use the largest size or give up
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // Fewer elements than the reported size were read, so a copy cut to the count actually
            // read is returned.
            return result.copyOf(i)
        }
    }
}

fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    var array = array
    val size = collection.size
    if (size == 0) {
        // For an empty collection, the first slot of the given array is set to null to mark the
        // end, if the array has a slot.
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    var result: Array<Any?>
    // The caller's array is reused when it is large enough; otherwise a new array with the same
    // component type is created by reflection.
    result = if (size <= array.size) {
        array
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // fast path
            if (!it.hasNext()) {
                array = result
                return array
            }
            // grow by half; once that overflows, use the largest size or give up
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When the caller's array was filled, a null after the last element marks where the
            // data ends.
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}

/**
 * Shared zero-length result that the first function returns for empty collections.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)
