// Stand-ins for expo-file-system's shared objects and records: paths, files and directories over
// java.io, a file handle, and the upload and download tasks with their options.
package expo.modules.filesystem

import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.OkHttpClient
import unnamed.AccessMode

open class FileSystemPath(@JvmField var file: File) {
  /** Throws unless the path may be read or written; a missing path may be both. */
  fun validatePermission(mode: AccessMode) {
    val allowed = !file.exists() || if (mode == AccessMode.READ) file.canRead() else file.canWrite()
    if (!allowed) throw SecurityException("Missing ${mode.name.lowercase()} permission for ${file.path}")
  }

  /** Copies into [target] (into it, when it is a directory). */
  fun copy(target: FileSystemPath, options: RelocationOptions, cont: Continuation<Any?>): Any? {
    relocate(target, options)
    return Unit
  }

  /** Moves into [target]; this path then names the new place. */
  fun move(target: FileSystemPath, options: RelocationOptions, cont: Continuation<Any?>): Any? {
    val moved = relocate(target, options)
    file.deleteRecursively()
    file = moved
    return Unit
  }

  private fun relocate(target: FileSystemPath, options: RelocationOptions): File {
    validatePermission(AccessMode.READ)
    target.validatePermission(AccessMode.WRITE)
    val destination = if (target.file.isDirectory) File(target.file, file.name) else target.file
    file.copyRecursively(destination, options.overwrite)
    return destination
  }
}

class FileSystemFile(file: File) : FileSystemPath(file) {
  val javaFile: File get() = file
}

class FileSystemDirectory(file: File) : FileSystemPath(file)

class FileSystemFileHandle(file: FileSystemFile) {
  /** Reads and writes go on from the channel's position. */
  @JvmField val channel: FileChannel = RandomAccessFile(file.file, "rw").channel
}

class RelocationOptions(val overwrite: Boolean = false)

enum class UploadType { BINARY_CONTENT, MULTIPART }

class UploadTaskOptions(
    val uploadType: UploadType = UploadType.BINARY_CONTENT,
    val httpMethod: String = "POST",
    val headers: Map<String, String>? = null,
    val parameters: Map<String, String>? = null,
    val fieldName: String? = null,
    val mimeType: String? = null,
)

class DownloadTaskOptions(val headers: Map<String, String>? = null)

class FileSystemUploadTask {
  @JvmField var call: Call? = null
  @JvmField var cancelled = false

  /** JS-side listeners: (event name, body). */
  val listeners = CopyOnWriteArrayList<(String, Map<String, Any?>) -> Unit>()

  companion object {
    /** The HTTP client the file system's transfers share. */
    @JvmField val client = OkHttpClient()
  }
}

class FileSystemDownloadTask {
  @JvmField var isPausing = false
  @JvmField var isCancelling = false
  /** The file being written and how many bytes it held when the transfer began. */
  @JvmField var destinationFile: File? = null
  @JvmField var bytesWritten = 0L
}
