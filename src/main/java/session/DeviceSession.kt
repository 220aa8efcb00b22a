package session

import android.content.ComponentName

/** A switch the banking app asked for: who sent it, and for which device name. */
data class DeviceSession(val sender: ComponentName, val deviceName: String)
