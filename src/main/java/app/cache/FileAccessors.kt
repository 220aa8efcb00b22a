/*
 * Binds the FileIo functions to this Context's private filesDir as closures that map a bare file
 * name to a File there, so they can be injected into the salt code.
 */
package app.cache

import android.content.Context
import java.io.File

fun Context.fileFor(): (String) -> File = { File(filesDir, it) }

fun Context.fileExists(): (String) -> Boolean = { fileExists(it, fileFor()) }
fun Context.readFile(): (String) -> ByteArray = { readFileBytes(it, fileFor()) }
fun Context.readFileBytes(): (String) -> ByteArray = { readFileBytesOrEmpty(it, fileFor()) }
fun Context.writeFile(): (String, ByteArray) -> Unit = { name, bytes ->
  writeFileBytes(name, bytes, fileFor())
}
