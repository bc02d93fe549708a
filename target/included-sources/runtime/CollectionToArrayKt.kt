package runtime

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/**
 * Returns an array containing all the elements of the given collection, trimmed to the number of elements.
 */
public fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // Empty collections share one zero-length array instead of allocating a new one.
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var elements = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        elements[index++] = iterator.next()
        if (index >= elements.size) {
            if (!iterator.hasNext())
                return elements
            // The iterator yields more elements than the reported size: grow the array
            var newSize = (index * 3 + 1) ushr 1
            // If index * 3 + 1 overflows or growth stalls, the size is capped at Int.MAX_VALUE -
            // 2. Once that cap is reached, further growth throws.
            if (newSize <= index) {
                newSize = Int.MAX_VALUE - 2
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            }
            elements = elements.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator ran out before the reported size, so the array is trimmed to the count
            // actually read.
            return elements.copyOf(index)
        }
    }
}

/**
 * Returns an array containing all the elements of the given collection, trimmed to the number of elements.
 * If the collection fits into the specified array with room to spare (i.e., the array has more elements than the collection),
 * the element in the array immediately following the end of the collection is set to `null`.
 */
public fun collectionToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    // For an empty collection, slot 0 of the caller's array is set to null as the terminator.
    if (size == 0) return array.apply { if (isNotEmpty()) this[0] = null }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return array.apply { if (isNotEmpty()) this[0] = null }
    @Suppress("UNCHECKED_CAST")
    var elements = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var index = 0
    while (true) {
        elements[index++] = iterator.next()
        if (index >= elements.size) {
            if (!iterator.hasNext())
                return elements
            // The iterator yields more elements than the reported size: grow the array
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                newSize = Int.MAX_VALUE - 2
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            }
            elements = elements.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (elements === array) {
                array[index] = null // null-terminate
                return array
            } else {
                return elements.copyOf(index)
            }
        }
    }
}
