package app.cache

import java.security.MessageDigest

/**
 * Salt goes in before the data, so swapping the order would change every hash.
 */
private fun MessageDigest.digestSalted(data: ByteArray, salt: ByteArray): ByteArray {
  update(salt)
  update(data)
  return digest()
}

/**
 * Throws for an algorithm name the platform does not provide.
 */
fun saltedDigest(data: ByteArray, salt: ByteArray, algorithm: String): ByteArray =
  MessageDigest.getInstance(algorithm).digestSalted(data, salt)

/**
 * Hashes this array, preceded by the salt, with the given hash algorithm.
 */
fun ByteArray.digestOf(salt: ByteArray, algorithm: String): ByteArray =
  saltedDigest(this, salt, algorithm)
