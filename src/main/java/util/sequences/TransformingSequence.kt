package util.sequences

/**
 * A sequence that returns the values from the underlying [sequence] transformed by the given [transformer].
 *
 */
public class TransformingSequence<T, R>
public constructor(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val iterator = sequence.iterator()

        override fun hasNext() = iterator.hasNext()

        // transformer runs once per next() and again on every new iteration. hasNext() never calls
        // it.
        override fun next(): R = transformer(iterator.next())
    }
}
