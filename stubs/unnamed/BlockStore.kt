// Stand-in for Play Services' Block Store client and its API-call plumbing: the client keeps the
// stored bytes in memory, and a call runs its operation on them.
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

class PlayServicesClient {
  @JvmField val stored = ConcurrentHashMap<String, ByteArray>()

  /** Runs [call] (kind 1 writes, 0 reads) and returns its task. */
  fun execute(kind: Int, call: ApiCall): PendingTask =
      PendingTask(null).also { it.complete(runCatching { call.operation!!.run() }) }
}

/** A DeleteBytesRequest: the keys to delete, or all of them. */
class RequestParams(@JvmField val keys: List<String>, @JvmField val deleteAll: Boolean)

class ApiFeature(@JvmField val name: String, @JvmField val version: Long)

object ApiFeatures {
  @JvmField val primaryFeature = ApiFeature("block_store_delete_bytes", 1)
}

/** Deletes the requested bytes; true when something was deleted. */
class ClientOperation(private val client: PlayServicesClient, private val params: RequestParams) {
  fun run(): Boolean =
      if (params.deleteAll) client.stored.isNotEmpty().also { client.stored.clear() }
      else params.keys.map { client.stored.remove(it) != null }.any { it }
}

class ApiCall(@JvmField val operation: ClientOperation?)

class ApiCallBuilder {
  @JvmField var features: Array<ApiFeature>? = null
  @JvmField var operation: ClientOperation? = null
  @JvmField var autoResolve = true
  @JvmField var methodKey = 0

  fun build() = ApiCall(operation)
}

fun interface TaskExecutor : Executor

object DefaultExecutors {
  private val main = Handler(Looper.getMainLooper())

  /** Play Services' main-thread executor. */
  @JvmField val DEFAULT = TaskExecutor { main.post(it) }
}
