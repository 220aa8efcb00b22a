package app.migration

// Name of the file that holds the user name for an already hashed identifier.
private fun toFileName(userIdentifier: String): String {
  return "benutzername_$userIdentifier"
}

/**
 * Returns the stored user name for [benutzerkennung], or null when there is no such file.
 */
fun readUserFile(
  benutzerkennung: String,
  hashBenutzerkennung: (String) -> String,
  isFile: (String) -> Boolean,
  loadFile: (String) -> ByteArray?
): String? {
  val fileName = toFileName(hashBenutzerkennung(benutzerkennung))
  // A missing file and a failed read both give null; loadFile is called only for names that isFile
  // accepts.
  val bytes = if (isFile(fileName)) loadFile(fileName) else null
  return bytes?.toString(Charsets.UTF_8)
}

fun readAllUserFiles(
  benutzerkennungen: List<String>,
  hashBenutzerkennung: (String) -> String,
  isFile: (String) -> Boolean,
  loadFile: (String) -> ByteArray?
): List<Pair<String, String?>> {
  // Keeps the input order and any duplicates, with one pair per identifier.
  return benutzerkennungen.map { identifier ->
    identifier to readUserFile(identifier, hashBenutzerkennung, isFile, loadFile)
  }
}
