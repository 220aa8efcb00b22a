package de.lorronix.secureappflutter

import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallChannelsTest {
    @Test
    fun darkModeFollowsTheNightMode() {
        assertEquals(false, Dart().call("darkmode", "isDarkModeEnabled").value)
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(true, Dart().call("darkmode", "isDarkModeEnabled").value)
        assertTrue(Dart().call("darkmode", "isDarkMode").notImplemented)
    }

    @Test
    fun timeServiceReadsAutomaticTime() {
        val dart = Dart()
        Settings.Global.putInt(dart.activity.contentResolver, Settings.Global.AUTO_TIME, 1)
        assertEquals(true, dart.call("time_service", "isAutomaticTimeEnabled").value)
        Settings.Global.putInt(dart.activity.contentResolver, Settings.Global.AUTO_TIME, 0)
        assertEquals(false, dart.call("time_service", "isAutomaticTimeEnabled").value)
    }

    @Test
    fun storeListingOpensThisAppsPage() {
        val dart = Dart()
        val app = shadowOf(dart.activity.application)
        app.checkActivities(true)
        assertEquals(false, dart.call("store_review", "openStoreListing").value)
        app.checkActivities(false)
        assertEquals(true, dart.call("store_review", "openStoreListing").value)
        val started = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=${dart.activity.packageName}", started.dataString)
    }

    @Test
    fun sdkLogLinesReachDartWhileEnabled() {
        val dart = Dart()
        dart.call("sdk", "init")
        assertEquals(0, dart.call("ast_logging", "enableLogging").value)
        dart.call("sdk", "doGetPropertyRequest")
        assertTrue(dart.idleUntil { dart.events("ast_logging", "onLogMessage").isNotEmpty() })
        val line = dart.events("ast_logging", "onLogMessage").first().call.arguments as List<*>
        assertTrue(line[0] is String && line[1] == 0)

        dart.call("ast_logging", "disableLogging")
        val count = dart.events("ast_logging", "onLogMessage").size
        dart.call("sdk", "doGetPropertyRequest")
        assertEquals(count, dart.events("ast_logging", "onLogMessage").size)
    }
}
