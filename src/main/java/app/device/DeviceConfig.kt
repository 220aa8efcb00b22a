package app.device

/** Build settings of this app variant. */
object DeviceConfig {
    /** Keeps the window out of screenshots and the recent-apps thumbnail (FLAG_SECURE). */
    const val SECURE_HISTORY = true
}
