package eb

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches onto [handler]'s thread; [immediate] runs at once when already there.
 */
class a_2(private val handler: Handler, private val invokeImmediately: Boolean = false) : b_2() {
  override val immediate: a_2 by lazy { if (invokeImmediately) this else a_2(handler, true) }

  override fun isDispatchNeeded(context: CoroutineContext) = !invokeImmediately || Looper.myLooper() != handler.looper

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    handler.post(block)
  }
}
