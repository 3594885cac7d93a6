// Stand-ins for expo-file-system's and expo-audio's async-function internals: the access modes,
// errors, the download target, and the blocks that run each operation on the IO dispatcher.
package unnamed

import android.net.Uri
import android.util.Base64
import expo.modules.audio.AudioStream
import expo.modules.filesystem.FileSystemDownloadTask
import expo.modules.filesystem.FileSystemFile
import expo.modules.filesystem.FileSystemFileHandle
import expo.modules.filesystem.FileSystemPath
import expo.modules.filesystem.FileSystemUploadTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Request

typealias TaskScope = CoroutineScope

typealias TriFunction<A, B, C, R> = (A, B, C) -> R

object DispatcherHolder {
  val defaultDispatcher = Dispatchers.Default
}

enum class AccessMode { READ, WRITE }

class FileOperationException(message: String, val code: Int) : Exception(message)

class IndexedFileSystemException(val code: Int) : Exception("File system error $code")

object DownloadTargets {
  /** A directory receives the file under the URL's last path segment. */
  fun resolve(path: FileSystemPath, uri: URI): File =
      if (path.file.isDirectory) File(path.file, File(uri.path).name.ifEmpty { "download" }) else path.file
}

/** Kind 1 finishes the stream, unless it stopped already, and gives its stopped result. */
class AudioStreamLambda(private val stream: AudioStream, completion: Continuation<Any?>?, private val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, cont: Any?): Any? {
    stream.stopWithReason("finished")
    return stream.stoppedResult()
  }
}

/** Reads the file as text (kind 0), base64 (1) or bytes (2). */
class FileLambda(private val file: FileSystemFile, completion: Continuation<Any?>?, private val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, cont: Any?): Any? {
    file.validatePermission(AccessMode.READ)
    val bytes = file.file.readBytes()
    return when (kind) {
      0 -> String(bytes)
      1 -> Base64.encodeToString(bytes, Base64.NO_WRAP)
      else -> bytes
    }
  }
}

/** Kind 16: a file's digest in hex, by algorithm; kind 17: writes bytes through a handle. */
class PayloadLambda(private val target: Any, private val payload: Any, completion: Continuation<Any?>?, private val kind: Int) :
    (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, cont: Any?): Any? {
    if (kind == 17) return (target as FileSystemFileHandle).channel.write(ByteBuffer.wrap(payload as ByteArray)).let { Unit }
    val file = target as FileSystemFile
    file.validatePermission(AccessMode.READ)
    return MessageDigest.getInstance(payload as String).digest(file.file.readBytes()).joinToString("") { "%02x".format(it) }
  }
}

/** Kind 1 reads up to [length] bytes from the handle. */
class FileHandleLambda(private val handle: FileSystemFileHandle, private val length: Long, completion: Continuation<Any?>?, private val kind: Int) :
    (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, cont: Any?): Any? {
    val buffer = ByteBuffer.allocate(length.toInt())
    handle.channel.read(buffer)
    return buffer.array().copyOf(buffer.position())
  }
}

/** Runs the download and writes its body to [file], after the [offset] bytes it holds when resuming; gives the file's URI. */
class DownloadLambda(
    private val task: FileSystemDownloadTask,
    private val request: Request,
    private val file: File?,
    private val resume: Boolean,
    private val offset: Long,
    completion: Continuation<Any?>?,
) : (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, cont: Any?): Any? {
    FileSystemUploadTask.client.newCall(request).execute().use { response ->
      if (!response.isSuccessful) throw IOException("Download failed with status ${response.code}")
      FileOutputStream(file!!, resume && response.code == 206).use { response.body.byteStream().copyTo(it) }
    }
    return Uri.fromFile(file).toString()
  }
}
