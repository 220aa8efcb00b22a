package app.device

import android.app.Application
import app.dispatch2.NativeLoader

/** Starts the SDK's native side: loads libnb once, before the SDK is created. */
object SdkBootstrap {
    fun initialize(application: Application) = NativeLoader.loadLibraries(application)
}
