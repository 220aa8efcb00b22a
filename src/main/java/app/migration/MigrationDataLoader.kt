package app.migration

import android.content.Context
import app.cache.FileAccessors
import app.cache.HashingSalt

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
      hashBenutzerkennung = HashingSalt.hashUserNameFor(context),
      isFile = FileAccessors.fileExists(context),
      loadFile = FileAccessors.readFileBytes(context)
    )
  }
}
