// Stand-ins for expo-file-system's upload plumbing over OkHttp: the multipart body, the file and
// progress-counting bodies, the response callback and the cancel hook.
package unnamed

import android.webkit.MimeTypeMap
import expo.modules.filesystem.FileSystemUploadTask
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.ByteString
import okio.ForwardingSink
import okio.buffer

/** A file's name and its type from its extension, as an upload sees them. */
val File.fileName: String? get() = name

val File.type: String? get() = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

object MultipartRequestBody {
  @JvmField val FORM = MultipartBody.FORM

  operator fun invoke(boundary: ByteString, type: MediaType, parts: List<Any?>): MultipartBody =
      MultipartBody.Builder(boundary.utf8()).setType(type).apply { parts.forEach { addPart(it as MultipartBody.Part) } }.build()
}

/** A file's bytes, or another body whose written bytes are reported to [listener]. */
class UploadBody(private val delegate: RequestBody, private val listener: UploadProgressListener?) : RequestBody() {
  constructor(file: File, contentType: String?) : this(file.asRequestBody(contentType?.toMediaTypeOrNull()), null)

  override fun contentType() = delegate.contentType()

  override fun contentLength() = delegate.contentLength()

  override fun writeTo(sink: BufferedSink) {
    if (listener == null) return delegate.writeTo(sink)
    var sent = 0L
    val counting = object : ForwardingSink(sink) {
      override fun write(source: okio.Buffer, byteCount: Long) {
        super.write(source, byteCount)
        sent += byteCount
        listener.progress(sent, contentLength())
      }
    }.buffer()
    delegate.writeTo(counting)
    counting.flush()
  }
}

/** Sends the task's "progress" events (kinds 0 and 1: multipart and binary uploads). */
class UploadProgressListener(private val task: FileSystemUploadTask, private val kind: Int) {
  fun progress(sent: Long, total: Long) {
    task.listeners.forEach { it("progress", mapOf("bytesSent" to sent, "totalBytesExpectedToSend" to total)) }
  }
}

/** Kind 13: resumes the upload's waiter once, with the response record or the failure. */
class UploadCallback(
    private val kind: Int,
    private val task: FileSystemUploadTask,
    private val completed: AtomicBoolean,
    private val waiter: PendingContinuation,
    private val flag: Boolean,
) : Callback {
  override fun onResponse(call: Call, response: Response) {
    val result = response.use { mapOf("body" to it.body.string(), "status" to it.code, "headers" to it.headers.toMap()) }
    if (completed.compareAndSet(false, true)) waiter.resume(result)
  }

  override fun onFailure(call: Call, e: IOException) {
    if (completed.compareAndSet(false, true)) waiter.resumeWith(Result.failure(e))
  }
}

/** Kind 18: a cancelled upload cancels its call. */
class UploadCancelAction(private val kind: Int, private val task: FileSystemUploadTask) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) {
    task.cancelled = true
    task.call?.cancel()
  }
}

/** OkHttp's call for [request] on [client]. */
class HttpCall(client: OkHttpClient, request: Request, forWebSocket: Boolean) : Call by client.newCall(request)
