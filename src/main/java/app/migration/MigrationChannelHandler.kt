/*
 * Answers Flutter method-channel calls for the version-1 migration: the data request takes a list
 * of user identifiers, reads the stored name for each from the activity's files and replies with a
 * map from identifier to a name map; the completion call is only acknowledged.
 */
package app.migration

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles MethodChannel calls for migration-related operations.
 */
class MigrationChannelHandler(
  private val activity: Activity,
  private val channel: MethodChannel
) {
  fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "requestMigrationDataForVersion1" -> {
        val param = call.arguments as List<String>
        val dataLoader = createMigrationData(
          context = activity,
          benutzerkennungen = param
        )

        // Call the lambda directly
        val data = dataLoader()

        // Convert to the expected format
        val resultData = HashMap<String, Map<String, String>>()
        for ((user, userName) in data) {
          // A user without a stored file gets an empty name, so no nulls reach Flutter, e.g.
          // ["a","b"] with only a's file gives {a:{name:…}, b:{name:""}}.
          resultData[user] = hashMapOf("name" to (userName ?: ""))
        }

        result.success(resultData)
      }

      "migrationVersion1Complete" -> {
        result.success(0)
      }

      else -> result.notImplemented()
    }
  }
}
