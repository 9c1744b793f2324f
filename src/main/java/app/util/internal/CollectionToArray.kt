package app.util.internal

import java.util.Arrays

private val EMPTY: Array<Any?> = emptyArray()

public fun <T> Collection<T>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) return EMPTY
    val i = iterator()
    // A nonzero size does not guarantee the iterator yields anything.
    if (!i.hasNext()) return EMPTY
    // The size is only a hint. The array grows or is trimmed to match what the iterator actually
    // yields.
    var r = arrayOfNulls<Any>(size)
    var at = 0
    while (true) {
        r[at++] = (i.next() as Any?)
        if (at >= r.size) {
            if (!i.hasNext()) return r;

            // re-size to 3/2
            var newCap = ((at * 3) + 1).ushr(1);
            // For example, at=10 gives (30+1)>>>1 = 15. If at*3 overflows, newCap is at most at,
            // so it is capped at Int.MAX_VALUE - 2.
            if (newCap <= at) {
                // overflow
                if (at >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newCap = Int.MAX_VALUE - 2;
            }
            r = Arrays.copyOf(r, newCap)
        } else if (!i.hasNext()) {
            // The iterator ended early, so the unused trailing slots are dropped.
            return Arrays.copyOf(r, at)
        }
    }
}

public fun <T> Collection<T>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // An empty collection is marked by a null in the first slot of the given array.
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    val i = iterator()
    if (!i.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    // Reuse the given array if it is big enough, else allocate one of the same component type.
    @Suppress("UNCHECKED_CAST")
    var r = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var at = 0
    while (true) {
        r[at++] = (i.next() as Any?)
        if (at >= r.size) {
            if (!i.hasNext()) return r;

            // re-size to 3/2
            var newCap = ((at * 3) + 1).ushr(1);
            if (newCap <= at) {
                // overflow
                if (at >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newCap = Int.MAX_VALUE - 2;
            }
            r = Arrays.copyOf(r, newCap)
        } else if (!i.hasNext()) {
            // Only reached when the caller's array has room beyond the last element.
            if (r === array) {
                // Mark the end of the elements in the caller's array.
                array[at] = null
                return r
            } else {
                return Arrays.copyOf(r, at)
            }
        }
    }
}
