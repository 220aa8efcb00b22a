package app.migration

import de.lorronix.secureappflutter.Dart
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationChannelHandlerTest {
    private val name = "de.lorronix.secureapp/migration"
    private val dart = Dart()
    private val activity = dart.activity
    private val messenger = dart.messenger

    private fun request(vararg ids: String) =
        messenger.send(name, MethodCall("requestMigrationDataForVersion1", ids.toList())).value

    @Test
    fun returnsStoredUserNamesUnderTheSaltedUpperHexHashOfTheId() {
        // no user file yet: every id is answered with an empty name, and the salt file is made
        assertEquals(mapOf("u1" to mapOf("name" to "")), request("u1"))
        val salt = File(activity.filesDir, "hashingSalt").readBytes()
        assertEquals(16, salt.size)

        val hash = MessageDigest.getInstance("SHA-256").run { update(salt); digest("u1".toByteArray()) }
        val hex = hash.joinToString("") { "%02X".format(it) }
        File(activity.filesDir, "benutzername_$hex").writeText("Max Muster")

        // the salt in the file is used again, so the file written under its hash is found
        assertEquals(mapOf("u1" to mapOf("name" to "Max Muster"), "u2" to mapOf("name" to "")), request("u1", "u2"))
        assertEquals(salt.toList(), File(activity.filesDir, "hashingSalt").readBytes().toList())
        assertEquals(0, messenger.send(name, MethodCall("migrationVersion1Complete", null)).value)
    }
}
