package util.sequences

/**
 * Returns an [Iterable] that wraps the original sequence.
 */
public fun <T> Sequence<T>.asIterable(): Iterable<T> {
    // Each iteration calls iterator() again, so a sequence that can be iterated only once fails on
    // the second pass.
    return Iterable { this.iterator() }
}

/**
 * Returns the sequence which results from transforming all elements
 * of the original sequence using the provided [transform] function.
 *
 * The operation is _intermediate_ and _stateless_.
 */
fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    // Lazy: transform runs on each next(), not here.
    return TransformingSequence(this, transform)
}

/**
 * Appends all elements to the given [destination] collection.
 *
 */
fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    // Items are appended after any existing contents. The same destination is returned.
    for (item in this) {
        destination.add(item)
    }
    return destination
}

/**
 * Returns a [List] containing all elements.
 *
 * The operation is _terminal_.
 */
fun <T> Sequence<T>.toList(): List<T> {
    // Elements are first copied into a new ArrayList.
    return oa.g_2.optimizeReadOnlyList(this.toMutableList())
}

/**
 * Returns a [MutableList] filled with all elements of this sequence.
 *
 */
fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
