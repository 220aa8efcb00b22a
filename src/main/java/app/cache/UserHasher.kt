package app.cache

/**
 * Hashes this string's UTF-8 bytes with the given salt and algorithm, returned as a hex string.
 */
fun String.hashUserId(salt: ByteArray, algorithm: String): String =
  toByteArray().digestOf(salt, algorithm).hexString
