/*
 * Does the actual file work through an injected name-to-File mapper, so callers choose the
 * directory; readBytes and writeBytes load or replace the whole file at once.
 */
package app.cache

import java.io.File

fun fileExists(fileName: String, toFile: (String) -> File): Boolean =
  toFile(fileName).isFile
fun readFileBytes(fileName: String, toFile: (String) -> File): ByteArray =
  toFile(fileName).readBytes()
fun readFileBytesOrEmpty(fileName: String, toFile: (String) -> File): ByteArray =
  toFile(fileName).readBytes()
fun writeFileBytes(fileName: String, data: ByteArray, toFile: (String) -> File): Unit =
  toFile(fileName).writeBytes(data)
