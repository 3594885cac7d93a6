// Stand-ins for PostHog's legacy event queue (DispatchRunnable kind 9): the queue file (tape2),
// its iterator, the batch API over OkHttp, and its errors.
package unnamed

import com.google.gson.reflect.TypeToken
import com.posthog.PostHogEvent
import com.squareup.tape2.QueueFile
import java.io.File
import java.io.IOException
import java.io.StringWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

typealias EndpointClient = OkHttpClient

/** Sends the events the previous SDK version left in its queue file. */
class LegacyEventFlusher(@JvmField val config: AnalyticsConfig, @JvmField val api: EventsApi) {
  /** Drops an entry that can't be read, so the flush goes on past it. */
  fun skipEvent(iterator: EventQueueIterator, error: Throwable?) {
    config.logger.log("Skipping a legacy event that can't be read: ${error ?: "empty"}.")
    iterator.remove()
  }
}

object LegacyFiles {
  @JvmStatic fun exists(config: AnalyticsConfig, file: File): Boolean = file.exists()

  @JvmStatic
  fun delete(config: AnalyticsConfig, file: File) {
    if (!file.delete()) config.logger.log("Could not delete ${file.name}.")
  }
}

class QueueFileBuilder(private val file: File) {
  /** Overwrites removed entries with zeros. */
  var wipeRemoved = false

  fun build(): EventQueueFile = EventQueueFile(QueueFile.Builder(file).zero(wipeRemoved).build())
}

/** A file-backed FIFO of byte records. */
class EventQueueFile(private val file: QueueFile) {
  val size: Int
    get() = file.size()

  fun add(bytes: ByteArray) = file.add(bytes)

  /** Removes the head; NoSuchElementException when empty. */
  fun remove() = file.remove()

  fun close() = file.close()

  internal fun entries(): List<ByteArray> = file.toList()

  /** Drops the entry at [index]: tape2 removes only at the head, so the rest is written again. */
  internal fun removeAt(index: Int) {
    val kept = entries().filterIndexed { i, _ -> i != index }
    file.clear()
    kept.forEach(file::add)
  }
}

class EventQueueIterator(private val queue: EventQueueFile) {
  private val entries = queue.entries()
  private var next = 0
  private var removed = 0

  fun hasNext(): Boolean = next < entries.size

  fun next(): Any? = entries[next++]

  /** Removes the entry that next() returned last. */
  fun remove() {
    queue.removeAt(next - 1 - removed)
    removed++
  }
}

class EventTypeToken : TypeToken<PostHogEvent>()

class BatchResponse(val retryUuids: Collection<String>)

/** An answer other than 2xx; the body is kept in the message. */
class ApiException(val statusCode: Int, message: String) : RuntimeException(message)

object HttpErrors {
  /** Timeouts, throttling and server errors may pass on a later try. */
  @JvmStatic fun isRetryable(statusCode: Int): Boolean = statusCode == 408 || statusCode == 429 || statusCode >= 500
}

/** PostHog's capture API at [AnalyticsConfig.host]. */
class EventsApi(private val config: AnalyticsConfig) {
  val clientProvider: Lazy<OkHttpClient> = lazy { OkHttpClient() }

  /** Posts [events] as one batch; the server may name events to send again as `retry_uuids`. */
  fun sendBatch(path: String, events: List<PostHogEvent>, client: EndpointClient): BatchResponse {
    val json = config.serializer().delegate
    val body = StringWriter().also { json.write(mapOf("api_key" to config.apiKey, "batch" to events), Map::class.java, it) }.toString()
    val request =
        Request.Builder().url(config.host.trimEnd('/') + path).post(body.toRequestBody("application/json".toMediaType())).build()
    client.newCall(request).execute().use { response ->
      val text = response.body.string()
      if (!response.isSuccessful) throw ApiException(response.code, text)
      val reply = if (text.isBlank()) null else json.fromJson(text.reader(), Map::class.java)
      val retry = reply?.get("retry_uuids") as? List<*>
      return BatchResponse(retry.orEmpty().map { it.toString() })
    }
  }
}
