package eb

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerDispatcherKt {
  @JvmField
  val Main: HandlerDispatcher? =
    try {
      HandlerContext(asHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
      null
    }

  /** Creates an async [Handler]: via [Handler.createAsync] (reflection) on API 28+, else via the (Looper, Callback, boolean) constructor if present. */
  @JvmStatic
  fun asHandler(looper: Looper, async: Boolean): Handler {
    if (!async) return Handler(looper)
    // On API 28+, a reflection failure reaches the caller instead of falling back to the plain
    // constructor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
      return method.invoke(null, looper) as Handler
    }
    try {
      val constructor = Handler::class.java.getDeclaredConstructor(
        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
      )
      // A null callback, with true marking the handler's messages as async.
      return constructor.newInstance(looper, null, true)
    } catch (ignored: NoSuchMethodException) {
      // Constructor absent. Fall back to non-async constructor.
      return Handler(looper)
    }
  }

  @Volatile
  private var choreographer: Choreographer? = null
}
