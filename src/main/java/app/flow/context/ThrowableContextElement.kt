package app.flow.context

import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element that carries a [Throwable].
 */
class ThrowableContextElement(@JvmField val throwable: Throwable) : CoroutineContext.Element {
    /**
     * The companion doubles as the key, so context[ThrowableContextElement] returns this element.
     */
    companion object Key : CoroutineContext.Key<ThrowableContextElement>

    override val key: CoroutineContext.Key<*> = Key
}
