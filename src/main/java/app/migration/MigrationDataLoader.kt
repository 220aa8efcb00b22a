package app.migration

import android.content.Context
import app.cache.fileExists
import app.cache.hashUserNameFor
import app.cache.readFileBytes

/**
 * Creates a loader that returns, for each user identifier, the user name stored for it (or null).
 * The files are only looked up when the returned function is invoked.
 */
fun createMigrationData(
  context: Context, benutzerkennungen: List<String>
): () -> List<Pair<String, String?>> {
  // The hashing function and file accessors are created on each call to the loader, so nothing is
  // hashed or read before it runs.
  return {
    readAllUserFiles(
      benutzerkennungen = benutzerkennungen,
      hashBenutzerkennung = context.hashUserNameFor(),
      isFile = context.fileExists(),
      loadFile = context.readFileBytes()
    )
  }
}
