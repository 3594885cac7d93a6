// Stand-in for the purchases library's de-duplicated backend requests: the key, the engine that
// runs one call per key and answers every caller, and the callbacks.
package unnamed

import kotlin.Pair

class SyncOptions

class CacheKeyBuilder(@JvmField val token: String)

object KeyHasher {
  /** The request's path. */
  @JvmStatic fun hash(builder: CacheKeyBuilder, mask: Int): String = "/subscribers/" + android.net.Uri.encode(builder.token)
}

data class CacheEntry(val key: Any?, val background: Boolean)

object CachePolicies {
  @JvmStatic fun forFlag(background: Boolean): RequestDelay = if (background) RequestDelay.DEFAULT else RequestDelay.NONE
}

/** De-duplicates backend calls: one call per key, every caller answered (DispatchTask's RequestDeduplicator). */
class PurchaseSyncEngine(@JvmField val client: HttpClient? = null, @JvmField val requests: RequestDispatcher = RequestDispatcher()) {
  @JvmField val callbacks = HashMap<Any, MutableList<Pair<*, *>>>()

  /** Queues the callbacks under the key; the task runs only if no call with that key is waiting. */
  fun enqueue(requests: RequestDispatcher, task: Runnable, callbacks: MutableMap<Any, MutableList<Pair<*, *>>>, key: Any, pair: Pair<*, *>, delay: RequestDelay) {
    val waiting = callbacks[key]
    if (waiting != null) waiting.add(pair) else {
      callbacks[key] = mutableListOf(pair)
      requests.post(task, delay)
    }
  }

  /** POSTs [body] to [path], then answers every pair waiting under the key: the first callbacks with the JSON, or the second with [failure] of the error. */
  @Suppress("UNCHECKED_CAST")
  fun send(key: Any, path: String, body: RequestPayload, failure: (Exception) -> Any?) {
    val fail = FailureCallback { error -> answer(key) { (it.second as (Any?) -> Any?)(failure(error)) } }
    client!!.post(path, body, ResponseCallback(null, path, { json -> answer(key) { (it.first as (Any?) -> Any?)(json) } }, fail), fail)
  }

  private fun answer(key: Any, reply: (Pair<*, *>) -> Unit) = synchronized(this) { callbacks.remove(key) }.orEmpty().forEach(reply)
}

/** Kind 15: a request's caller; it is told when the call ends. */
class SyncCallbacks(private val controller: SyncController, private val token: String, @JvmField val onDone: () -> Any?, private val options: SyncOptions?, private val kind: Int)

/** Kind 0 answers success, kind 1 an error (logged); both end the caller's wait. */
class LambdaCallback(private val callbacks: SyncCallbacks, private val kind: Int) : (Any?) -> Any? {
  override fun invoke(result: Any?): Any? {
    if (kind == 1) ErrorLogging.log(result as PurchaseResult)
    return callbacks.onDone()
  }
}
