package de.lorronix.secureappflutter

import app.model.PropertyFlags
import app.model.StatusCode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkChannelTest {
    private val ok = StatusCode.OK.ordinal

    private fun Dart.last(method: String) = events("sdk", method).last().call.arguments

    @Test
    fun sdkJobsEndToEnd() {
        val codes = File.createTempFile("codes", ".txt").apply { writeText("anna CODE-1\n") }
        System.setProperty("nb.codes", codes.path)
        val dart = Dart()

        assertEquals(0, dart.call("sdk", "init").value)
        assertEquals(0, dart.call("sdk", "doActivation", listOf("geheim", "anna", "WRONG")).value)
        assertEquals(StatusCode.INVALID_ACTIVATION_CODE.ordinal, dart.last("onActivationEnd"))
        dart.call("sdk", "doActivation", listOf("geheim", "anna", "CODE-1"))
        assertEquals(ok, dart.last("onActivationEnd"))
        assertEquals(listOf("anna"), dart.last("onLoginBegin"))

        assertEquals(StatusCode.WRONG_CREDENTIALS.ordinal, dart.call("sdk", "doLogin", listOf("anna", "falsch")).value)
        assertEquals(ok, dart.call("sdk", "doLogin", listOf("anna", "geheim")).value)

        assertEquals(StatusCode.PROPERTY_NOT_EXISTS.ordinal, (dart.call("sdk", "doGetStringProperty", "iban").value as List<*>)[0])
        assertEquals(ok, (dart.call("sdk", "doSetStringProperty", listOf("iban", "DE02")).value as List<*>)[0])
        assertEquals(listOf(ok, "DE02"), dart.call("sdk", "doGetStringProperty", "iban").value)
        // the value and the flags asked for at once: each call gets its own answer
        val value = dart.call("sdk", "doGetStringProperty", "iban", wait = false)
        assertEquals(listOf(ok, PropertyFlags.uniqueToUser), dart.call("sdk", "doGetStringPropertyFlag", "iban").value)
        assertEquals(listOf(ok, "DE02"), value.value)

        assertEquals(ok, dart.call("sdk", "doPinChangeRequest").value)
        assertEquals(StatusCode.INVALID_PIN.ordinal, (dart.call("sdk", "doPinChange", listOf("falsch", "neu")).value as List<*>)[0])
        assertEquals(ok, (dart.call("sdk", "doPinChange", listOf("geheim", "neu")).value as List<*>)[0])

        // doTransaction is answered only through its events
        dart.call("sdk", "doTransaction", listOf(1, "100 EUR an B"), wait = false)
        assertTrue(dart.idleUntil { dart.events("sdk", "onTransactionEnd").isNotEmpty() })
        assertEquals(StatusCode.USER_CANCEL.ordinal, dart.last("onTransactionEnd"))
        dart.call("sdk", "doTransaction", listOf(0, "100 EUR an B"), wait = false)
        assertTrue(dart.idleUntil { dart.events("sdk", "onTransactionEnd").size == 2 })
        assertEquals(ok, dart.last("onTransactionEnd"))

        // leaving the app closes the SDK: the session is gone after a new init
        dart.controller.pause()
        dart.controller.resume()
        dart.call("sdk", "init")
        assertEquals(StatusCode.LOGIN_REQUIRED.ordinal, (dart.call("sdk", "doGetStringProperty", "iban").value as List<*>)[0])
        assertEquals(ok, dart.call("sdk", "doLogin", listOf("anna", "neu")).value)

        assertEquals(listOf(ok, emptyList<String>()), dart.call("sdk", "doDeactivateUser", "anna").value)
        assertEquals(0, dart.call("sdk", "exit").value)
    }
}
