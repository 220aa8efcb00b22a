package app.util

import android.app.Activity

/** Hook for per-activity set-up once the channels are registered; the app needs none beyond MainActivity's own. */
object ActivityInitializer {
    fun initialize(activity: Activity) {
    }
}
