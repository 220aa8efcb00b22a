package app.flow.context

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

/**
 * [FlowCollector.emit] as a plain function of collector, value and continuation.
 */
@Suppress("UNCHECKED_CAST")
val emitFunction =
  FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
