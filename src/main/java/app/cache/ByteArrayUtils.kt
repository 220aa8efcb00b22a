/*
 * Small byte-array helpers for secure random filling, hex rendering, concatenation, and copying a
 * prefix or everything after it; prependIv places the IV bytes before this array's bytes.
 */
package app.cache

import com.selrira.midapp.ast.sdk.util.ByteUtils
import java.security.SecureRandom

fun randomBytes(size: Int): ByteArray = ByteArray(size).also { SecureRandom().nextBytes(it) }
val ByteArray.hexString: String get() = ByteUtils.bytesToHexString(this)

fun ByteArray.concatBytes(other: ByteArray): ByteArray {
  val result = ByteArray(size + other.size)
  System.arraycopy(this, 0, result, 0, size)
  System.arraycopy(other, 0, result, size, other.size)
  return result
}

/**
 * The result size is size minus n, so an n larger than size throws NegativeArraySizeException.
 */
fun ByteArray.dropFirst(n: Int): ByteArray = ByteArray(size - n).also { dst ->
  System.arraycopy(this, n, dst, 0, dst.size)
}

fun ByteArray.prependIv(iv: ByteArray): ByteArray = iv.concatBytes(this)

fun ByteArray.takeFirst(n: Int): ByteArray =
  ByteArray(n).also { System.arraycopy(this, 0, it, 0, n) }
