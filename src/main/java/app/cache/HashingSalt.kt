/*
 * Supplies a 16-byte random salt stored in the file "hashingSalt" and cached for the process, and
 * hashes user identifiers with it via SHA-256 into hex; hashUserNameFor wires the Context file
 * accessors through getOrCreateSalt into loadOrCreateSalt.
 */
package app.cache

import android.content.Context

private fun generateSalt() = randomBytes(16)

private var cachedSalt: ByteArray? = null

fun loadOrCreateSalt(
  fileAvailable: (String) -> Boolean,
  loadFile: (String) -> ByteArray,
  saveFile: (String, ByteArray) -> Unit
): ByteArray =
  if (fileAvailable("hashingSalt")) {
    loadFile("hashingSalt")
  } else {
    generateSalt().also { saveFile("hashingSalt", it) }
  }

fun getOrCreateSalt(
  fileAvailable: (String) -> Boolean,
  loadOrSaveNewHashingSalt: () -> ByteArray
): ByteArray {
  // The salt is loaded or created again when the file is missing or nothing is cached yet;
  // otherwise the cached array is reused.
  if (!fileAvailable("hashingSalt") || cachedSalt == null) {
    cachedSalt = loadOrSaveNewHashingSalt()
  }
  return cachedSalt!!
}

fun hashUserName(
  benutzerkennung: String,
  loadHashingSalt: () -> ByteArray
): String =
  benutzerkennung.hashUserId(loadHashingSalt(), "SHA-256")

fun Context.hashUserNameFor(): (String) -> String = { benutzerkennung ->
  val fileAvailable = fileExists()
  val loadFile = readFile()
  val saveFile = writeFile()

  hashUserName(benutzerkennung) {
    getOrCreateSalt(fileAvailable) {
      loadOrCreateSalt(fileAvailable, loadFile, saveFile)
    }
  }
}
