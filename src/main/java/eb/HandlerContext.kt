package eb

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches onto [handler]'s thread; [immediate] runs at once when already there.
 */
class HandlerContext(private val handler: Handler, private val invokeImmediately: Boolean = false) : HandlerDispatcher() {
  override val immediate: HandlerContext by lazy { if (invokeImmediately) this else HandlerContext(handler, true) }

  override fun isDispatchNeeded(context: CoroutineContext) = !invokeImmediately || Looper.myLooper() != handler.looper

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    handler.post(block)
  }
}
